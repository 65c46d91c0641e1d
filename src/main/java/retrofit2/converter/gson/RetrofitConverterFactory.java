/*
 * Gives Retrofit its body converters. A response declared as String is read whole as text, and one
 * declared as InputStream is handed back as the body's byte stream. Every other response type is
 * parsed from JSON with the Gson adapter for that type. Request bodies of any type are serialised
 * with Gson into an in-memory buffer and sent as UTF-8 JSON.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory used by RetrofitHelper: String and InputStream response bodies are handed back
 * raw, any other type is read from JSON with Gson; request bodies are written as JSON with Gson.
 */
public final class RetrofitConverterFactory extends Converter.Factory {

  private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  public static RetrofitConverterFactory create(Gson gson) {
    return new RetrofitConverterFactory(gson);
  }

  private final Gson gson;

  private RetrofitConverterFactory(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
    // The test is on the exact declared type; any other type, Object included, falls through to
    // the Gson branch.
    if (String.class.equals(type)) {
      return new Converter<ResponseBody, String>() {
        @Override
        public String convert(ResponseBody value) throws IOException {
          return value.string();
        }
      };
    } else if (InputStream.class.equals(type)) {
      return new Converter<ResponseBody, InputStream>() {
        @Override
        public InputStream convert(ResponseBody value) throws IOException {
          // Left open: the caller closes the stream.
          return value.byteStream();
        }
      };
    }
    // The adapter is looked up once, when the converter is created, and captured so each
    // conversion reuses it.
    final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new Converter<ResponseBody, Object>() {
      @Override
      public Object convert(ResponseBody value) throws IOException {
        try {
          return adapter.read(gson.newJsonReader(value.charStream()));
        } finally {
          // The body is closed even when parsing throws, so the response's resources are released
          // on failure too.
          value.close();
        }
      }
    };
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // The unchecked cast lets write() take the value as a plain Object.
    final TypeAdapter<Object> adapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(type));
    return new Converter<Object, RequestBody>() {
      @Override
      public RequestBody convert(Object value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JSON writer flushes the OutputStreamWriter into the buffer; reading the
        // buffer before this could miss characters still held in the writer.
        jsonWriter.close();
        // MEDIA_TYPE declares UTF-8, the same charset the writer encoded with.
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
      }
    };
  }
}
