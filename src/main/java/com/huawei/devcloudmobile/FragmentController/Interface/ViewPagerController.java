/*
 * Declares what a pager host reports: its page animation and whether scrolling and paging are
 * allowed.
 */
package com.huawei.devcloudmobile.FragmentController.Interface;

import com.huawei.devcloudmobile.FragmentController.Animation.PageAnimation;

public interface ViewPagerController {

    PageAnimation getPageAnimation();

    boolean isScrollable();

    boolean isPagingEnabled();
}
