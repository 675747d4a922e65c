package unnamed;

import java.io.IOException;

import okio.Sink;

/**
 * Writes one HTTP request and reads its response over a connection.
 */
public interface HttpCodec {

    Sink createRequestBody(st request , long l);

    ResponseBody openResponseBody(ut response);

    ut.b readResponseHeaders()
            throws IOException;

    void cancel();

    void finishRequest();

    void setConnection(Connection connection);

    void setStreamAllocation(StreamAllocator streamAllocation);

    void writeRequest(st request)
            throws IOException;
}
