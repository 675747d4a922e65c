/*
 * Reads a bitmap and its header metadata from either a ParcelFileDescriptor or an InputStream
 * behind one interface, so callers can decode and query orientation or type in any order. Both
 * implementations rewind their source before each read, so repeated calls all start from the
 * beginning of the data. Header queries go through ImageHeaderParserUtils with the given parser
 * list and array pool, and callers call close when finished.
 */
package unnamed;

import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.Preconditions;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * An interface that abstracts away reading image data and metadata from different sources.
 */
public interface ImageReader {
  /**
   * The options go straight to BitmapFactory, so inJustDecodeBounds returns a null bitmap and
   * fills in only the bounds.
   */
  Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

  int getImageOrientation() throws IOException;

  ImageHeaderParser.ImageType getImageType() throws IOException;

  void close();

  /**
   * Rewinds the descriptor itself instead of buffering a copy, so close has nothing to release.
   */
  final class FileDescriptorImageReader implements ImageReader {

    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final ParcelFileDescriptorRewinder rewinder;

    public FileDescriptorImageReader(ParcelFileDescriptor fileDescriptor,
                                     List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
      // A null pool or parser list throws here, at construction, not on the first read.
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      rewinder = new ParcelFileDescriptorRewinder(fileDescriptor);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeFileDescriptor(rewinder.rewindAndGet().getFileDescriptor(), null,
          options);
    }

    @Override
    public int getImageOrientation() throws IOException {
      // Passes the rewinder rather than a stream, leaving the rewind before each parser to the
      // utils.
      return ImageHeaderParserUtils.getOrientation(parsers, rewinder, arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(parsers, rewinder, arrayPool);
    }

    @Override
    public void close() {
      // Do nothing.
    }
  }

  /**
   * Buffers the stream in an InputStreamRewinder that draws on arrayPool, so each call rewinds before
   * reading. close() releases that buffer.
   */
  final class StreamImageReader implements ImageReader {

    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final InputStreamRewinder bufferedStream;

    public StreamImageReader(InputStream is, List<ImageHeaderParser> parsers,
                             ArrayPool arrayPool) {
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      bufferedStream = new InputStreamRewinder(is, arrayPool);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
      return BitmapFactory.decodeStream(bufferedStream.rewindAndGet(), null, options);
    }

    @Override
    public int getImageOrientation() throws IOException {
      // Each query rewinds first, so getImageType after decodeBitmap still reads from the header.
      return ImageHeaderParserUtils.getOrientation(parsers, bufferedStream.rewindAndGet(), arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageHeaderParserUtils.getType(parsers, bufferedStream.rewindAndGet(), arrayPool);
    }

    @Override
    public void close() {
      // Call this only after the last read, since later reads would use the released buffer.
      bufferedStream.cleanup();
    }
  }
}
