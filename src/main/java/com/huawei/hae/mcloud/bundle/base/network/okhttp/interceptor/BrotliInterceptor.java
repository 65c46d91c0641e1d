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

import org.evveza.jbrotli.io.BrotliInputStream;
import org.evveza.jbrotli.io.BrotliOutputStream;
import org.evveza.jbrotli.libloader.BrotliLibraryLoader;

/**
 * Compresses request bodies with Brotli when the caller sets "Lark-Encoding: br" and the native
 * Brotli library is available, and expands responses whose Content-Encoding is br.
 */
public class BrotliInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Request request = chain.a();
        Request.Builder builder = request.f();
        larkEncode(builder, request);
        Response response = chain.a(builder.c());

        // The response is replaced only when needLarkDecode passes; otherwise the server's
        // response is returned unchanged.
        return needLarkDecode(response) ? larkDecode(response) : response;
    }

    private void larkEncode(Request.Builder builder, Request request) {
        if (needLarkEncode(request)) {
            builder.a("Accept-Encoding", "br");
            builder.a(request.b(),  encode(request.d()));
        } else {
            builder.b("Lark-Encoding");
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
                && "br".equalsIgnoreCase(request.a("Lark-Encoding"));
    }

    private boolean needLarkDecode(Response response) {
        return BrotliLibraryLoader.isSupportBrotli
                && "br".equalsIgnoreCase(response.b("Content-Encoding"))
                && response.h() != null;
    }

    private RequestBody encode(final RequestBody body) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {

                BrotliOutputStream brotliStream = new BrotliOutputStream(sink.c());
                BufferedSink brotliSink = Okio.a(Okio.a(brotliStream));

                body.writeTo(brotliSink);

                // Flushing must come before finish(), so bytes still buffered in brotliSink reach
                // the compressor before the final block is written.
                brotliSink.flush();

                brotliStream.finish();

                brotliSink.close();
            }
        };
    }

    private Response larkDecode(Response response) {
        // The rebuilt response must no longer advertise br, because its body is the expanded
        // stream.
        Headers headers = response.g().b().b("Content-Encoding").a();

        String contentTypeValue = headers.a("Content-Type");
        // An empty or missing Content-Type gives a null media type rather than a parse attempt.
        MediaType contentType = StringUtils.isNotEmpty(contentTypeValue)
                    ? MediaType.a(contentTypeValue) : null;

        long contentLength = HttpHeaders.a(headers);

        return response.i().a(headers).a(ResponseBody.create(contentType,
                contentLength, Okio.a(Okio.a(new BrotliInputStream(response.h().byteStream()))))).a();
    }
}
