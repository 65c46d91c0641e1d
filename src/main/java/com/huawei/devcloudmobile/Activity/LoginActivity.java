/*
 * Hosts the login screens in one fragment container and watches the soft keyboard. onCreate sets
 * up the window and a global layout listener. It shows the user or company login fragment, chosen
 * by whether a stored domain is empty, and lays a hidden loading layer over the content view.
 * Fragments are created by name through FilterFactory. The layout listener, onKeyDown and the
 * keyboard callbacks all act on whichever fragment currently sits in frame_login.
 */
package com.huawei.devcloudmobile.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.devcloudmobile.DevCloudApp;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.BarUtils;
import com.huawei.devcloudmobile.Util.InjectionUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.View.LoadingDialog.DevCloudLoadingView;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.devcloudmobile.login.base.BaseFragment;
import com.huawei.devcloudmobile.login.companylogin.CompanyLoginFragment;
import com.huawei.devcloudmobile.login.companylogin.CompanyLoginPresenter;
import com.huawei.devcloudmobile.login.filter.FilterFactory;
import com.huawei.devcloudmobile.login.register.RegisterWebViewFragment;
import com.huawei.devcloudmobile.login.userlogin.UserLoginFragment;
import com.huawei.devcloudmobile.login.userlogin.UserLoginPresenter;
import com.huawei.devcloudmobile.login.utils.ActivityUtils;
import com.huawei.devcloudmobile.login.utils.LoginDataShareStorageUtil;
import com.huawei.devcloudmobile.login.utils.LoginManager;
import com.huawei.it.w3m.core.system.SystemUtil;

public class LoginActivity extends BaseActivity {
    /**
     * Full-screen overlay holding the loading view. onCreate adds it last to the content view, so
     * it draws above the login fragments, and it starts as GONE.
     */
    public LinearLayout loadingContainer;
    private UserLoginPresenter userLoginPresenter;
    private CompanyLoginPresenter companyLoginPresenter;

