package unnamed;

import android.graphics.Bitmap;

/**
 * Decodes the next frame of an {@link ImageData} into a
 * {@link Bitmap} resource.
 */
public final class BitmapDecoder implements ModelLoader<ImageData, Bitmap> {

  public final BitmapPool bitmapPool;

  public BitmapDecoder(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public boolean handles(ImageData source, Options options) {
    // Accepts every source; nothing is checked before decode.
    return true;
  }

  @Override
  public Resource<Bitmap> decode(ImageData source, int width, int height,
                                      Options options) {
    Bitmap result = source.getNextFrame();
    // Whatever frame the source yields next is wrapped together with bitmapPool.
    return BitmapResources.obtain(result, bitmapPool);
  }
}
