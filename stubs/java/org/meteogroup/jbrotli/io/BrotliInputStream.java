// Stands in for jbrotli's BrotliInputStream: reads the Brotli-decompressed content of the given
// stream, handing on to the served Brotli package (com.aayushatharva.brotli4j). The decoder is
// made on the first read, so a bad stream fails there rather than in the constructor.
package org.meteogroup.jbrotli.io;

import java.io.IOException;
import java.io.InputStream;

public class BrotliInputStream extends InputStream {
    private final InputStream source;
    private InputStream decoder;

    public BrotliInputStream(InputStream source) {
        this.source = source;
    }

    private InputStream decoder() throws IOException {
        if (decoder == null) {
            decoder = new com.aayushatharva.brotli4j.decoder.BrotliInputStream(source);
        }
        return decoder;
    }

    @Override
    public int read() throws IOException {
        return decoder().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return decoder().read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (decoder != null) {
            decoder.close();
        } else {
            source.close();
        }
    }
}
