/*
 * Serves a response body from headers that were already parsed and an open okio source. The
 * content type and length are read from the headers on every call, and source() returns the stored
 * stream itself.
 */
package unnamed;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.http.OkHeaders;
import okio.BufferedSource;

public final class SourceResponseBody extends ResponseBody {
  public final Headers headers;
  public final BufferedSource source;

  public SourceResponseBody(Headers headers, BufferedSource source) {
    this.headers = headers;
    this.source = source;
  }

  @Override public MediaType contentType() {
    String contentType = headers.get("Content-Type");
    // Null when there is no Content-Type header.
    return contentType != null ? MediaType.parse(contentType) : null;
  }

  @Override public long contentLength() {
    // Taken from the Content-Length header via OkHeaders.
    return OkHeaders.contentLength(headers);
  }

  @Override public BufferedSource source() {
    return source;
  }
}
