package com.huawei.devcloudmobile.FragmentController.Interface;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.devcloudmobile.FragmentController.Animation.PageAnimation;

/**
 * Implementations also receive key callbacks and key and touch events passed down from the host.
 */
public interface FragmentInterface extends KeyEvent.Callback, EventDispatcher {

    /*获取对应Fragment对象*/
    Fragment getFragment();

    /*获取动画*/
    PageAnimation getPageAnimation();

    /*associated with class onActivityResult in a Fragment*/
    void handleActivityResult(int requestCode, int resultCode, Intent data);

    /*closes the page with its back transition, or dismisses it without*/
    void closePage();

    void dismissPage();

    /**
     * Matches Fragment.getView(), so a Fragment subclass satisfies this through the inherited
     * method.
     */
    View getView();
}
