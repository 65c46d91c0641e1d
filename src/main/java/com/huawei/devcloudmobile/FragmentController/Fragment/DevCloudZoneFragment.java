package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudZone;

/**
 * 区域页（我的 → 区域），内容由DevCloudZone承载。
 */
public class DevCloudZoneFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudZone zoneView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        zoneView = (DevCloudZone) View.inflate(getContext(), R.layout.devcloud_zone, null);
        zoneView.setClickListener(this);
        zoneView.loadContent();
        return zoneView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.devcloud_zone_header_back) {
            onPause2();
        }
    }
}
