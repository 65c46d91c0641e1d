/*
 * Bottom action menu with two choices: taking a photo with the camera or picking an image. Each
 * choice launches an activity for result from the hosting Activity. The menu holds only a weak
 * reference to that Activity, set in init, and every action goes through it. For the camera it
 * creates a uniquely named .jpg file under a Pictures folder, stores its Uri and passes it as the
 * capture output. The host's onActivityResult then matches CAMERA_REQUEST_CODE or
 * ALBUM_REQUEST_CODE and can read getUri() for the camera photo, but only before dismiss clears
 * it.
 */
package com.huawei.it.w3m.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.huawei.it.w3m.appmanager.utility.AppUtility;
import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.widget.we.actionmenu.MenuItem;
import com.huawei.it.w3m.widget.we.actionmenu.WeActionMenu;
import com.huawei.it.w3m.widget.we.actionmenu.WeActionMenuAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TakePhotoMemu extends WeActionMenu {

    /**
     * These codes come back to the host Activity's onActivityResult; they must differ from each
     * other and from any other request codes the host uses.
     */
    public static final int CAMERA_REQUEST_CODE = 1; // 从相机界面返回的请求码标识
    public static final int ALBUM_REQUEST_CODE = 2; // 从相册界面返回的标识

    /**
     * Weak so the menu does not keep a finished Activity alive; it stays null when the context is
     * not an Activity.
     */
    private WeakReference<Activity> mContext = null;

    /**
     * Target of the camera capture; only takePicture sets it and dismiss resets it to null.
     */
    private Uri uri = null;

    public TakePhotoMemu(Context context) {
        super(context);
        init(context);
    }

    public TakePhotoMemu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A non-Activity context only prints a stack trace, which leaves the menu with no items or
        // listeners, and show() then does nothing because mContext is null.
        if (!(context instanceof Activity)) {
            try {
                throw new Exception("context is not Activity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mContext = new WeakReference<>((Activity) context);
            List<MenuItem> menuItems = new ArrayList<>(2);
            menuItems.add(new MenuItem("拍照", TEXT_COLOR_DEFAULT));
            menuItems.add(new MenuItem("从相册选取", TEXT_COLOR_DEFAULT));
            // Item order matters: the click listener maps position 0 to the camera and 1 to the
            // album, so the two adds above must keep this order.
            setMenuAdpater(new WeActionMenuAdapter(context, menuItems));
            setOnCancelLisenter(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TakePhotoMemu.this.dismiss();
                }
            });
            setOnMenuItemClick(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        takePicture();// 拍照
                    } else if (position == 1) {
                        getImageFromAlbum();// 从相册选取
                    }
                }
            });
        }
    }

    /**
     * 拍照
     */
    private void takePicture() {
        File photoFile = null;
        mContext.get().getExternalCacheDir();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture; then nothing
        // happens and no file or Uri is made.
        if (cameraIntent.resolveActivity(mContext.get().getPackageManager()) != null) {
            // Create the File where the photo should go
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The file is made only while external storage is mounted; otherwise an error is
                // logged and uri keeps its previous value.
                photoFile = createImageFile();
                uri = Uri.fromFile(photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                mContext.get().startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            } else {
                LogTool.e("Memory Exception");
            }
        }
    }

    /**
     * 从相册选取
     */
    private void getImageFromAlbum() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        // The chooser lets the user pick among matching apps; the pick returns with
        // ALBUM_REQUEST_CODE.
        mContext.get().startActivityForResult(Intent.createChooser(galleryIntent, "相册"), ALBUM_REQUEST_CODE);
    }

    private File createImageFile() {
        // Create an image file name
        String storageDir = AppUtility.getDataFilePath() + mContext.get().getPackageName() + File.separator + "Pictures";
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return new File(dir.getPath() + File.separator + UUID.randomUUID() + ".jpg");
    }


    /**
     * 设置添加屏幕背景透明度
     *
     * @param bgAlpha alpha
     */
    @Override
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the host Activity's whole window, not of the menu. At exactly 1.0f
        // the dim flag is cleared so the window looks normal again; any other value also turns
        // dimming on.
        WindowManager.LayoutParams lp = mContext.get().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1.0f) {
            mContext.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mContext.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mContext.get().getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Clearing after the parent dismisses keeps a later getUri() from returning an old camera
        // target.
        super.dismiss();
        uri = null;
    }

    public Uri getUri() {
        return uri;
    }

    public void show() {
        // Anchors at the bottom of the host's decor view; does nothing when no Activity was set or
        // it has been collected.
        if (mContext != null && mContext.get() != null) {
            showAtLocation(mContext.get().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }
}
