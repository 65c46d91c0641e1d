// Stands in for jbrotli's BrotliLibraryLoader: tells whether Brotli can be used, here whether the
// served Brotli package (com.aayushatharva.brotli4j) loaded its native library for this platform.
package org.meteogroup.jbrotli.libloader;

import com.aayushatharva.brotli4j.Brotli4jLoader;

public class BrotliLibraryLoader {
    public static boolean isSupportBrotli = load();

    private static boolean load() {
        try {
            return Brotli4jLoader.isAvailable();
        } catch (LinkageError e) {
            return false;
        }
    }
}
