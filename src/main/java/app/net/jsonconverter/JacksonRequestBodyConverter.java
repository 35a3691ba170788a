/*
 * Turns one value into a JSON request body by writing it to a byte array with the prepared
 * ObjectWriter and tagging it with the UTF-8 JSON media type.
 */
package app.net.jsonconverter;

import com.fasterxml.jackson.databind.ObjectWriter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

import java.io.IOException;

final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {

	private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
	private final ObjectWriter writer;

	JacksonRequestBodyConverter(ObjectWriter writer) {
		this.writer = writer;
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		// Jackson writes JSON bytes as UTF-8 by default, which matches the charset declared in
		// MEDIA_TYPE.
		byte[] bytes = writer.writeValueAsBytes(value);
		return RequestBody.create(MEDIA_TYPE, bytes);
	}
}
