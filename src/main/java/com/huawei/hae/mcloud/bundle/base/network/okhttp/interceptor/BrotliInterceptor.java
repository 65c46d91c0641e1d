/*
 * Compresses outgoing request bodies with Brotli and expands Brotli response bodies, but only
 * while the Brotli native library reports support. A request opts in with the header
 * Lark-Encoding: br. intercept copies the request and lets larkEncode either swap in a compressing
 * body or drop that header, then proceeds. The reply goes through larkDecode only when it says
 * Content-Encoding: br and has a body.
 */
package com.huawei.hae.mcloud.bundle.base.network.okhttp.interceptor;

import com.huawei.hae.mcloud.bundle.base.util.StringUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.BufferedSink;
import okio.Okio;

import org.meteogroup.jbrotli.io.BrotliInputStream;
import org.meteogroup.jbrotli.io.BrotliOutputStream;
import org.meteogroup.jbrotli.libloader.BrotliLibraryLoader;

public class BrotliInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        larkEncode(builder, request);
        Response response = chain.proceed(builder.build());

        return needLarkDecode(response) ? larkDecode(response) : response;
    }

    /**
     * When Brotli is unavailable or not requested, the Lark-Encoding header is removed from the
     * outgoing request. When it is used, the method stays the same and only the body is replaced,
     * and the server is asked to answer with br.
     */
    private void larkEncode(Request.Builder builder, Request request) {
        if (needLarkEncode(request)) {
            builder.header("Accept-Encoding", "br");
            builder.method(request.method(),  encode(request.body()));
        } else {
            builder.removeHeader("Lark-Encoding");
        }
    }

    /**
     * enable brotli and header Lark-Encoding : br
     *
     * @param request
     * @return true : use brotli to encode.
     */
    private boolean needLarkEncode(Request request) {
        return BrotliLibraryLoader.isSupportBrotli
                && "br".equalsIgnoreCase(request.header("Lark-Encoding"));
    }

    private boolean needLarkDecode(Response response) {
        return BrotliLibraryLoader.isSupportBrotli
                && "br".equalsIgnoreCase(response.header("Content-Encoding"))
                && response.body() != null;
    }

    /**
     * Wraps the original body so its bytes are compressed as they are written. contentLength is
     * not overridden, so the wrapped body reports an unknown length.
     */
    private RequestBody encode(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                BrotliOutputStream brotliStream = new BrotliOutputStream(sink.outputStream());
                BufferedSink brotliSink = Okio.buffer(Okio.sink(brotliStream));

                body.writeTo(brotliSink);

                // The buffered sink is flushed first so every byte the original body wrote reaches
                // the Brotli stream. finish then writes the end of the compressed stream before
                // the sink is closed.
                brotliSink.flush();

                brotliStream.finish();

                brotliSink.close();
            }
        };
    }

    private Response larkDecode(Response response) {
        // The rebuilt response must no longer advertise br, nor the compressed length, because
        // its body is the expanded stream (its length is unknown, -1).
        Headers headers = response.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();

        // A missing or empty Content-Type gives a null media type instead of a parse attempt.
        String contentTypeValue = headers.get("Content-Type");
        MediaType contentType = StringUtils.isNotEmpty(contentTypeValue)
                    ? MediaType.parse(contentTypeValue) : null;

        long contentLength = HttpHeaders.contentLength(headers);

        // Decompression is lazy: bytes are expanded only as the caller reads from the original
        // response stream.
        return response.newBuilder().headers(headers).body(ResponseBody.create(contentType,
                contentLength, Okio.buffer(Okio.source(new BrotliInputStream(response.body().byteStream()))))).build();
    }
}
