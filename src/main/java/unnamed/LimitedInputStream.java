/*
 * Input stream wrapper that caps reads and skips at the readlimit passed to the most recent mark.
 * Integer.MIN_VALUE in limit means no cap, and reset restores that state. Each read or skip
 * shrinks the remaining limit by the bytes actually moved. For example, mark(5) followed by
 * read(buf, 0, 10) asks the wrapped stream for at most 5 bytes; if all 5 arrive, the limit becomes
 * 0 and later reads return -1.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    /**
     * Remaining byte budget since mark; Integer.MIN_VALUE disables the cap.
     */
    public int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream in) {
        super(in);
    }

    public final long clampToLimit(long val) {
        long min;
        // An exhausted budget returns -1, which read treats as end of stream and skip turns into 0
        // bytes skipped.
        if (this.limit == 0) {
            return -1;
        }
        if (this.limit == Integer.MIN_VALUE || val <= ((long) this.limit)) {
            min = val;
        } else {
            min = Math.min(val, (long) this.limit);
        }
        return min;
    }

    public final void consume(long consumed) {
        if (this.limit != Integer.MIN_VALUE && consumed != -1) {
            // An end-of-stream result of -1 is not subtracted, so hitting the real end leaves the
            // budget as it was.
            this.limit = (int) (((long) this.limit) - consumed);
        }
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        return this.limit == Integer.MIN_VALUE ? super.available() : Math.min(this.limit, super.available());
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        // Marking starts a fresh budget equal to readlimit.
        this.limit = readlimit;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        int result;
        if (clampToLimit(1) == -1) {
            result = -1;
        } else {
            result = super.read();
            consume(1);
        }
        return result;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() throws IOException {
        super.reset();
        // After reset the cap is lifted until the next mark.
        this.limit = Integer.MIN_VALUE;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long byteCount) throws IOException {
        long skip;
        byteCount = clampToLimit(byteCount);
        if (byteCount == -1) {
            skip = 0;
        } else {
            skip = super.skip(byteCount);
            consume(skip);
        }
        return skip;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result;
        byteCount = (int) clampToLimit((long) byteCount);
        if (byteCount == -1) {
            result = -1;
        } else {
            result = super.read(buffer, byteOffset, byteCount);
            consume((long) result);
        }
        return result;
    }
}
