package unnamed;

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
  Bitmap decodeBitmap(BitmapFactory.Options options);

  int getImageOrientation() throws IOException;

  ImageHeaderParser.ImageType getImageType() throws IOException;

  void close();

  /**
   * Reads through a ParcelFileDescriptorRewinder, so every decode or header query starts from the
   * beginning of the data.
   */
  final class FileDescriptorImageReader implements ImageReader {

    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final ParcelFileDescriptorRewinder rewinder;

    public FileDescriptorImageReader(ParcelFileDescriptor fileDescriptor,
                                     List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
      // A null pool or parser list fails here rather than at the first read.
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      rewinder = new ParcelFileDescriptorRewinder(fileDescriptor);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
      return BitmapFactory.decodeFileDescriptor(rewinder.rewindAndGet().getFileDescriptor(), null,
          options);
    }

    @Override
    public int getImageOrientation() throws IOException {
      // Hands the rewinder itself to the header parsers, unlike decodeBitmap, which rewinds and
      // takes the descriptor.
      return ImageTypeUtils.getOrientation(parsers, rewinder, arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageTypeUtils.getType(parsers, rewinder, arrayPool);
    }

    /**
     * The descriptor is left open; it stays with the caller that passed it in.
     */
    @Override
    public void close() {
      // Do nothing.
    }
  }

  /**
   * Buffers the stream in a StreamRewinder that draws on arrayPool, so each call rewinds before
   * reading. close() releases that buffer.
   */
  final class StreamImageReader implements ImageReader {

    public final ArrayPool arrayPool;
    public final List<ImageHeaderParser> parsers;
    public final StreamRewinder bufferedStream;

    public StreamImageReader(InputStream is, List<ImageHeaderParser> parsers,
                             ArrayPool arrayPool) {
      this.arrayPool = Preconditions.checkNotNull(arrayPool);
      this.parsers = Preconditions.checkNotNull(parsers);
      bufferedStream = new StreamRewinder(is, arrayPool);
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options options) {
      return BitmapFactory.decodeStream(bufferedStream.rewindAndGet(), null, options);
    }

    @Override
    public int getImageOrientation() throws IOException {
      return ImageTypeUtils.getOrientation(parsers, bufferedStream.rewindAndGet(), arrayPool);
    }

    @Override
    public ImageHeaderParser.ImageType getImageType() throws IOException {
      return ImageTypeUtils.getType(parsers, bufferedStream.rewindAndGet(), arrayPool);
    }

    @Override
    public void close() {
      bufferedStream.release();
    }
  }
}
