/*
 * Blurs a bitmap with RenderScript's intrinsic blur and writes the blurred pixels back into a
 * bitmap. RGB_565 input is first copied to ARGB_8888, because the intrinsic is created for
 * four-byte U8_4 pixels. Any RSRuntimeException makes the method return null. The finally block
 * destroys each RenderScript object that was created, on success or failure.
 */
package com.huawei.devcloudmobile.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.huawei.devcloudmobile.lib.DevCloudLog;

public class BlurRenderUtils {

    private BlurRenderUtils() {

    }

    public static Bitmap doBlur(Bitmap srcBitmap, int radius, boolean canReuseBitmap, Context context) {
        DevCloudLog.debug("BlurRenderUtils", "jdoe doBlur");
        // For input that is not RGB_565, the blur overwrites srcBitmap itself. For RGB_565 input,
        // the source is left untouched and a new bitmap is returned.
        Bitmap resultBitmap = srcBitmap;

        if (srcBitmap.getConfig() == Bitmap.Config.RGB_565) {
            resultBitmap = copyToArgb8888(srcBitmap);
        }
        RenderScript renderScript = null;
        Allocation input = null;
        Allocation output = null;
        ScriptIntrinsicBlur scriptIntrinsicBlur = null;
        try {
            renderScript = RenderScript.create(context);
            input = Allocation.createFromBitmap(renderScript, resultBitmap,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            // Same type and size as the input, so copyTo can fill resultBitmap directly.
            output = Allocation.createTyped(renderScript, input.getType());

            scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Other values throw an
            // RSIllegalArgumentException, which the catch below turns into a null result.
            scriptIntrinsicBlur.setRadius(radius);
            scriptIntrinsicBlur.setInput(input);
            scriptIntrinsicBlur.forEach(output);
            output.copyTo(resultBitmap);

        }catch (RSRuntimeException error){
            DevCloudLog.error("BlurRenderUtils",error.getMessage());
            resultBitmap = null;
        } finally {
            // Objects are destroyed in reverse order of creation; null checks cover a failure
            // partway through setup.
            if (scriptIntrinsicBlur != null) {
                scriptIntrinsicBlur.destroy();
            }
            if (output != null) {
                output.destroy();
            }
            if (input != null) {
                input.destroy();
            }
            if (renderScript != null) {
                renderScript.destroy();
            }
        }
        return resultBitmap;
    }

    private static Bitmap copyToArgb8888(Bitmap srcBitmap) {
        // The copy is mutable, so output.copyTo can write into it.
        return srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
