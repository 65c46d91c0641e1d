/*
 * Collects writes to a random-access file in a 64 KB array and writes them to the file on flush,
 * seek or close, so many small writes become fewer file writes.
 */
package com.huawei.it.w3m.core.http.util;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带写缓冲的 RandomAccessFile：write 先写入缓冲区，seek/flush/close 时写入文件。
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

    private static final int BUFFER_SIZE = 64 * 1024;

    private final byte[] buffer = new byte[BUFFER_SIZE];

    /**
     * Bytes held in the buffer and not yet written; until a flush the underlying file position is
     * this many bytes behind.
     */
    private int count;

    public BufferedRandomAccessFile(String name, String mode) throws IOException {
        super(name, mode);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Example: with 60 KB buffered, a 10 KB write first flushes the 60 KB and then buffers the
        // 10 KB. A write of 64 KB or more goes straight to the file after the flush, so byte order
        // is kept.
        if (len > BUFFER_SIZE - count) {
            flush();
        }
        if (len >= BUFFER_SIZE) {
            super.write(b, off, len);
            return;
        }
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    @Override
    public void seek(long pos) throws IOException {
        flush();
        super.seek(pos);
    }

    public void flush() throws IOException {
        if (count > 0) {
            super.write(buffer, 0, count);
            count = 0;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } finally {
            super.close();
        }
    }
}
