/*
 * Decodes an InputStream into a Bitmap resource. The stream is copied into a ByteBuffer and
 * wrapped as an ImageDecoder source, and decoding is passed to BitmapImageDecoderResourceDecoder.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;
import com.bumptech.glide.util.ByteBufferUtil;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

  public final BitmapImageDecoderResourceDecoder decoder = new BitmapImageDecoderResourceDecoder();

  @Override
  public Resource<Bitmap> decode(InputStream source, int width, int height, Options options) throws IOException {
    // The whole stream is read into memory before decoding starts.
    ImageDecoder.Source s = ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
    return decoder.decode(s, width, height, options);
  }

  @Override
  public boolean handles(InputStream source, Options options) {
    // No format check is made here; every stream is accepted.
    return true;
  }
}
