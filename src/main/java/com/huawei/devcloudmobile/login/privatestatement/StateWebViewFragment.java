/*
 * The link given to newInstance travels in the fragment arguments and only picks the title and the
 * page. What loads is always an HTML file from the app's assets, never the link itself.
 */
package com.huawei.devcloudmobile.login.privatestatement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.huawei.devcloudmobile.R;
import com.huawei.it.w3m.widget.MPNavigationBar;

/**
 * Shows a declaration opened from the register page: the user agreement (a sa_cua link) or the
 * privacy statement (any other link, or none), from the pages bundled with the app.
 */
public class StateWebViewFragment extends Fragment {

    /**
     * Keeping the link in the arguments bundle lets it survive the system recreating the fragment.
     */
    public static StateWebViewFragment newInstance(String url) {
        StateWebViewFragment fragment = new StateWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_privatestament, container, false);
        // Missing arguments or a missing link leave url null, which falls through to the privacy
        // statement.
        String url = getArguments() == null ? null : getArguments().getString("url");
        // Example: a link containing "sa_cua" selects the agreement page and title. An empty or
        // null link is stopped by isEmpty before contains runs.
        boolean agreement = !TextUtils.isEmpty(url) && url.contains("sa_cua");
        MPNavigationBar bar = (MPNavigationBar) rootView.findViewById(R.id.bar_title);
        bar.setMiddleText(getString(agreement ? R.string.title_user_agreement : R.string.title_private_statement));
        Button btnAgree = (Button) rootView.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing records nothing; it behaves like the back key.
                getActivity().onBackPressed();
            }
        });
        WebView webView = (WebView) rootView.findViewById(R.id.webview_statement);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(agreement ? "file:///android_asset/UserAgreement.html" : "file:///android_asset/PrivacyStatement.html");
        return rootView;
    }
}
