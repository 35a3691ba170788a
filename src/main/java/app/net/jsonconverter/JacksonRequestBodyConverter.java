package app.net.jsonconverter;

import e.c.a.c.ObjectWriter;

import h.MediaType;
import h.RequestBody;

import j.Converter;

import java.io.IOException;

/**
 * Serializes a value to JSON bytes and wraps them as a request body.
 */
final class JacksonRequestBodyConverter<T> implements Converter<T, RequestBody> {

	/**
	 * Built once and shared by every request body; the charset declared here matches the UTF-8
	 * bytes the writer produces.
	 */
	private static final MediaType MEDIA_TYPE = MediaType.c("application/json; charset=UTF-8");
	private final ObjectWriter writer;

	JacksonRequestBodyConverter(ObjectWriter writer) {
		this.writer = writer;
	}

	@Override
	public RequestBody convert(T value) throws IOException {
		byte[] bytes = writer.writeValueAsBytes(value);
		return RequestBody.create(MEDIA_TYPE, bytes);
	}
}
