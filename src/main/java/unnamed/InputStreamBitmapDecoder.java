package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamBitmapDecoder implements ModelLoader<InputStream, Bitmap> {

  public final ImageDecoderBitmapDecoder decoder = new ImageDecoderBitmapDecoder();

  @Override
  public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
    // The whole stream becomes a ByteBuffer first, because the ImageDecoder source here is built
    // from a buffer.
    ImageDecoder.Source s = ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
    return decoder.decode(s, width, height, options);
  }

  @Override
  public boolean handles(InputStream source, Options options) {
    // Every stream is accepted; unsupported data fails later inside decode.
    return true;
  }
}
