/*
 * Builds the company-mode login screen in one of two layouts, chosen by the boolean "mainFragment"
 * argument, and wires up its input fields, clear icons, password toggle, text links and region
 * picker. The login button reaches the private login method through annotation-based injection,
 * and that method hands the typed values to the presenter. The presenter must be set through
 * setPresenter before the button is pressed, because login calls it directly. onShow and onHide
 * either run slide and fade animations on the main layout or change top margins on the standalone
 * layout. A region chosen in the bottom dialog is saved to preferences and applied to Constants at
 * once.
 */
package com.huawei.devcloudmobile.login.companylogin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.login.base.BaseFragment;
import com.huawei.devcloudmobile.login.ioc.CheckNetWork;
import com.huawei.devcloudmobile.login.ioc.OnClick;
import com.huawei.devcloudmobile.login.ioc.ViewUtil;
import com.huawei.devcloudmobile.login.userlogin.AnimationUtil;
import com.huawei.devcloudmobile.login.utils.ActivityUtils;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginFragmentUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.system.SystemUtil;
import com.huawei.it.w3m.core.utility.DisplayUtils;

/**
 * 公司模式登录界面视图
 */
public class CompanyLoginFragment extends BaseFragment implements CompanyLoginContract.IView {

    private EditText domainInput;
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button regionButton;

    private CompanyLoginContract.IPresenter presenter;
    private boolean mainFragment;
    private AnimationUtil animationUtil;

