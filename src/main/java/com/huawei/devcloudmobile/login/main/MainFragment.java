/*
 * Login landing screen. It inflates the landing layout, routes the user and company login buttons
 * to its own onClick, and turns the whole register text into a link. Each choice asks the hosting
 * activity to add a fragment by name. The host must be a LoginActivity, since getActivity is cast
 * to that type in every handler.
 */
package com.huawei.devcloudmobile.login.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.R;

public class MainFragment extends Fragment implements View.OnClickListener {

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_main, container, false);
        // The fragment object survives configuration changes, but onCreateView still runs again
        // and rebuilds every view and listener.
        setRetainInstance(true);
        Button userLogin = (Button) v.findViewById(R.id.btn_login_user);
        userLogin.setOnClickListener(this);
        Button companyLogin = (Button) v.findViewById(R.id.btn_login_company);
        companyLogin.setOnClickListener(this);
        // Built after the buttons so the same root view supplies the register TextView.
        setupRegisterLink(v);
        return v;
    }

    private void setupRegisterLink(View rootView) {
        final TextView link = (TextView) rootView.findViewById(R.id.tv_register);
        String registerText = getString(R.string.login_register);
        SpannableString spannableString = new SpannableString(registerText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // getActivity is null once the fragment is detached, so this only works while it
                // is attached to a LoginActivity.
                LoginActivity activity = (LoginActivity) getActivity();
                activity.addFragment("RegisterFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super.updateDrawState, which paints the text in
                // linkColor and underlines it, so the link is white.
                ds.linkColor = Color.parseColor("#ffffff");
                super.updateDrawState(ds);
            }
        };
        // The span runs from 0 to the string length, so a tap anywhere on the text opens
        // registration.
        spannableString.setSpan(clickableSpan, 0, registerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        link.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan; without it, the span's onClick is
        // never called.
        link.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored background the TextView draws while a link is
        // pressed.
        link.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }


    @Override
    public void onClick(View v) {
        // Ids other than the two login buttons fall to default and do nothing.
        switch (v.getId()) {
            case R.id.btn_login_user :
                LoginActivity activity = (LoginActivity) getActivity();
                activity.addFragment("UserLoginFragment");
                break;

            case R.id.btn_login_company :
                LoginActivity activi = (LoginActivity) getActivity();
                activi.addFragment("CompanyLoginFragment");
                break;
            default:
                break;
        }
    }
}
