/*
 * Reads one HTTP response body as the target type, using the ObjectReader prepared for that type.
 */
package app.net.jsonconverter;

import com.fasterxml.jackson.databind.ObjectReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

final class JacksonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

	private final ObjectReader reader;

	JacksonResponseBodyConverter(ObjectReader reader) {
		this.reader = reader;
	}

	@Override
	public T convert(ResponseBody value) throws IOException {
		// The finally block closes the body even when parsing throws, releasing the underlying
		// connection.
		try {
			return reader.readValue(value.charStream());
		} finally {
			value.close();
		}
	}
}