    public static CompanyLoginFragment newInstance() {

        return new CompanyLoginFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The caller must supply an arguments Bundle, because newInstance sets none. If the
        // "mainFragment" key is missing, getBoolean returns false and the standalone company
        // layout is built.
        mainFragment = getArguments().getBoolean("mainFragment");

        // This must come before createMainView, which calls setTranslationOffset on animationUtil
        // and would fail if it were still null.
        animationUtil = new AnimationUtil(mainFragment);
        View view = mainFragment ? createMainView(inflater, container) : createCompanyView(inflater, container);

        domainInput = (EditText) view.findViewById(R.id.et_company_account);
        accountInput = (EditText) view.findViewById(R.id.et_account);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        loginButton = (Button) view.findViewById(R.id.btn_login);
        regionButton = (Button) view.findViewById(R.id.btn_change_region);

        // The label follows the environment that is currently active. If none of the four checks
        // match, the button keeps the text from the layout.
        if(Constants.isNortheastEnv()){
            regionButton.setText(getString(R.string.region_northeast));
        }else if(Constants.isDefaultEnv()){
            regionButton.setText(getString(R.string.region_north));
        }else if(Constants.isEastEnv()){
            regionButton.setText(getString(R.string.region_east));
        }else if(Constants.isSouthEnv()){
            regionButton.setText(getString(R.string.region_south));
        }
        // Marking the button selected here is undone by the dialog's dismiss listener, so the
        // selected state lasts exactly as long as the dialog is open.
        regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionDialog();
                regionButton.setSelected(true);

            }
        });
        bindButtonToInputs(loginButton, domainInput, accountInput, passwordInput);

        View domainDeleteView = view.findViewById(R.id.img_domain_delete);
        View accountDeleteView = view.findViewById(R.id.img_account_delete);
        View passwordDeleteView = view.findViewById(R.id.img_password_delete);
        // Each clear icon is bound to its own field twice: once by focus and once by text.
        bindFocusVisibility(domainInput, domainDeleteView);
        bindFocusVisibility(accountInput, accountDeleteView);
        bindFocusVisibility(passwordInput, passwordDeleteView);
        bindTextVisibility(domainInput, domainDeleteView);
        bindTextVisibility(accountInput, accountDeleteView);
        bindTextVisibility(passwordInput, passwordDeleteView);

        // Only the main layout is filled in with the stored domain, account and password. The
        // standalone layout opens empty.
        if (mainFragment) {
            domainInput.setText(LoginDataShareStorageUtil.getDomain());
            accountInput.setText(LoginDataShareStorageUtil.getAccount());
            passwordInput.setText(LoginDataShareStorageUtil.loadPassword());
        }
        CheckBox isShowPwd = (CheckBox) view.findViewById(R.id.img_password_visible);
        isShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 如果选中，显示密码
                    ActivityUtils.showPassword(passwordInput);
                } else {
                    // 否则隐藏密码

                    ActivityUtils.hidePassword(passwordInput);
                }
            }

        });

        // The @OnClick methods login and clearText are not called anywhere else in this class, so
        // they only respond to clicks once this injection has run over the inflated view.
        ViewUtil.inject(view, this);
        return view;
    }

    /**
     * Inflates the main layout with register, user-login and forgot-password links. The scroll
     * view is set to dismiss the keyboard when touched.
     */
    private View createMainView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_login_company_new, container, false);
        setupLoginLinks(view);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView_input);
        setupScrollView(scrollView);

        // The offset is 10dp and 25dp, each converted to pixels and then added. At a density of 3
        // this gives 30 + 75 = 105 px.
        animationUtil.setTranslationOffset(DisplayUtils.dip2px(SystemUtil.getApplicationContext(), 10.0F)
                + DisplayUtils.dip2px(SystemUtil.getApplicationContext(), 25.0F));
        return view;
    }

    /**
     * The standalone layout has no register or user-login links. Its back arrow passes the press
     * on to the activity's normal back handling.
     */
    private View createCompanyView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_login_company, container, false);

        ImageView backView = (ImageView) view.findViewById(R.id.img_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        setupForgetPassword(view);
        return view;
    }

    private void setupLoginLinks(View view) {
        // Both links cast the host to LoginActivity, so this fragment only works inside that
        // activity. updateDrawState sets linkColor before calling super, so the link is drawn in
        // the login text color rather than the theme's link color.
        LoginFragmentUtil.setClickableText((TextView) view.findViewById(R.id.tv_register), getString(R.string.login_register), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).addFragment("RegisterFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);
                super.updateDrawState(ds);
            }
        });

        LoginFragmentUtil.setClickableText((TextView) view.findViewById(R.id.tv_user_login), getString(R.string.login_user_title), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).showUserLogin(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);
                super.updateDrawState(ds);
            }
        });

        setupForgetPassword(view);
    }

    /**
     * The click span covers the whole string, from index 0 to its length, so tapping any part of
     * the text opens the forgot-password page.
     */
    private void setupForgetPassword(View view) {
        TextView forgetPasswordView = (TextView) view.findViewById(R.id.tv_forget_password);
        String content = getString(R.string.login_forget_password);
        SpannableString spanStr = new SpannableString(content);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).addFragment("ForgetPasswordWebViewFragment");
            }

            @Override

            public void updateDrawState(TextPaint ds) {
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);

                super.updateDrawState(ds);
            }
        }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forgetPasswordView.setText(spanStr);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan. The
        // transparent highlight hides the tint that would otherwise appear on press.
        forgetPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
        forgetPasswordView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void setupScrollView(ScrollView scrollView) {
        // FOCUS_BEFORE_DESCENDANTS, together with making the scroll view focusable, lets the
        // container take focus itself before any EditText does.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WindowUtils.hideSoftInput(getActivity());
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    @Override
    public void setPresenter(CompanyLoginContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        // On the main layout, pending hide animations are cancelled first so they cannot fight
        // with the show animations started below.
        if (mainFragment) {
            animationUtil.cancelHideAnimations();

            View logoView = getView().findViewById(R.id.img_logo);
            View titleView = getView().findViewById(R.id.tv_title);
            View inputLayoutView = getView().findViewById(R.id.layout_login_input);

            animationUtil.hideWithSlide(logoView);
            animationUtil.fadeIn(titleView);
            animationUtil.slideUp(inputLayoutView, logoView);
        } else {
            // The arguments are top margins in dp for the back arrow, title, input block and login
            // button, in that order.
            adjustTopMargins(25, 0, 0,10);
        }
    }

    @Override
    public void onHide() {
        if (mainFragment) {
            // This mirrors onShow: show animations are cancelled, then the logo comes back, the
            // title fades out and the input block slides down.
            animationUtil.cancelShowAnimations();

            View logoView = getView().findViewById(R.id.img_logo);
            View titleView = getView().findViewById(R.id.tv_title);
            View inputLayoutView = getView().findViewById(R.id.layout_login_input);

            animationUtil.showWithSlide(logoView);
            animationUtil.fadeOut(titleView);
            animationUtil.slideDown(inputLayoutView, logoView);
        } else {
            // These margins undo the tighter spacing that onShow applies: 35, 10, 35 and 35 dp
            // instead of 25, 0, 0 and 10.
            adjustTopMargins(35, 10, 35, 35);
        }
    }

    @OnClick(ids = {R.id.btn_login})
    @CheckNetWork
    @NotProguard
    private void login(View view) {
        // While LoginManager reports a login in progress, a second press only shows a toast and
        // sends no new request.
        if (!LoginManager.getInstance().isLoggingIn()) {
            String domain = domainInput.getText().toString();
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            // If the input is invalid, nothing happens in this method: no request and no message.
            if (presenter.isInputValid(domain, account, password)) {
                presenter.login(domain, account, password);
            }
        } else {
            ToastUtils.showToast(getString(R.string.Login_Logining));
        }
    }

    @OnClick(ids = {R.id.img_domain_delete, R.id.img_account_delete, R.id.img_password_delete})
    @NotProguard
    private void clearText(View view) {
        // Each clear icon empties only its own field. The default branch is never taken for the
        // three ids this method is registered for.
        switch (view.getId()) {
            case R.id.img_domain_delete:
                domainInput.setText("");
                break;
            case R.id.img_account_delete:
                accountInput.setText("");
                break;
            case R.id.img_password_delete:
                passwordInput.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * All four views must use RelativeLayout.LayoutParams, or the casts fail. getView() must be
     * non-null, so this may only run after onCreateView. Values are in dp; for example, 25 becomes
     * 50 px at a density of 2.
     */
    private void adjustTopMargins(int backTopMargin, int titleTopMargin, int inputTopMargin, int loginTopMargin) {
        ImageView backView = (ImageView) getView().findViewById(R.id.img_back);
        RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
        backLp.topMargin = DisplayUtils.dip2px(getContext(), backTopMargin);
        backView.setLayoutParams(backLp);

        TextView titleView = (TextView) getView().findViewById(R.id.tv_title);
        RelativeLayout.LayoutParams tittleLp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        tittleLp.topMargin = DisplayUtils.dip2px(getContext(), titleTopMargin);
        titleView.setLayoutParams(tittleLp);

        RelativeLayout inputView = (RelativeLayout) getView().findViewById(R.id.layout_login_input);
        RelativeLayout.LayoutParams inputLp = (RelativeLayout.LayoutParams) inputView.getLayoutParams();
        inputLp.topMargin = DisplayUtils.dip2px(getContext(), inputTopMargin);
        inputView.setLayoutParams(inputLp);

        Button loginBtn = (Button) getView().findViewById(R.id.btn_login);
        RelativeLayout.LayoutParams loginLp = (RelativeLayout.LayoutParams) loginBtn.getLayoutParams();
        loginLp.topMargin = DisplayUtils.dip2px(getContext(), loginTopMargin);
        loginBtn.setLayoutParams(loginLp);
    }

    /**
     * Shows a bottom sheet with one row per region, with the active region's box checked. Each row
     * stores its code under "current_region" (northeast 0, north 1, east 2, south 3), passes the
     * same code to Constants.setEnvironment, updates the button label and closes the dialog.
     */
    private void showRegionDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.BottomDialog);
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.region_dialog, null);

        LinearLayout northeast = (LinearLayout) dialogView.findViewById(R.id.region_northeast);
        LinearLayout north = (LinearLayout) dialogView.findViewById(R.id.region_north);
        LinearLayout east = (LinearLayout) dialogView.findViewById(R.id.region_east);
        LinearLayout south = (LinearLayout) dialogView.findViewById(R.id.region_south);

        CheckBox northeastCheck = (CheckBox) dialogView.findViewById(R.id.region_northeast_check);
        CheckBox northCheck = (CheckBox) dialogView.findViewById(R.id.region_north_check);
        CheckBox eastCheck = (CheckBox) dialogView.findViewById(R.id.region_east_check);
        CheckBox southCheck = (CheckBox) dialogView.findViewById(R.id.region_south_check);

        if(Constants.isNortheastEnv()){
            northeastCheck.setChecked(true);
            northCheck.setChecked(false);
            eastCheck.setChecked(false);
            southCheck.setChecked(false);
        }else if(Constants.isDefaultEnv()){
            northeastCheck.setChecked(false);
            northCheck.setChecked(true);
            eastCheck.setChecked(false);
            southCheck.setChecked(false);
        }else if(Constants.isEastEnv()){
            northeastCheck.setChecked(false);
            northCheck.setChecked(false);
            eastCheck.setChecked(true);
            southCheck.setChecked(false);
        }else if(Constants.isSouthEnv()){
            northeastCheck.setChecked(false);
            northCheck.setChecked(false);
            eastCheck.setChecked(false);
            southCheck.setChecked(true);
        }

        northeast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionButton.setText(getString(R.string.region_northeast));
                PreferencesUtils.putInt(getContext(),"current_region",0);
                Constants.setEnvironment(0);
                dialog.dismiss();
            }
        });
        north.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionButton.setText(getString(R.string.region_north));
                PreferencesUtils.putInt(getContext(),"current_region",1);
                Constants.setEnvironment(1);
                dialog.dismiss();
            }
        });
        east.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionButton.setText(getString(R.string.region_east));
                PreferencesUtils.putInt(getContext(),"current_region",2);
                Constants.setEnvironment(2);
                dialog.dismiss();
            }
        });
        south.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regionButton.setText(getString(R.string.region_south));
                PreferencesUtils.putInt(getContext(),"current_region",3);
                Constants.setEnvironment(3);
                dialog.dismiss();
            }
        });

        // This listener also runs when the dialog closes from a touch outside it, so the button's
        // selected state is always cleared.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //dialog消失
                regionButton.setSelected(false);
            }
        });

        dialog.setContentView(dialogView);
        // The view is inflated with a null root and has no layout params until setContentView adds
        // it to the window, so this read must come after that call.
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        // Setting the width to the screen's full pixel width makes the bottom sheet span the whole
        // display.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
