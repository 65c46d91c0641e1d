package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudZone;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

/**
 * 区域页（我的 → 区域），内容由DevCloudZone承载。
 */
public class DevCloudZoneFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudZone zoneView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        zoneView = (DevCloudZone) View.inflate(getContext(), R.layout.devcloud_zone, null);
        zoneView.setClickListener(this);
        return zoneView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 先注册"Android"接口再加载页面，页面脚本才能取到当前区域
        webView.addJavascriptInterface(new JsCommunication(webView, handler, webImpl, getFragmentManagement(),
                getActivity(), this), "Android");
        zoneView.loadContent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.devcloud_zone_header_back) {
            closePage();
        }
    }
}
