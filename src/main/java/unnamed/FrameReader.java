package unnamed;

import com.squareup.okhttp.internal.framed.ErrorCode;
import com.squareup.okhttp.internal.framed.Header;
import com.squareup.okhttp.internal.framed.HeadersMode;
import com.squareup.okhttp.internal.framed.Settings;
import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okio.BufferedSource;
import okio.ByteString;

/**
 * Reads frames from a connection and hands each one to a Handler2 callback. It is closed once
 * reading stops.
 */
public interface FrameReader extends Closeable {
	void ackSettings2();

	/**
	 * One callback per frame type; each call carries the decoded fields of a single frame.
	 */
	public interface Handler2 {
		/** HTTP header data. */
		void headers(boolean inFinished, boolean outFinished, int streamId,
								int associatedStreamId, List<Header> headerBlock, HeadersMode headersMode);

		/** Bulk data. */
		void data(boolean inFinished, int streamId, BufferedSource source, int length);

		/** A stream promised by the peer. */
		void pushPromise(int streamId, int promisedStreamId, List<Header> requestHeaders);

		/** A ping, or the acknowledgement of one. */
		void ping(boolean ack, int payload1, int payload2);

		/** The peer is shutting down the connection. */
		void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

		/** The peer reset a stream. */
		void rstStream(int streamId, ErrorCode errorCode);

		/** Flow-control window increment. */
		void windowUpdate(int streamId, long windowSizeIncrement);

		/** Advisory stream priority information. */
		void priority(int streamId, int streamDependency, int weight, boolean exclusive);

		/** Settings sent by the peer. */
		void settings(boolean ackSettings2, Settings settings);

		void ackSettings();
	}

	/** Reads the next frame and passes it to {@code handler}. */
	boolean readFrame(Handler2 handler) throws IOException;
}
