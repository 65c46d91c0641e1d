/*
 * Wraps the WeChat open SDK: one eagerly built instance holds the IWXAPI and the listener of the
 * latest share. register must run before isWeixinInstalled or any share, since api is only
 * assigned there. shareWebpage and shareImage each build a WXMediaMessage, attach a thumbnail,
 * wrap it in a SendMessageToWX request for the chosen scene and send it, storing the listener.
 * notifySuccess or notifyFailure later fire that listener once and clear it.
 */
package com.huawei.devcloudmobile.WxShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信
 *
 */

public final class WXShareManager {
    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static WXShareManager instance = new WXShareManager();

    public static WXShareManager getInstance() {
        return instance;
    }

    private WXShareManager() {

    }

    /**
     * 注册微信
     */
    public void register(Context mContext) {
        // Each call replaces any earlier api, and both calls pass the same app id.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 判断是否安装微信
     */
    public boolean isWeixinInstalled() {
        // Before register has run api is null and this call throws NullPointerException.
        return api.isWXAppInstalled();
    }

    private IWXAPI api;
    /**
     * Only one pending listener is kept; each new share replaces it, so at most one listener waits
     * for a result.
     */
    private ShareResultListener resultListener;

    /**
     * 分享链接
     */
    public boolean shareWebpage(@NonNull String url,
                                @Nullable String title,
                                @Nullable String description,
                                @Nullable Bitmap thumbnail,
                                @NonNull ShareTo shareTo,
                                @Nullable ShareResultListener listener) {
        this.resultListener = listener;

        WXWebpageObject webpage = new WXWebpageObject(url);
        WXMediaMessage msg = buildMessage(webpage, title, description);

        if (thumbnail != null) {

            // Re-encodes as JPEG at quality 100, then decodes with sampling toward a 150 pixel
            // short side; e.g. 600x400 gives inSampleSize 400/150 = 2, about 300x200.
            Bitmap result = decodeSampled(toJpegBytes(thumbnail), 150);
            if (result != null) {
                msg.setThumbImage(result);
                // Both the sampled copy and the caller's thumbnail are recycled after
                // setThumbImage, so the passed bitmap must not be drawn after this call.
                result.recycle();
            }
            thumbnail.recycle();
        }

        String transaction = buildTransaction("webpage");
        BaseReq req = buildRequest(msg, transaction, toWxScene(shareTo));
        // Returns the SDK's send result; the stored listener runs only when notifySuccess or
        // notifyFailure is called.
        return api.sendReq(req);
    }

    private byte[] toJpegBytes(Bitmap thumbnail) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        return bao.toByteArray();
    }

    /**
     * 分享图片
     */
    public boolean shareImage(@NonNull Bitmap image,
                              @NonNull String title,
                              @NonNull String description,
                              @NonNull ShareTo to,
                              @Nullable ShareResultListener listener) {
        this.resultListener = listener;

        WXImageObject imageObject = new WXImageObject(image);
        WXMediaMessage msg = buildMessage(imageObject, title, description);
        // Unlike shareWebpage, the image bitmap is left unrecycled; its thumbnail is a separately
        // compressed WEBP byte array.
        msg.thumbData = compressThumbnail(image);

        String transaction = buildTransaction("image");
        BaseReq req = buildRequest(msg, transaction, toWxScene(to));
        return api.sendReq(req);
    }

    private byte[] compressThumbnail(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        // Encoded size grows roughly with pixel area, so scaling each side by the square root of
        // 32768 over the current size aims at 32768 bytes; e.g. 131072 bytes gives 0.5, a quarter
        // of the area. Math.min stops it from enlarging.
        float scaleWitdh = Math.min(1F, (float) Math.sqrt(32768F / baos.toByteArray().length));

        Matrix matrix = new Matrix();
        matrix.setScale(scaleWitdh, scaleWitdh);
        Bitmap b = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        baos.reset();
        b.compress(Bitmap.CompressFormat.WEBP, 100, baos);

        // If the first guess is still over 32768 bytes, each pass shrinks both sides by 0.9 and
        // re-encodes until the result fits.
        while (baos.toByteArray().length > 32768) {
            matrix.setScale(0.9F, 0.9f);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
            baos.reset();
            b.compress(Bitmap.CompressFormat.WEBP, 100, baos);
        }

        return baos.toByteArray();
    }

    /*当成功结果回来时通知*/
    public boolean notifySuccess() {
        // Fires the stored listener once and clears it, so a repeat call returns false; true means
        // a listener was notified.
        boolean ret = false;
        if (resultListener != null) {
            resultListener.onSuccess();
            resultListener = null;
            ret = true;
        }
        return ret;
    }

    /*当失败结果回来时通知*/
    public boolean notifyFailure(int errCode) {
        // Same one-shot rule as notifySuccess, passing the error code through to onError.
        boolean ret = false;
        if (resultListener != null) {
            resultListener.onError(errCode);
            resultListener = null;
            ret = true;
        }
        return ret;
    }

    /**
     * Maps each ShareTo value to its SDK scene constant; a value without a branch throws
     * IllegalArgumentException.
     */
    private int toWxScene(ShareTo shareTo) {
        int ret;
        if (shareTo == ShareTo.FRIENDS) {
            ret = SendMessageToWX.Req.WXSceneSession;
        } else if (shareTo == ShareTo.FRIENDSCIRCLE) {
            ret = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareTo == ShareTo.FAVOURITE) {
            ret = SendMessageToWX.Req.WXSceneFavorite;
        } else {
            throw new IllegalArgumentException("非法参数: 不识别的ShareTo -> " + shareTo.name());
        }
        return ret;
    }

    private Bitmap decodeSampled(byte[] bytes, int radius) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass only fills outWidth and outHeight, without allocating pixels.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        // Integer division of the short side by radius; a short side under radius gives 0, which
        // BitmapFactory treats as 1, meaning full size.
        options.inSampleSize = Math.min(options.outWidth, options.outHeight) / radius;
        // Returns null when the bytes cannot be decoded, which shareWebpage checks before using
        // the result.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private BaseReq buildRequest(WXMediaMessage message, String transaction, int wxScene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.transaction = transaction;
        req.scene = wxScene;
        return req;
    }

    private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject media, String title, String description) {
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = media;
        msg.title = title;
        msg.description = description;
        return msg;
    }

    /**
     * Type prefix followed by the current milliseconds, so an image and a webpage request get
     * different prefixes; an empty type yields only the number.
     */
    private String buildTransaction(String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    /**
     * Each value has a matching scene in toWxScene.
     */
    public enum ShareTo {
        FRIENDS,
        FRIENDSCIRCLE,
        FAVOURITE
    }

    /**
     * Supplied with a share call and run at most once, through notifySuccess or notifyFailure.
     */
    public interface ShareResultListener {
        void onSuccess();

        void onError(int errCode);
    }
}
