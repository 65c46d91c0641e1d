/*
 * Shows the about page as a local HTML file in the inherited WebView and exposes
 * QrCodeJsCommunication to it as "Android". The page's save and share calls are posted to the
 * inherited handler. Each stores the image data, share title and mode, then requests storage
 * permission with code 13. On a grant, grantCameraPermisson decodes the Base64 image and either
 * saves it as downloadappqrcode in the gallery or shares it; on a denial an alert is shown.
 * onDestroy tears down the web view held by aboutView.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.huawei.devcloudmobile.Annotation.NotProguard;
import com.huawei.devcloudmobile.CallbackImpl.HttpServiceResultWebImpl;
import com.huawei.devcloudmobile.Constants.Constants;
import com.huawei.devcloudmobile.FragmentController.BaseFragment;
import com.huawei.devcloudmobile.R;
import com.huawei.devcloudmobile.Util.FileUtils;
import com.huawei.devcloudmobile.Util.ToastUtils;
import com.huawei.devcloudmobile.Util.Utils;
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.DevCloudAbout;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;

public class DevCloudAboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Requested with request code 13 by both savePicture and showShareDialog.
     */
    private static final String[] storagePermissions = new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" };
    private DevCloudAbout aboutView;
    /**
     * Set on the handler thread just before the permission request and read in
     * grantCameraPermisson. A newer page call overwrites these values before an older request is
     * answered.
     */
    private String imageData = "";
    private String shareTitle = "";
    private boolean isShareMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        aboutView = (DevCloudAbout) View.inflate(getContext(), R.layout.fragment_about, null);
        return aboutView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        aboutView.setClickListener(this);
        // The bridge is registered before loadUrl so the page can reach "Android" from its first
        // script.
        QrCodeJsCommunication jsCommunication = new QrCodeJsCommunication(webView, handler, webImpl);
        webView.addJavascriptInterface(jsCommunication, "Android");
        webView.loadUrl("file:///android_asset/page/MeHomePage/About.html");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isUIVisible) {
        super.setUserVisibleHint(isUIVisible);
    }

    /**
     * Loading of aboutView is deferred to the first time the fragment is shown.
     */
    @Override
    protected void onFirstShow() {
        aboutView.onLoad();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.devcloud_qrcode_header_back:
                closePage();
                break;
            default:
                break;
        }
    }

    @NotProguard
    @PermissionSucceed(requestCode = 13)
    public void grantCameraPermisson() {
        // Share mode checks for an existing file under DCIM/Camera. If it is there, that path is
        // shared; otherwise the image is saved first and the path returned by saveBitmapToGallery
        // is shared.
        if(isShareMode){
            // Keeps the text from the comma onward, comma included.
            String base64ImageData = imageData.substring(imageData.indexOf(","), imageData.length());
            Bitmap bitmap = decodeBitmap(base64ImageData);
            String allPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    +"/Camera/downloadappqrcode.jpg";
            File file = new File(allPath);
            if (file.exists()) {
                ShareUtil.shareQrCode(getContext(), bitmap, "", "", allPath,shareTitle);
            } else {
                allPath = FileUtils.saveBitmapToGallery(getActivity(), FileUtils.getPictureDir(getActivity()),
                        decodeBitmap(base64ImageData), "downloadappqrcode");
                ShareUtil.shareQrCode(getContext(), bitmap, "", "", allPath,shareTitle);
            }
        }else{
            // Only the part after the first comma is decoded: "head,payload" gives "payload".
            // Without a comma, indexOf returns -1, the start becomes 0 and the whole string is
            // used.
            String base64ImageData = imageData.substring(imageData.indexOf(",") + 1, imageData.length());
            String allPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                    +"/Camera/downloadappqrcode.jpg";
            File file = new File(allPath);
            // The existence check means a second save does not write again and only reports that
            // the image is already saved.
            if (file.exists()) {
                ToastUtils.showToast(getString(R.string.already_saved));
            } else {
                FileUtils.saveBitmapToGallery(getActivity(), FileUtils.getPictureDir(getActivity()),
                        decodeBitmap(base64ImageData), "downloadappqrcode");
                ToastUtils.showToast(getString(R.string.save_success));
            }
        }
    }

    /**
     * 授权失败的方法
     */
    @PermissionFailed(requestCode = 13)
    @NotProguard
    public void denyCameraPermisson() {
        DevCloudLog.debug("DevCloudQrCodeFragment", "denyCameraPermisson");
        // A denial leaves no file; the user only sees an alert asking for storage permission.
        getFragmentManagement().showAlert(getString(R.string.lack_storage_permission_please_grant_permission));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is destroyed here rather than in onDestroyView, and the field is cleared so
        // a second call does nothing.
        if (aboutView != null) {
            aboutView.destroyWebView();
            aboutView = null;
        }
    }

    /**
     * Decodes with Base64.DEFAULT. BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public Bitmap decodeBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 关于页面与网页之间的交互接口
     */
    public class QrCodeJsCommunication extends JsCommunication {

        /**
         * Binds the bridge to the outer fragment's management, activity and the fragment itself.
         */
        public QrCodeJsCommunication(WebView view, Handler handler, HttpServiceResultWebImpl webImpl) {
            super(view, handler, webImpl, DevCloudAboutFragment.this.getFragmentManagement(),
                    DevCloudAboutFragment.this.getActivity(), DevCloudAboutFragment.this);
        }

        /**
         *  返回应用所在区域
         */
        @NotProguard
        @JavascriptInterface
        public int getRegion() {
            // The page reads the region as the integer from Constants.getEnvironment.
            return Constants.getEnvironment();
        }

        /**
         *  保存二维码
         */
        @NotProguard
        @JavascriptInterface
        public void savePicture(String data,String domId){
            // Bridge methods are not called on the UI thread, so the work is posted to the
            // handler. If the handler is null, the call is silently dropped.
            if (DevCloudAboutFragment.this.handler != null) {
                DevCloudAboutFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isShareMode = false;
                        imageData = data;
                        PermissionHelper.requestPermissions(DevCloudAboutFragment.this,
                                13, storagePermissions);
                    }
                });
            }

        }
        /**
         *  分享二维码
         */
        @NotProguard
        @JavascriptInterface
        public void showShareDialog(String data,String token,String title){
            if (DevCloudAboutFragment.this.handler != null) {
                DevCloudAboutFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isShareMode = true;
                        imageData = data;
                        shareTitle= title;
                        PermissionHelper.requestPermissions(DevCloudAboutFragment.this,
                                13, storagePermissions);
                    }
                });
            }

        }

        /**
         *  打开隐私声明页面
         */
        @NotProguard
        @JavascriptInterface
        public void PrivacyStatement() {
            if (DevCloudAboutFragment.this.handler != null) {
                DevCloudAboutFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 隐私声明
                        DevCloudAboutFragment.this.pushFragment(DevCloudPrivacyFragment.class);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public String getAppVersionName() {
            // Returned as a string so the page can display the installed version name.
            return Utils.getAppVersionName(DevCloudAboutFragment.this.getActivity());
        }
    }
}
