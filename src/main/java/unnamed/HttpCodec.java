/*
 * Contract for encoding one HTTP exchange over a connection. It covers writing the request and
 * opening its body sink, finishing the request, reading the response headers and body, cancelling,
 * and attaching the connection and stream allocation.
 */
package unnamed;

import com.squareup.okhttp.Connection;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.StreamAllocation;
import java.io.IOException;

import okio.Sink;

public interface HttpCodec {

    Sink createRequestBody(Request request , long l);

    ResponseBody openResponseBody(Response response);

    Response.Builder readResponseHeaders()
            throws IOException;

    void cancel();

    void finishRequest();

    void setConnection(Connection connection);

    void setStreamAllocation(StreamAllocation streamAllocation);

    void writeRequest(Request request)
            throws IOException;
}