    private ViewGroup contentView;
    /**
     * Status bar height in pixels; the layout listener treats a hidden height larger than this as
     * an open keyboard.
     */
    private int keyboardHeightThreshold;
    /**
     * Navigation bar height, subtracted from the hidden height so that the bar alone does not
     * count as a keyboard.
     */
    private int windowOffset;
    /**
     * Last keyboard state seen by the listener, so that onShow and onHide fire only when the state
     * changes, not on every layout pass.
     */
    private boolean keyboardVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The content frame measures the visible area for keyboard detection and also receives the
        // loading overlay.
        contentView = (ViewGroup) getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        keyboardHeightThreshold = BarUtils.getStatusBarHeight(LoginActivity.this);
        windowOffset = BarUtils.getNavigationBarHeight(LoginActivity.this);
        ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);

        // On KitKat the status bar is made translucent. On Lollipop and later that flag is cleared
        // again, and the window instead draws its own transparent status bar background with the
        // given UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int uiOptions = ActivityUtils.getDividerChar(3);
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        initLoginFragment();
        LoginManager.getInstance().clearLoggingFlag();

        loadingContainer = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        loadingContainer.setGravity(Gravity.CENTER);
        loadingContainer.setLayoutParams(params);
        // ARGB colour with alpha 0x7f, so the login screen stays dimly visible behind the loading
        // view.
        loadingContainer.setBackgroundColor(Color.parseColor("#7f000000"));
        DevCloudLoadingView loadingView = new DevCloudLoadingView(DevCloudApp.getInstance());
        loadingContainer.addView(loadingView);
        loadingContainer.setVisibility(View.GONE);
        contentView.addView(loadingContainer);
    }

    private void initLoginFragment() {
        // An empty or null stored domain leads to user login and any other value to company login;
        // either way the fragment is shown as the main fragment.
        if (TextUtils.isEmpty(LoginDataShareStorageUtil.getDomain())) {
            showUserLogin(true);
        }
        else {
            showCompanyLogin(true);
        }
    }

    public void showCompanyLogin(boolean isMainView) {
        // The cast relies on the filter under this name creating a CompanyLoginFragment. The
        // presenter is built with the fragment as its view and replaces any earlier company
        // presenter.
        CompanyLoginFragment companyLoginFragment = (CompanyLoginFragment) addFragment("CompanyLoginFragment");
        Bundle args = new Bundle();
        args.putBoolean("mainFragment", isMainView);
        companyLoginFragment.setArguments(args);
        companyLoginPresenter = new CompanyLoginPresenter(InjectionUtils.getUseCaseHandler(), companyLoginFragment,
            InjectionUtils.provideLoginUseCase());
    }

    public void showUserLogin(boolean isMainView) {
        UserLoginFragment userLoginFragment = (UserLoginFragment) addFragment("UserLoginFragment");
        Bundle args = new Bundle();
        args.putBoolean("mainFragment", isMainView);
        userLoginFragment.setArguments(args);
        userLoginPresenter = new UserLoginPresenter(InjectionUtils.getUseCaseHandler(), userLoginFragment,
            InjectionUtils.provideLoginUseCase());
    }

    /**
     * Creates the fragment through the filter registered for filterName, passing data on, and puts
     * it into frame_login tagged with that name. This method uses ActivityUtils.replaceFragment,
     * while replaceFragment below uses replaceFragmentRemovingPrevious.
     */
    public Fragment addFragment(String filterName, Object... data) {
        Fragment fragment = FilterFactory.getInstance().getFilter(filterName).createFragment(data);
        ActivityUtils.replaceFragment(getSupportFragmentManager(), fragment, filterName, R.id.frame_login);
        return fragment;
    }

    public Fragment replaceFragment(String filterName, Object... data) {
        Fragment fragment = FilterFactory.getInstance().getFilter(filterName).createFragment(data);
        ActivityUtils.replaceFragmentRemovingPrevious(getSupportFragmentManager(), fragment, filterName, R.id.frame_login);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private long lastBackPressTime; //最近一次（双击）回退键点击的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_login);
        // A register web view fragment gets the key first; if it handles the key, the event stops
        // here.
        if (currentFragment instanceof RegisterWebViewFragment
            && ((RegisterWebViewFragment) currentFragment).handleBackKey(keyCode)) {
            isConsumed = true;
        }
        else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // Only Back with exactly one back stack entry starts the exit check; other keys, or
            // Back deeper in the stack, get the default handling. Example: a press at 10000 ms
            // shows the toast and stores the time. A second press at 11500 ms comes 1500 ms later,
            // within 2000, so the app logs out and the process is killed. A second press at 12500
            // ms would instead show the toast again.
            if(keyCode == KeyEvent.KEYCODE_BACK && backStackCount == 1) {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtils.showToast(getString(R.string.dev_try_exit));
                    lastBackPressTime = System.currentTimeMillis();
                }
                else {
                    DevCloudLog.debug(LoginActivity.class.getSimpleName(), "user exit app by click back button!");
                    ActivityUtils.logoutAndKillProcess();
                }
                isConsumed = true;
            }else{
                isConsumed = super.onKeyDown(keyCode, event);
            }
        }
        return isConsumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a view has focus, a touch reaching the activity only hides the soft keyboard and
        // returns that result, skipping the default touch handling.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus() != null)
            return inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drop the saved fragment state so fragments are not restored on recreation
        if (outState != null) {
            outState.remove("android:support:fragments");
        }
    }

    @Override
    protected void onDestroy() {
        // removeOnGlobalLayoutListener exists only from Jelly Bean, so older versions use the
        // deprecated name. Removing the listener stops the view tree from keeping a reference to
        // this destroyed activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        else {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    /**
     * Passes keyboard changes to the current fragment only when it is a BaseFragment; other
     * fragments get no notice.
     */
    private void onKeyboardShown() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_login);
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onShow();
        }
    }

    private void onKeyboardHidden() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_login);
        if (currentFragment instanceof BaseFragment) {
            ((BaseFragment) currentFragment).onHide();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            contentView.getWindowVisibleDisplayFrame(frame);
            // The hidden height is the root height minus the visible frame and the navigation bar.
            // Example: with a root of 1920, a navigation bar of 120 and a threshold of 72, a
            // visible frame of 1800 gives 0 and counts as hidden. A frame of 1000 gives 800 and
            // counts as shown.
            int heightDiff = contentView.getRootView().getHeight() - (frame.bottom - frame.top) - windowOffset;
            // Checking against the stored state means each callback fires once per change, not
            // once per layout.
            if (keyboardVisible) {
                if (heightDiff <= keyboardHeightThreshold) {
                    keyboardVisible = false;
                    onKeyboardHidden();
                }
            }
            else {
                if (heightDiff > keyboardHeightThreshold) {
                    keyboardVisible = true;
                    onKeyboardShown();
                }
            }
        }
    };

    /**
     * Built on the application context, so the intent does not depend on a calling activity.
     */
    public static Intent getStartIntent () {
        return new Intent(SystemUtil.getApplicationContext(), LoginActivity.class);
    }
}
