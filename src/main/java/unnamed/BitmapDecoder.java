/*
 * Adapts a GIF decoder as a Glide resource decoder: each decode call moves the decoder forward one
 * frame and wraps that frame in a Bitmap resource tied to bitmapPool.
 */
package unnamed;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import android.graphics.Bitmap;

/**
 * Decodes the next frame of an {@link GifDecoder} into a
 * {@link Bitmap} resource.
 */
public final class BitmapDecoder implements ResourceDecoder<GifDecoder, Bitmap> {

  public final BitmapPool bitmapPool;

  public BitmapDecoder(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public boolean handles(GifDecoder source, Options options) {
    // Accepts every source whatever the options, so any GifDecoder offered to this decoder gets
    // decoded.
    return true;
  }

  @Override
  public Resource<Bitmap> decode(GifDecoder source, int width, int height,
                                      Options options) {
    // The frame comes from the decoder's current position, so each call yields a different frame;
    // width, height and options are ignored.
    Bitmap result = source.getNextFrame();
    return BitmapResource.obtain(result, bitmapPool);
  }
}
