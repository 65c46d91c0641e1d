// Stands in for jbrotli's BrotliOutputStream: Brotli-compresses what is written into the given
// stream, handing on to the served Brotli package (com.aayushatharva.brotli4j).
package org.meteogroup.jbrotli.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BrotliOutputStream extends OutputStream {
    private final OutputStream destination;
    private final com.aayushatharva.brotli4j.encoder.BrotliOutputStream encoder;
    private boolean finished;

    public BrotliOutputStream(OutputStream destination) throws IOException {
        this.destination = destination;
        // The encoder's close() ends the Brotli stream; keep it from closing the destination too.
        this.encoder = new com.aayushatharva.brotli4j.encoder.BrotliOutputStream(new FilterOutputStream(destination) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        });
    }

    @Override
    public void write(int b) throws IOException {
        encoder.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        encoder.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (!finished) {
            encoder.flush();
        }
        destination.flush();
    }

    /** Writes the last block, leaving the destination open. Nothing can be written after it. */
    public void finish() throws IOException {
        if (!finished) {
            finished = true;
            encoder.close();
        }
    }

    @Override
    public void close() throws IOException {
        finish();
        destination.close();
    }
}
