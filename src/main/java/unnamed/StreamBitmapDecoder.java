/*
 * Glide decoder that turns an InputStream into a Bitmap through a Downsampler. The source is
 * wrapped in a pooled RecyclableBufferedInputStream unless it already is one, then in an
 * ExceptionPassthroughInputStream that stores read errors, then in a LimitedInputStream that goes
 * to the decoder. A callback lets the Downsampler fix the mark limit after the bounds are read.
 * Once decoding ends, the same callback turns a stored read error into a thrown exception.
 * Wrappers created here are released in a finally block even when decoding fails.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public class StreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

  public final Downsampler downsampler;
  public final ArrayPool byteArrayPool;

  public StreamBitmapDecoder(Downsampler downsampler, ArrayPool byteArrayPool) {
    this.downsampler = downsampler;
    this.byteArrayPool = byteArrayPool;
  }

  @Override
  public boolean handles(InputStream source, Options options) {

    // Whether a stream can be decoded is left entirely to the Downsampler.
    return downsampler.handles(source);
  }

  @Override
  public Resource<Bitmap> decode(InputStream source, int width, int height,
      Options options) throws IOException {
    final RecyclableBufferedInputStream bufferedStream;
    final boolean ownsBufferedStream;
    if (source instanceof RecyclableBufferedInputStream) {
      // An already wrapped stream is reused and not released here.
      ownsBufferedStream = false;
      bufferedStream = (RecyclableBufferedInputStream) source;
    } else {
      // Created here, so it is released here; its buffer comes from byteArrayPool.
      ownsBufferedStream = true;
      bufferedStream = new RecyclableBufferedInputStream(source, byteArrayPool);
    }

    // Use to retrieve exceptions thrown while reading.
    final ExceptionPassthroughInputStream exceptionHolder = ExceptionPassthroughInputStream.obtain(bufferedStream);
    final LimitedInputStream limitedStream = new LimitedInputStream(exceptionHolder);
    final ExceptionCheckingCallback callback =
        new ExceptionCheckingCallback(bufferedStream, exceptionHolder);
    try {
      return downsampler.decode(limitedStream, width, height, options, callback);
    } finally {
      exceptionHolder.release();
      if (ownsBufferedStream) {
        bufferedStream.release();
      }
    }
  }

  public static class ExceptionCheckingCallback implements Downsampler.DecodeCallbacks {
    public final RecyclableBufferedInputStream stream;
    public final ExceptionPassthroughInputStream exceptionHolder;

    public ExceptionCheckingCallback(RecyclableBufferedInputStream stream, ExceptionPassthroughInputStream exceptionHolder) {
      this.stream = stream;
      this.exceptionHolder = exceptionHolder;
    }

    @Override
    public void onObtainBounds() {
      stream.fixMarkLimit();
    }

    @Override
    public void onDecodeComplete(BitmapPool bitmapPool, Bitmap downsampled) {
      // If any read failed, the bitmap is not returned: it goes back to the pool for reuse and the
      // stored IOException is thrown instead.
      IOException e = exceptionHolder.getException();
      if (e != null) {
        if (downsampled != null) {
          bitmapPool.put(downsampled);
        }
        // The callback declares no checked exception, so the read error is rethrown unchecked.
        throw ExceptionCheckingCallback.<RuntimeException>sneakyThrow(e);
      }
    }

    /**
     * Generic casts are erased, so the cast to T does nothing at run time and the checked
     * exception leaves unchanged; the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
