/*
 * Builds the account-and-password login screen, wires its inputs, links and region picker, and
 * passes login clicks to the presenter set through setPresenter. The mainFragment argument decides
 * three things: the layout, whether saved credentials are prefilled, and whether the AnimationUtil
 * made in onCreateView animates anything. onShow and onHide use that helper to swap the logo for
 * the title and need the view to exist. Creating the view also requests the phone-state permission
 * with code 15, and the result returns through onRequestPermissionsResult to the methods annotated
 * with that code.
 */
package com.huawei.devcloudmobile.login.userlogin;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.huawei.devcloudmobile.Activity.LoginActivity;
import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.PreferencesUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.WindowUtils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.BaseDialog.DevCloudDialog;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.base.BaseFragment;
import com.huawei.devcloudmobile.login.ioc.CheckNetWork;
import com.huawei.devcloudmobile.login.ioc.OnClick;
import com.huawei.devcloudmobile.login.ioc.ViewUtil;
import com.huawei.devcloudmobile.login.utils.ActivityUtils;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginFragmentUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;

/**
 * 账号登陆界面
 */
public class UserLoginFragment extends BaseFragment implements UserLoginContract.IView {

    /**
     * Set by the presenter's constructor through setPresenter; login dereferences it, so it must
     * be set before the login button is used.
     */
    private UserLoginContract.IPresenter presenter;
    private EditText passwordInput;
    private EditText accountInput;
    private AnimationUtil animationUtil;

    /**
     * Requested on every onCreateView; a denial only leads to an explanatory dialog.
     */
    private static final String[] readPhonePermissions={
            Manifest.permission.READ_PHONE_STATE
    };
    private Button regionButton;
    private Button loginButton;

    /**
     * Request code 15 must match the PermissionFailed and PermissionSucceed annotations below so
     * the result reaches them.
     */
    private void navigateAfterLogin() {
        PermissionHelper.requestPermissions(this, 15, readPhonePermissions);
    }

