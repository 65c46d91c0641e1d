/*
 * Shows a QR code screen whose content is a local HTML page in the inherited webView, and lets
 * that page save or share the QR image. The page calls savePicture or showShareDialog with a
 * base64 image. That image is stored in fields together with a file name, a title and a mode flag,
 * and then storage permission is requested under code 13. PermissionHelper calls
 * grantCameraPermisson or denyCameraPermisson, matched by their annotations. The grant path reads
 * those fields, so they must be set before the request is made; the page can also read the
 * environment value through getRegion.
 */
package com.huawei.devcloudmobile.FragmentController.Fragment;

import android.Manifest;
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
import com.huawei.devcloudmobile.Util.permission.PermissionFailed;
import com.huawei.devcloudmobile.Util.permission.PermissionHelper;
import com.huawei.devcloudmobile.Util.permission.PermissionSucceed;
import com.huawei.devcloudmobile.View.DevCloudQrCode;
import com.huawei.devcloudmobile.View.Web.JsCommunication;
import com.huawei.devcloudmobile.WxShare.ShareUtil;
import com.huawei.devcloudmobile.lib.DevCloudLog;

import java.io.File;

public class DevCloudQrCodeFragment extends BaseFragment implements View.OnClickListener {
    private DevCloudQrCode qrCodeView;
    /**
     * Image payload from the page, possibly a data URL; only the text after the first comma is
     * decoded.
     */
    private String imageData;
    private String imageName;
    private String shareTitle;
    /**
     * Chooses between saving and sharing in the grant callback; each bridge method sets it before
     * requesting permission.
     */
    private boolean isShareMode = false;
    private final static String[] storagePermissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the custom DevCloudQrCode view, kept so onFirstShow and onDestroy
        // can reach it.
        qrCodeView = (DevCloudQrCode) View.inflate(getContext(), R.layout.activity_qrcode, null);
        return qrCodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        qrCodeView.setClickListener(this);
        // The bridge is registered before the asset page is loaded, so the page already sees the
        // "Android" object when its scripts run.
        webView.addJavascriptInterface(new QrCodeJsCommunication(webView, handler, webImpl), "Android");
        webView.loadUrl("file:///android_asset/page/MeHomePage/Qrcode.html");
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
        qrCodeView.onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devcloud_qrcode_header_back:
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
        if (qrCodeView != null) {
            // WebView teardown is delegated to the custom view, and the field is cleared
            // afterwards.
            qrCodeView.destroyWebView();
            qrCodeView = null;
        }
    }

    public Bitmap decodeBase64Image(String bitmapString) {
        // Standard base64 is decoded to bytes and then to a Bitmap. Base64.decode throws
        // IllegalArgumentException on malformed input, and BitmapFactory returns null when the
        // bytes are not a supported image.
        byte[] bitmapArray = Base64.decode(bitmapString, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        return bitmap;
    }

    @PermissionSucceed(requestCode = 13)
    @NotProguard
    public void grantCameraPermisson() {
        // fileNameOf keeps only the last path segment, so a name like "a/b/code" becomes "code"; a
        // null name stays null.
        String fileName = fileNameOf(imageName);
        if (!isShareMode) {
            // Strips any data-URL prefix: for "data:image/png;base64,iVBO" everything up to and
            // including the first comma is dropped. With no comma, indexOf gives -1, the start
            // index becomes 0 and the whole string is decoded.
            String image = imageData.substring(imageData.indexOf(",") + 1, imageData.length());

            // An earlier save is detected only by DCIM/Camera/<name>.jpg existing. If it exists,
            // the user is told the image was already saved and nothing is written.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/" + fileName + ".jpg";
            File file = new File(path);
            if (file.exists()) {
                ToastUtils.showToast(getString(R.string.already_saved));
            } else {
                FileUtils.saveBitmapToGallery(getActivity(), FileUtils.getPictureDir(getActivity()), decodeBase64Image(image), fileName);
                ToastUtils.showToast(getString(R.string.save_success));
            }
        } else {
            String image = imageData.substring(imageData.indexOf(",") + 1, imageData.length());

            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/" + fileName + ".jpg";
            File file = new File(path);
            // An existing file is shared by its path. Otherwise the image is saved first and the
            // path returned by saveBitmapToGallery is shared. The bitmap is decoded anew for each
            // call that needs it.
            if (file.exists()) {
                ShareUtil.shareQrCode(getContext(), decodeBase64Image(image), "", "", path, shareTitle);
            } else {
                String saveBitmapToGallery = FileUtils.saveBitmapToGallery(getActivity(), FileUtils.getPictureDir(getActivity()), decodeBase64Image(image), fileName);
                ShareUtil.shareQrCode(getContext(), decodeBase64Image(image), "", "", saveBitmapToGallery, shareTitle);
            }
        }
    }

    private static String fileNameOf(String name) {
        // Drops any directory parts from a page-supplied name through File.getName.
        return name == null ? null : new File(name).getName();
    }

    @PermissionFailed(requestCode = 13)
    @NotProguard
    public void denyCameraPermisson() {
        DevCloudLog.debug("DevCloudQrCodeFragment", "denyCameraPermisson");
        // Denial only logs and shows a toast; the stored image fields stay as set until the next
        // bridge call.
        getFragmentManagement().showToast(getString(R.string.lack_storage_permission_please_grant_permission));
    }

    public class QrCodeJsCommunication extends JsCommunication {

        public QrCodeJsCommunication(WebView webView, Handler handler, HttpServiceResultWebImpl webHttpResultAction) {
            super(webView, handler, webHttpResultAction, getFragmentManagement(), getActivity(), DevCloudQrCodeFragment.this);
        }

        @SuppressWarnings("unused")
        @NotProguard
        @JavascriptInterface
        public void showShareDialog(final String data, final String name, final String title) {
            // JavascriptInterface methods run on a WebView background thread, so the field writes
            // and the permission request are posted to the fragment's handler. When the handler is
            // null, the call is silently dropped.
            if (DevCloudQrCodeFragment.this.handler != null) {
                DevCloudQrCodeFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageData = data;
                        imageName = name;
                        shareTitle = title;
                        // Set to true here and to false by savePicture, so the grant callback
                        // follows the latest request.
                        isShareMode = true;
                        PermissionHelper.requestPermissions(DevCloudQrCodeFragment.this, 13, storagePermissions);
                    }
                });
            }
        }

        @NotProguard
        @JavascriptInterface
        public void savePicture(final String data, final String name) {
            if (DevCloudQrCodeFragment.this.handler != null) {
                DevCloudQrCodeFragment.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isShareMode = false;
                        imageData = data;
                        imageName = name;
                        PermissionHelper.requestPermissions(DevCloudQrCodeFragment.this, 13, storagePermissions);
                    }
                });
            }
        }

        @SuppressWarnings("unused")
        @NotProguard
        @JavascriptInterface
        public int getRegion() {
            // Hands the app's environment value to the page as an int.
            return Constants.getEnvironment();
        }
    }
}
