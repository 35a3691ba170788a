/*
 * Lets Retrofit serialize request bodies and deserialize response bodies with Jackson. For each
 * declared Java type it asks the shared ObjectMapper for a type-specific writer or reader and
 * wraps it in the matching converter class, so every converter built by one factory shares that
 * mapper's configuration.
 */
package app.net.jsonconverter;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public final class JacksonConverterFactory extends Converter.Factory {

	private final ObjectMapper mapper;

	public static JacksonConverterFactory createDefault() {
		return create(new ObjectMapper());
	}

	/**
	 * Rejects a null mapper at once, so a missing mapper fails here rather than at the first
	 * request.
	 */
	public static JacksonConverterFactory create(ObjectMapper mapper) {
		if (mapper == null) {
			throw new NullPointerException("mapper == null");
		}
		return new JacksonConverterFactory(mapper);
	}

	private JacksonConverterFactory(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type,
	                                       Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Any declared type, including generic ones such as a List of some class, becomes a
		// JavaType. The annotations are not consulted and a converter is always returned, so this
		// factory claims every body type.
		JavaType javaType = mapper.getTypeFactory().constructType(type);
		ObjectWriter writer = mapper.writerFor(javaType);
		return new JacksonRequestBodyConverter<>(writer);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
	                                        Retrofit retrofit) {
		JavaType javaType = mapper.getTypeFactory().constructType(type);
		ObjectReader reader = mapper.readerFor(javaType);
		return new JacksonResponseBodyConverter<>(reader);
	}
}
