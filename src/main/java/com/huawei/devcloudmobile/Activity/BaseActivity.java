package com.huawei.devcloudmobile.Activity;

import android.support.v4.app.FragmentActivity;

import com.huawei.devcloudmobile.applicationStatistics.StatisticsManager;

/**
 * Parent of the app's own activities: each shown activity is a session for the statistics engines.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.create(this).resume();
    }

    @Override
    protected void onPause() {
        StatisticsManager.create(this).pause();
        super.onPause();
    }
}