    /**
     * Returns a fragment with no arguments; onCreateView reads getArguments(), so a caller must
     * attach a bundle before the view is created.
     */
    public static UserLoginFragment fetchBonus() {
        return new UserLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        DevCloudLog.debug("UserLoginFragment","onCreateView");
        // True selects the fragment_login_user layout, prefills the stored account and password
        // and enables animations; false selects the layout with a back arrow and disables them.
        final boolean isHideAnim = getArguments().getBoolean("mainFragment");
        View view;
        if (isHideAnim) {
            view = createUserLayout(inflater, container);
        } else {
            view = createNewLayout(inflater, container);
        }
        navigateAfterLogin();
        setupClickableLinks(view);
        passwordInput = (EditText) view.findViewById(R.id.et_password);
        accountInput = (EditText) view.findViewById(R.id.et_account);
        loginButton = (Button)view.findViewById(R.id.btn_login);
        regionButton = (Button)view.findViewById(R.id.btn_change_region);
        // The first matching environment sets the label; if none match, the button keeps the
        // layout's own text.
        if(Constants.isNortheastEnv()){
            regionButton.setText(getString(R.string.region_northeast));
        }else if(Constants.isDefaultEnv()){
            regionButton.setText(getString(R.string.region_north));
        }else if (Constants.isEastEnv()){
            regionButton.setText(getString(R.string.region_east));
        }else if (Constants.isSouthEnv()){
            regionButton.setText(getString(R.string.region_south));
        }

        regionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionDialog();
                // The button stays selected while the dialog is open; the dialog's dismiss
                // listener clears it.
                regionButton.setSelected(true);
            }
        });

        bindButtonToInputs(loginButton, accountInput, passwordInput);
        View accountDeleteView = view.findViewById(R.id.img_account_delete);
        View passwordDeleteView = view.findViewById(R.id.img_password_delete);
        bindFocusVisibility(accountInput, accountDeleteView);
        bindFocusVisibility(passwordInput, passwordDeleteView);
        bindTextVisibility(accountInput, accountDeleteView);
        bindTextVisibility(passwordInput, passwordDeleteView);
        // Only the main page restores the account and password stored by an earlier login.
        if(isHideAnim){
            accountInput.setText(LoginDataShareStorageUtil.getAccount());
            passwordInput.setText(LoginDataShareStorageUtil.loadPassword());
        }
        CheckBox passwordVisibleView = (CheckBox) view.findViewById(R.id.img_password_visible);
        passwordVisibleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ActivityUtils.showPassword(passwordInput);
                } else {
                    ActivityUtils.hidePassword(passwordInput);
                }
            }
        });
        setupScrollView(view);
        animationUtil = new AnimationUtil(isHideAnim);
        // Binds the OnClick-annotated login and clearText methods to views in this layout; it runs
        // after the fields they read have been assigned.
        ViewUtil.inject(view, this);
        return view;
    }

    public View createUserLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_login_user, container, false);
    }

    public View createNewLayout(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_login_user_new, container, false);
        ImageView backImg = (ImageView) view.findViewById(R.id.img_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen through the host activity's back handling.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    private void setupClickableLinks(View registerLinkView) {
        // Each span casts the host to LoginActivity, so the links work only while this fragment is
        // hosted by that activity.
        LoginFragmentUtil.setClickableText((TextView) registerLinkView.findViewById(R.id.tv_register), getString(R.string.login_register), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).addFragment("RegisterFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // linkColor is set before super because ClickableSpan's own updateDrawState paints
                // the text with linkColor and underlines it.
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);
                super.updateDrawState(ds);
            }
        });
        LoginFragmentUtil.setClickableText((TextView) registerLinkView.findViewById(R.id.tv_company_login), getString(R.string.login_company_title), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).showCompanyLogin(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);
                super.updateDrawState(ds);
            }
        });
        LoginFragmentUtil.setClickableText((TextView) registerLinkView.findViewById(R.id.tv_forget_password), getString(R.string.login_forget_password), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((LoginActivity) getActivity()).addFragment("ForgetPasswordWebViewFragment");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = getResources().getColor(R.color.login_default_text_color);
                super.updateDrawState(ds);
            }
        });
    }

    @Override
    public void onShow() {
        // First stops any earlier run of this same group. Then the logo fades and slides away, the
        // title fades in, and the form rises by the logo's height plus the offset to take the
        // logo's place.
        animationUtil.cancelHideAnimations();
        View logoView = getView().findViewById(R.id.img_logo);
        View titleView = getView().findViewById(R.id.tv_title);
        View formView = getView().findViewById(R.id.layout_login_input);
        animationUtil.hideWithSlide(logoView);
        animationUtil.fadeIn(titleView);
        animationUtil.slideUp(formView, logoView);
    }

    @Override
    public void onHide() {
        // Reverse of onShow: the logo returns, the title fades out, and the form slides from its
        // raised position back to 0.
        animationUtil.cancelShowAnimations();
        View logoView = getView().findViewById(R.id.img_logo);
        View titleView = getView().findViewById(R.id.tv_title);
        View formView = getView().findViewById(R.id.layout_login_input);
        animationUtil.showWithSlide(logoView);
        animationUtil.fadeOut(titleView);
        animationUtil.slideDown(formView, logoView);
    }

    @Override
    public void setPresenter(UserLoginContract.IPresenter presenter) {
        this.presenter = presenter;
    }

    private void setupScrollView(View view) {
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView_input);
        // Letting the scroll view take focus before its children lets focus rest on the container
        // rather than on an input.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the form hides the keyboard; returning false leaves the event to
                // the scroll view, so scrolling still works.
                WindowUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    @NotProguard
    @CheckNetWork
    @OnClick(ids = R.id.btn_login)
    private void login(View view) {
        // While a login is already running, a click only shows a toast. Otherwise empty or blank
        // fields are stopped by validateCredentials before any request is made.
        if (!LoginManager.getInstance().isLoggingIn()) {
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            if (presenter.validateCredentials(account, password)) {
                presenter.performLogin(account, password);
            }
        } else {
            ToastUtils.showToast(getString(R.string.Login_Logining));
        }
    }

    @NotProguard
    @OnClick(ids = {R.id.img_account_delete, R.id.img_password_delete})
    private void clearText(View view) {
        // Each delete icon clears only its own field.
        switch (view.getId()) {
            case R.id.img_account_delete:
                accountInput.setText("");
                break;
            case R.id.img_password_delete:
                passwordInput.setText("");
                break;
        }
    }

    private void showRegionDialog(){
        final Dialog dialog = new Dialog(getContext(),R.style.BottomDialog);
        // Inflated with no parent, so the view has no layout params until setContentView below
        // attaches it.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.region_dialog,null);
        LinearLayout northeast = (LinearLayout)dialogView.findViewById(R.id.region_northeast);
        LinearLayout north = (LinearLayout)dialogView.findViewById(R.id.region_north);
        LinearLayout east = (LinearLayout)dialogView.findViewById(R.id.region_east);
        LinearLayout south = (LinearLayout)dialogView.findViewById(R.id.region_south);
        CheckBox northeastCheck = (CheckBox)dialogView.findViewById(R.id.region_northeast_check);
        CheckBox northCheck = (CheckBox)dialogView.findViewById(R.id.region_north_check);
        CheckBox eastCheck = (CheckBox)dialogView.findViewById(R.id.region_east_check);
        CheckBox southCheck = (CheckBox)dialogView.findViewById(R.id.region_south_check);
        // Ticks the box for the current environment and clears the others; if no environment
        // matches, every box keeps its layout state.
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
        }else if (Constants.isEastEnv()){
            northeastCheck.setChecked(false);
            northCheck.setChecked(false);
            eastCheck.setChecked(true);
            southCheck.setChecked(false);
        }else if (Constants.isSouthEnv()) {
            northeastCheck.setChecked(false);
            northCheck.setChecked(false);
            eastCheck.setChecked(false);
            southCheck.setChecked(true);
        }
        northeast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionButton.setText(getString(R.string.region_northeast));
                // Index 0 is both stored under current_region and passed to
                // Constants.setEnvironment. The other rows use 1 for north, 2 for east and 3 for
                // south, so the stored value and the live environment stay in step.
                PreferencesUtils.putInt(getContext(),"current_region",0);
                Constants.setEnvironment(0);
                dialog.dismiss();
            }
        });
        north.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionButton.setText(getString(R.string.region_north));
                PreferencesUtils.putInt(getContext(),"current_region",1);
                Constants.setEnvironment(1);
                dialog.dismiss();
            }
        });
        east.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionButton.setText(getString(R.string.region_east));
                PreferencesUtils.putInt(getContext(),"current_region",2);
                Constants.setEnvironment(2);
                dialog.dismiss();
            }
        });
        south.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionButton.setText(getString(R.string.region_south));
                PreferencesUtils.putInt(getContext(),"current_region",3);
                Constants.setEnvironment(3);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                regionButton.setSelected(false);
            }
        });

        dialog.setContentView(dialogView);
        // Read after setContentView, which is what gives the view its layout params; the width is
        // then set to the screen width so the sheet spans the bottom edge.
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @NotProguard
    @PermissionFailed(requestCode = 15)
    public void permissionFailed() {
        // Nothing beyond this explanatory dialog happens on denial.
        showPermissionDeniedDialog();
    }

    @NotProguard
    @PermissionSucceed(requestCode = 15)
    public void grantWritePermisson() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper so it can reach the method annotated for this
        // request code.
        PermissionHelper.dispatchResult(this, requestCode, permissions);
    }

    private void showPermissionDeniedDialog(){
        DevCloudDialog dialog = new DevCloudDialog(getContext());
        dialog.setBodyText(getString(R.string.lack_read_phone_permission_please_grant_permission));
        dialog.setMiddleButton(getString(R.string.devcloud_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
