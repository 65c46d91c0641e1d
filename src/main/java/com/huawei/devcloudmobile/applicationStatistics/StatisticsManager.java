/*
 * Fans each statistics call out to every registered IStatisticsEngine in list order. The engine
 * list is static, so all managers share it, while each manager keeps its own Context and passes
 * that to the engines. setEngines must run before tracking; until then every track method loops
 * over an empty list and does nothing.
 */
package com.huawei.devcloudmobile.applicationStatistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据统计的管理者
 */
public class StatisticsManager {

    private final Context context;

    /**
     * 当前使用的所有统计引擎
     */
    private static List<IStatisticsEngine> engines;

    public StatisticsManager(Context context) {
        this.context = context;
        // Creates the shared list only on first construction; later instances reuse it and keep
        // engines set through an earlier manager.
        if (engines == null) {
            engines = new ArrayList<>();
        }
    }

    public static StatisticsManager create(Context context) {
        return new StatisticsManager(context);
    }

    /**
     * 设置数据统计引擎
     *
     * @param statisticsEngines 数据统计引擎
     */
    public void setEngines(IStatisticsEngine... statisticsEngines) {

        // Clearing first makes this a replacement, not an append; with no arguments it leaves no
        // engines. Each new engine is initialised with this manager's context.
        engines.clear();

        engines.addAll(Arrays.asList(statisticsEngines));
        for (IStatisticsEngine engine : engines) {
            engine.init(context);
        }
    }

    public void trackPageStart(String name) {
        for (IStatisticsEngine engine : engines) {
            engine.onPageStart(context, name);
        }
    }

    public void trackPageEnd(String name) {
        for (IStatisticsEngine engine : engines) {
            engine.onPageEnd(context, name);
        }
    }

    public void resume() {
        for (IStatisticsEngine engine : engines) {
            engine.onResume(context);
        }
    }

    public void pause() {
        for (IStatisticsEngine engine : engines) {
            engine.onPause(context);
        }
    }

    public void trackEvent(String name) {
        for (IStatisticsEngine engine : engines) {
            engine.onEvent(context, name);
        }
    }

    public void trackEventEnd(String name) {
        for (IStatisticsEngine engine : engines) {
            engine.onEventEnd(context, name);
        }
    }


    /**
     * 根据对象的类在 {@link Catalog} 中查找页面名称，并以此名称开始事件统计
     *
     * @param target 页面对象
     */
    public void trackPageStartFor(Object target) {
        // A null target throws here, and an unlisted class yields a null name that is still
        // forwarded. The call goes to onEvent, which starts an event rather than a page view;
        // trackPageEndFor ends it through onEventEnd under the same title.
        final Class<?> clazz = target.getClass();
        final String name = Catalog.getTitle(clazz);
        for (IStatisticsEngine engine : engines) {
            engine.onEvent(context, name);
        }
    }

    /**
     * 根据对象的类在 {@link Catalog} 中查找页面名称，并以此名称结束事件统计
     *
     * @param target 页面对象
     */
    public void trackPageEndFor(Object target) {
        final Class<?> clazz = target.getClass();
        final String name = Catalog.getTitle(clazz);
        for (IStatisticsEngine engine : engines) {
            engine.onEventEnd(context, name);
        }
    }

    public void trackEventWithLabel(String name) {
        for (IStatisticsEngine engine : engines) {
            engine.onEventWithLabel(context, name);
        }
    }

    public void flush() {
        for (IStatisticsEngine engine : engines) {
            engine.flush(context);
        }
    }
}
