package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory which hands out response bodies as a raw {@link String} or {@link InputStream}
 * when those types are requested, and otherwise uses GSON to serialize instances of class T to
 * JSON and deserialize JSON to instances of class T.
 */
public final class W3MConverterFactory extends Converter.Factory {
  /** Create an instance using a default {@link Gson} instance for conversion. */
  public static W3MConverterFactory create() {
    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  public static W3MConverterFactory create(Gson gson) {
    return new W3MConverterFactory(gson);
  }

  private final Gson gson;

  private W3MConverterFactory(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    this.gson = gson;
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
	  
	      Converter<ResponseBody, ?> converter;
		   // String and InputStream results skip Gson, so the body is handed back raw instead of
		   // being parsed as JSON.
		   if (String.class.equals(type)) {
		        converter = new Converter<ResponseBody, String>() {
		          @Override
		          public String convert(ResponseBody value) throws IOException {
		            // string() reads the whole body into memory and closes it.
		            return value.string();
		          }
		        };
		      } else if (InputStream.class.equals(type)) {
		        converter = new Converter<ResponseBody, InputStream>() {
		          @Override
		          public InputStream convert(ResponseBody value) throws IOException {
		            // byteStream() leaves the body open, so the caller must close the returned
		            // stream to release the connection.
		            return value.byteStream();
		          }
		        };
		      }else {
		    		 TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
		    		    converter = new GsonResponseBodyConverter<>(gson, adapter);
		    		    }
		      
		      return converter;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Request bodies always go through Gson, even for String, so a String parameter is sent as a
    // quoted JSON string.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
