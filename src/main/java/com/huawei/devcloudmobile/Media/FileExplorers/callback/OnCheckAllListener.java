/*
 * Contract for a file list's select-all control: one call asks it to refresh, the other reports
 * whether the list is empty, partly selected or fully selected.
 */
package com.huawei.devcloudmobile.Media.FileExplorers.callback;

public interface OnCheckAllListener {

    enum CurrentListSelectState {
        /*** 没有文件 */
        NO_FILE,
        /*** 没有全选 */
        NOT_ALL_SELECTED,
        /*** 全选 */
        ALL_SELECTED,
    }

    void refreshCheckAll();// 更新全选

    CurrentListSelectState getSelectState();// 获取全选状态
}
