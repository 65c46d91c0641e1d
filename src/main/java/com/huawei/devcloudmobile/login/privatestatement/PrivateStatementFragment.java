/*
 * Shows a bundled HTML page, either the privacy statement or the user agreement, in a WebView
 * under a titled navigation bar, with an agree button that goes back. newInstance picks the page
 * by name through the private constructor and also stores that name under "type" in the arguments.
 * When the system recreates the fragment through the public empty constructor, the fields are
 * empty, so initViews rebuilds them from that argument.
 */
package com.huawei.devcloudmobile.login.privatestatement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.huawei.devcloudmobile.R;
import com.huawei.it.w3m.widget.MPNavigationBar;

/**
 * Lint flags the constructor that takes an argument; restoring the fragment relies on the empty
 * constructor plus the saved arguments instead.
 */
@SuppressLint("ValidFragment")
public class PrivateStatementFragment extends Fragment {
    private int titleRes;

    private String url;

    private PrivateStatementFragment(String name) {
        // Only the exact name "PrivateStatementFragment" selects the privacy page. Any other name,
        // null included, selects the user agreement.
        if ("PrivateStatementFragment".equals(name)) {
            titleRes = R.string.title_private_statement;
            url = "file:///android_asset/PrivacyStatement.html";
        } else {
            titleRes = R.string.title_user_agreement;
            url = "file:///android_asset/UserAgreement.html";
        }
    }

    public PrivateStatementFragment() { }

    public static PrivateStatementFragment newInstance(String name) {
        PrivateStatementFragment fragment =  new PrivateStatementFragment(name);
        Bundle args = new Bundle();
        // Saved so a recreated instance, whose fields start empty, can pick the same page again.
        args.putString("type", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_privatestament, container,false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // url is null only after creation through the empty constructor. A throwaway instance
        // built from the saved name then supplies both the title and the URL.
        if (url == null && getArguments() != null) {
            PrivateStatementFragment restored = new PrivateStatementFragment(getArguments().getString("type"));
            titleRes = restored.titleRes;
            url = restored.url;
        }
        MPNavigationBar bar = (MPNavigationBar) rootView.findViewById(R.id.bar_title);
        bar.setMiddleText(getString(titleRes));
        Button btnAgree = (Button) rootView.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing just goes back, the same as the system back key.
                getActivity().onBackPressed();
            }
        });
        WebView webView = (WebView) rootView.findViewById(R.id.webview_statement);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation, so tapping links inside the statement
                // does nothing.
                return true;
            }
        });
        // Loads the asset page chosen above; this needs titleRes and url already set, which the
        // restore step ensures.
        webView.loadUrl(url);
    }
}
