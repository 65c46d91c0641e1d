package com.huawei.it.w3m.core.badge;

/**
 * @Descrption：message push badge manager.
 */
public class BadgeManager {
    /**
     * Built once, when this class is first used. Its constructor reads the application context and
     * launch component at that moment.
     */
    private static final BadgeOperate badge = new BadgeOperate();

    /**
     * add module badge count.
     *
     * @param type module type.
     * @param count count.
     */
    public static synchronized void addModuleBadgeCount(String type, int count) {
        // Every method is synchronized on the class, so each read-modify-write of the stored
        // counts finishes before another one starts.
        badge.addModuleCount(type, count);
    }

    /**
     * set module badge count.
     *
     * @param type module type.
     * @param count count.
     */
    public static synchronized void setModuleBadgeCount(String type, int count) {
        badge.setModuleCount(type, count);
    }

    /**
     * get module badge count.
     *
     * @param type module type.
     */
    public static synchronized int getModuleBadgeCount(String type) {
        return badge.getModuleBadgeCount(type);
    }

    /**
     * get total badge count.
     *
     * @param type module type.
     */
    public static synchronized int getTotalCount(String type) {
        return badge.getTotalBadge(type);
    }

    /**
     * clear module badge count.
     *
     * @param type module type.
     */
    public static synchronized void clearModuleBadgeCount(String type) {
        badge.clearModlueCount(type);
    }

    /**
     * clear all badge count.
     *
     * @param type module type.
     */
    public static synchronized void clearAllBadgeCount(String type) {
        badge.clearAll(type);
    }

}
