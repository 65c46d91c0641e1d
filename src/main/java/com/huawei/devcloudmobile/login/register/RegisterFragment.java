/*
 * Native registration screen. It makes two phrases inside the announcement text clickable, wires a
 * back button, and lets a checkbox toggle password visibility. The agreement phrase opens the user
 * agreement and the privacy phrase opens the privacy statement, each by asking the hosting
 * LoginActivity to add a fragment by name. Both phrase positions come from indexOf on the full
 * announcement string, so the three string resources must match for the links to land on the right
 * words.
 */
package com.huawei.devcloudmobile.login.register;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.login.utils.ActivityUtils;

public class RegisterFragment extends Fragment {
    private ImageView backButton;

    /**
     * Kept as a field so the checkbox listener, which runs later, acts on the same EditText.
     */
    private EditText passwordEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        // The instance survives configuration changes, while the views and listeners are rebuilt
        // on each onCreateView.
        setRetainInstance(true);
        setupAgreementText(rootView);
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the system back key, leaving this fragment through
                // the activity.
                getActivity().onBackPressed();
            }
        });
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        CheckBox box = (CheckBox) rootView.findViewById(R.id.img_password_visible);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again. Both go
                // through ActivityUtils on the same field.
                if (isChecked) {
                    ActivityUtils.showPassword(passwordEdit);
                } else {
                    ActivityUtils.hidePassword(passwordEdit);
                }
            }
        });
        return rootView;
    }

    private void setupAgreementText(View rootView) {
        final TextView textView = (TextView) rootView.findViewById(R.id.tv_announcements);
        String announcements = getString(R.string.register_announcements);
        String agreement = getString(R.string.register_agreement_text);
        // Position of the phrase within the announcement. For example, "Read the User Agreement"
        // with the phrase "User Agreement" gives 9, so the span covers 9 to 23. If the phrase is
        // missing, this is -1 and setSpan throws IndexOutOfBoundsException.
        int agreementIndex = announcements.indexOf(agreement);
        String privacy = getString(R.string.register_privacy_protection);
        // Found separately, so the privacy phrase may come before or after the agreement phrase in
        // the text.
        int privacyIndex = announcements.indexOf(privacy);
        SpannableString spannableString = new SpannableString(announcements);
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.addFragment("UserAgreement");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Both links share this light blue, set before super applies linkColor and the
                // underline.
                ds.linkColor = Color.parseColor("#5cd3ff");
                super.updateDrawState(ds);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from joining the link.
        spannableString.setSpan(agreementSpan, agreementIndex, agreementIndex + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LoginActivity activity = (LoginActivity) getActivity();
                activity.addFragment("PrivateStatementFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = Color.parseColor("#5cd3ff");
                super.updateDrawState(ds);
            }
        };
        // Same end rule as the agreement span: the start index plus the phrase length.
        spannableString.setSpan(privacySpan, privacyIndex, privacyIndex + privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // Needed for the ClickableSpans to receive taps at all.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }
}
