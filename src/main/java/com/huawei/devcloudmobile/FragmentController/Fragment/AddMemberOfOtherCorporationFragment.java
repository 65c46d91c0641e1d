/*
 * Hosts the add-member-from-another-corporation screen, with a bundled HTML page loaded into the
 * base class's web view. Its bridge adds no methods of its own, so the page gets only what
 * JsCommunication offers. The header back button closes the page, and onDestroy tears down the
 * custom view's web view.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.AddMemberOfOtherCorporation;
import com.huawei.devcloudmobile.View.Web.JsCommunication;

public class AddMemberOfOtherCorporationFragment extends BaseFragment implements View.OnClickListener {

    private AddMemberOfOtherCorporation addMemberView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be an AddMemberOfOtherCorporation or the cast throws a
        // ClassCastException.
        addMemberView = (AddMemberOfOtherCorporation) View.inflate(getContext(), R.layout.add_member_of_other_corporation, null);

        return addMemberView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addMemberView.setClickListener(this);

        // The bridge is added before the page loads so the "Android" object is there for its
        // scripts from the start.
        webView.addJavascriptInterface(new AddMemberOfOtherCorporationJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/memberManagement/addMemberOfOtherCorporation.html");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void onFirstShow() {
        // Resets the custom view on the first showing reported by the base class.
        addMemberView.reset();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back button is handled; clicks from any other view id are ignored.
            case R.id.add_member_of_other_corporation_header_back:
                closePage();
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps a second call, or one after a failed inflate, from doing anything.
        if (addMemberView != null) {
            addMemberView.destroyWebView();
            addMemberView = null;
        }
    }

    /**
     * Passes the fragment's management, activity and the fragment itself to JsCommunication, which
     * supplies all behaviour callable from the page.
     */
    private class AddMemberOfOtherCorporationJsCommunication extends JsCommunication {

        public AddMemberOfOtherCorporationJsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl httpServiceResult) {
            super(webView, handler, httpServiceResult, AddMemberOfOtherCorporationFragment.this.getFragmentManagement(),
                    AddMemberOfOtherCorporationFragment.this.getActivity(), AddMemberOfOtherCorporationFragment.this);
        }
    }
}
