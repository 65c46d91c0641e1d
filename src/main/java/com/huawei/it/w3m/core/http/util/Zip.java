/*
 * Converts between Java strings and GZIP-compressed byte arrays, using UTF-8 for the text. The two
 * static methods mirror each other: gzipCompress encodes and then compresses, and gzipDecompress
 * decompresses and then decodes, so gzipDecompress(gzipCompress(s)) gives back s. Both return null
 * for null input, and when a stream operation inside the try fails they log the error and return
 * null.
 */
package com.huawei.it.w3m.core.http.util;

import com.huawei.it.w3m.core.log.LogTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {
    private static final String TAG = "Zip";

    /**
     * zip 解压
     */
    public static String gzipDecompress(byte[] data) {
        // The streams are declared before the try so that the finally block can close whichever of
        // them were actually opened.
        ByteArrayOutputStream os = null;
        ByteArrayInputStream is = null;
        GZIPInputStream gis = null;
        String result = null;
        if (data == null) {
            return null;
        }

        try {
            os = new ByteArrayOutputStream();
            is = new ByteArrayInputStream(data);
            // The constructor reads the GZIP header at once, so data that is not GZIP fails here
            // and the method returns null.
            gis = new GZIPInputStream(is);

            // read returns how many bytes it filled, so only that many are copied each time. For
            // example, 2500 bytes of output may arrive as chunks of 1024, 1024 and 452.
            byte[] buf = new byte[1024];

            int ret;
            while ((ret = gis.read(buf)) != -1) {
                os.write(buf, 0, ret);
            }

            // The bytes are decoded only after all of them are gathered, so a multi-byte UTF-8
            // character split across two chunks still decodes correctly.
            result = new String(os.toByteArray(), "UTF-8");
        } catch (IOException e) {
            LogTool.e(TAG, "[method: gzipDecompress ] error message: " + e.getMessage(), e);
        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException e) {
                    LogTool.e(TAG, "[method: gzipDecompress ] close zip inputStream error. error message: " + e.getMessage(), e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogTool.e(TAG, "[method: gzipDecompress ] close inputStream error. error message: " + e.getMessage(), e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogTool.e(TAG, "[method: gzipDecompress ] close outputStream error. error message: " + e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * zip 压缩
     */
    public static byte[] gzipCompress(String str) throws UnsupportedEncodingException {
        ByteArrayOutputStream os = null;
        GZIPOutputStream gos = null;
        byte[] result = null;

        if (str == null) {
            return null;
        }

        try {
            os = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(os);
            gos.write(str.getBytes("UTF-8"));
            gos.flush();
            // Closing writes the GZIP trailer, so the bytes must be taken from os only after this
            // call or the output would be incomplete.
            gos.close();
            result = os.toByteArray();
        } catch (IOException e) {
            LogTool.e(TAG, "[method: gzipCompress ] error message: " + e.getMessage(), e);
        } finally {
            if (gos != null) {
                try {
                    gos.close();
                } catch (IOException e) {
                    LogTool.e(TAG, "[method: gzipCompress ] close zip inputStream error. error message: " + e.getMessage(), e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogTool.e(TAG, "[method: gzipCompress ] close outputStream error. error message: " + e.getMessage(), e);
                }
            }
        }

        return result;
    }
}
