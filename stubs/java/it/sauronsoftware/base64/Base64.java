// Stands in for it.sauronsoftware.base64.Base64: encodes and decodes with the platform's
// java.util.Base64 (decoding skips line breaks and other bytes outside the alphabet).
package it.sauronsoftware.base64;

public class Base64 {
    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes) {
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
