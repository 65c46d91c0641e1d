/*
 * Small stream helpers: reading a whole InputStream into memory, closing several streams while
 * ignoring their failures, and copying one stream to another with Apache Commons IO before closing
 * both. transfer always closes both arguments, so callers must not use them afterwards.
 */
package com.huawei.it.w3m.core.http.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtil
{
    public static final int STREAM_BUFFER_SIZE = 8192;

    /**
     * Reads in 1 KB chunks until read returns -1, holding the whole content in memory; the input
     * stream is left open.
     */
    public static byte[] streamtoByteArray(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buffer[] = new byte[1024];
        do
        {
            int read = inputStream.read(buffer);
            if (-1 == read)
            {
                return outputStream.toByteArray();
            }
            outputStream.write(buffer, 0, read);
        } while (true);
    }

    private StreamUtil()
    {
    }

    /**
     * Null entries are skipped, and an IOException or RuntimeException from one close is printed
     * to stderr so the remaining streams still get closed.
     */
    public static void closeStreams(Closeable... closeables)
    {
        Closeable[] allCloseables = closeables;
        int count = allCloseables.length;
        for (int index = 0; index < count; index++)
        {
            Closeable closeable = allCloseables[index];
            if (closeable != null)
            {
                try
                {
                    closeable.close();
                }
                catch (IOException ioException)
                {
                    System.err.println(ioException);
                }
                catch (RuntimeException runtimeException)
                {
                    System.err.println(runtimeException);
                }
            }
        }
    }

    public static void transfer(InputStream from, OutputStream to)
        throws IOException
    {
        // If either side is null nothing is copied, but the non-null one is still closed.
        if (from == null || to == null)
        {
            closeStreams(from, to);
            return;
        }
        try
        {
            // An exception from the copy propagates to the caller, but only after the finally
            // block has closed both streams.
            IOUtils.copy(from, to);
        }
        finally
        {
            closeStreams(from, to);
        }
    }

}
