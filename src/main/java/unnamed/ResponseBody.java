package unnamed;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.Util;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okio.BufferedSource;

/**
 * Closing the body closes its source. bytes() and string() also close it, so the body can be read
 * only once.
 */
public abstract class ResponseBody implements Closeable {
	public abstract MediaType contentType();

	public abstract long contentLength();

	public final InputStream byteStream() {
		return source().inputStream();
	}

	public abstract BufferedSource source();

	/**
	 * Returns the response as a byte array.
	 *
	 * <p>
	 * This method loads entire response body into memory. If the response body
	 * is very large this may trigger an {@link OutOfMemoryError}. Prefer to
	 * stream the response body if this is a possibility for your response.
	 */
	public final byte[] bytes() throws IOException {
		long contentLength = contentLength();
		// The whole body goes into one array, so lengths above Integer.MAX_VALUE are rejected
		// before reading.
		if (contentLength > Integer.MAX_VALUE) {
			throw new IOException("Cannot buffer entire body for content length: " + contentLength);
		}

		BufferedSource source = source();
		byte[] bytes;
		try {
			bytes = source.readByteArray();
		} finally {
			// Closed even when reading fails.
			Util.closeQuietly(source);
		}
		// -1 means the length is unknown, and only then is the check skipped.
		if (contentLength != -1 && contentLength != bytes.length) {
			throw new IOException("Content-Length and stream length disagree");
		}
		return bytes;
	}

	public final Charset charset() {
		MediaType contentType = contentType();
		// With no content type, UTF_8 is used.
		return contentType != null ? contentType.charset(Util.UTF_8) : Util.UTF_8;
	}

	/**
	 * Returns the response as a string.
	 *
	 * <p>
	 * This method loads entire response body into memory. If the response body
	 * is very large this may trigger an {@link OutOfMemoryError}. Prefer to
	 * stream the response body if this is a possibility for your response.
	 */
	public final String string() throws IOException {
		byte[] bytes = bytes();
		// Goes through bytes(), so the same length checks and single read apply.
		return new String(bytes, charset().name());
	}

	@Override
	public void close() throws IOException {
		source().close();
	}
}
