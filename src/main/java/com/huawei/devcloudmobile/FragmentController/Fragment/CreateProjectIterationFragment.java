/*
 * Hosts the create-iteration HTML page in the inherited WebView and links it to native code in
 * both directions. Header taps call JavaScript functions on the page. The page in turn calls the
 * "Android" bridge to open a date picker, enable the complete button or push the title,
 * description and work-item sub-pages. Title and description text travel through UserInfoStorage
 * keys: the first time the page becomes visible they are cleared, and on each later visibility the
 * page is refreshed and handed the stored values. Bridge methods do their work by posting
 * Runnables to the inherited handler.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.UserInfoStorage;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.FragmentController.Fragment.editTitleContent.TitleEditFragment;
import com.huawei.devcloudmobile.FragmentController.FragmentManagement;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.View.DevCloudCreateIteration;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.lib.DevCloudLog;
import com.huawei.it.w3m.widget.pickerview.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateProjectIterationFragment extends BaseFragment implements View.OnClickListener {

    private DevCloudCreateIteration createIterationView;
    /**
     * True until the first visible callback. The first visibility clears the stored title and
     * description; later ones send the stored values to the page.
     */
    private boolean firstVisit = true;
    /**
     * Latest title and description read back from storage on each return; they are also handed to
     * the edit pages as their starting text.
     */
    private String titleContent = "";
    private String descriptionContent = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createIterationView = (DevCloudCreateIteration) View.inflate(getContext(), R.layout.fragment_create_iteration, null);
        return createIterationView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createIterationView.setClickListener(this);
        // The bridge is registered under the name "Android" before the page loads, so the page's
        // scripts can call it once loaded.
        webView.addJavascriptInterface(new DevCloudCreateIterationsCommunication(webView, handler, webImpl, getFragmentManagement(), getActivity()), "Android");
        webView.loadUrl("file:///android_asset/page/projectIteration/createprojectIterationModule.html");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisit) {
                UserInfoStorage.putString("TitleContentStr", "");
                UserInfoStorage.putString("DescriptionContentStr", "");
                firstVisit = false;
            } else {
                // On each return the page is first asked to refresh. It then gets the title only
                // if the title is non-empty, and the description only if DescriptionClickFinish is
                // "true". goDesPage sets that flag to "false" before leaving, so the description
                // comes back only if the flag is set to "true" in between.
                webView.loadUrl("javascript:__updateWorkItem()");
                titleContent = UserInfoStorage.getString("TitleContentStr", "");
                if (!TextUtils.isEmpty(titleContent)) {
                    webView.loadUrl("javascript:__updateIterationTitle('" + escapeJs(titleContent) + "')");
                }
                descriptionContent = UserInfoStorage.getString("DescriptionContentStr", "");
                if ("true".equals(UserInfoStorage.getString("DescriptionClickFinish", "false"))) {
                    webView.loadUrl("javascript:__updateIterationDes('" + escapeJs(descriptionContent) + "')");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_create_iteration_header_back:
                if (webView != null) {
                    // The back tap goes through the page's own handler instead of closePage, so the
                    // page decides what happens.
                    webView.loadUrl("javascript:__uPublicBackButtonOnClick()");
                }
                break;
            case R.id.project_iteration_header_complete:
                webView.loadUrl("javascript:__uPublicCompleteButtonOnClick()");
                break;
            default:
                break;
        }
    }

    private class DevCloudCreateIterationsCommunication extends JsCommunication {

        public DevCloudCreateIterationsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webImpl, FragmentManagement fragmentManagement, Activity activity) {
            super(webView, handler, webImpl, fragmentManagement, activity, CreateProjectIterationFragment.this);
        }

        /**
         * JavaScript bridge calls arrive off the UI thread, so the date picker is built in a
         * Runnable posted to the handler. With a null handler nothing happens and the page gets no
         * reply. The picker allows 1970-1-2 through 2037-12-31 and starts on today; if parsing
         * fails the error is logged and the calendars keep the current time.
         */
        @Override
        @JavascriptInterface
        @NotProguard
        public void setData() {
            if (CreateProjectIterationFragment.this.handler != null) {
                CreateProjectIterationFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Calendar startDate = Calendar.getInstance();
                        Calendar endDate = Calendar.getInstance();
                        Calendar selectedDate = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                        try {
                            Date date = sdf.parse("1970-1-2");
                            startDate.setTime(date);
                            date = sdf.parse("2037-12-31");
                            endDate.setTime(date);
                            selectedDate.setTime(new Date());
                        } catch (ParseException e) {
                            DevCloudLog.error("CreateProjectIterationFragment", e.getMessage());
                        }
                        new DatePickerView.Builder(CreateProjectIterationFragment.this.getActivity(), new DatePickerView.OnDateSelectListener() {
                            @Override
                            public void onDateSelect(Date date, View view) {
                                // The chosen date is sent as Date.toString(), not in the yyyy-M-d
                                // pattern used to build the range.
                                CreateProjectIterationFragment.this.webView.loadUrl("javascript:__uChooseDateFinished('" + date.toString() + "')");
                            }
                        }).isCyclic(true).setSubmitColor(Color.parseColor("#6e6e6e"))
                                .setCancelColor(Color.parseColor("#6e6e6e")).setGravity(Gravity.RIGHT, Gravity.CENTER, Gravity
                                .LEFT).setRangDate(startDate, endDate)
                                .setDate(selectedDate).build().show();
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void setSaveButtonClickable(String isClickable) {
            if (CreateProjectIterationFragment.this.handler != null) {
                final String strClickable = isClickable;
                CreateProjectIterationFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (createIterationView != null) {
                            createIterationView.setCompleteClickable(strClickable);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void showSubPage() {
            if (CreateProjectIterationFragment.this.handler != null) {
                CreateProjectIterationFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CreateProjectIterationFragment.this.pushFragment(WorkItemInsertionSecondaryFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goTitlePage() {
            if (CreateProjectIterationFragment.this.handler != null) {
                CreateProjectIterationFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfoStorage.putString("initialTitleContent", titleContent);
                        saveDesComeFromPage();
                        CreateProjectIterationFragment.this.pushFragment(TitleEditFragment.class);
                    }
                });
            }
        }

        @JavascriptInterface
        @NotProguard
        public void goDesPage() {
            if (CreateProjectIterationFragment.this.handler != null) {
                CreateProjectIterationFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfoStorage.putString("initialDescriptionContent", descriptionContent);
                        UserInfoStorage.putString("DescriptionClickFinish", "false");
                        saveDesComeFromPage();
                        CreateProjectIterationFragment.this.pushFragment(DescriptionEditFragment.class);
                    }
                });
            }
        }

    }

    /**
     * Records which page the description editor was opened from. When both "iteration" and
     * "module" are "true", module wins because it is written last; when neither is, the stored
     * value is left as it was.
     */
    private void saveDesComeFromPage() {
        if ("true".equals(UserInfoStorage.getString("iteration", ""))) {
            UserInfoStorage.putString("DesComeFromPage", "iteration");
        }
        if ("true".equals(UserInfoStorage.getString("module", ""))) {
            UserInfoStorage.putString("DesComeFromPage", "module");
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so that the escapes added afterwards are not doubled
        // again. For example, it's becomes it\'s and a line break becomes \n. Null input returns
        // null.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The WebView is destroyed through the view and the reference is cleared, so a
     * setSaveButtonClickable runnable that runs later skips its work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (createIterationView != null) {
            createIterationView.destroyWebView();
            createIterationView = null;
        }
    }
}
