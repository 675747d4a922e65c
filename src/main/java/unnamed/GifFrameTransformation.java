/*
 * Adapts a Bitmap transformation so Glide can apply it to animated GIF drawables. The first frame
 * is wrapped in a pooled BitmapResource and run through the wrapped transformation. The result is
 * stored on the drawable as its frame transformation, and the same GIF resource is returned.
 * Equality, hash code and disk cache key all come from the wrapped transformation, so instances
 * wrapping equal transformations share cache entries.
 */
package unnamed;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;
import android.content.Context;
import android.graphics.Bitmap;

import java.security.MessageDigest;
import com.bumptech.glide.Glide;

public class GifFrameTransformation implements Transformation<GifDrawable> {
    public final Transformation<Bitmap> bitmapTransformation;

    public GifFrameTransformation(Transformation<Bitmap> transformation) {
        Preconditions.checkNotNull(transformation);
        this.bitmapTransformation = transformation;
    }

    @Override
    public Resource<GifDrawable> transform(Context context, Resource<GifDrawable> loadData, int outWidth, int outHeight) {
        GifDrawable drawable = loadData.get();
        Resource<Bitmap> bitmapResource = new BitmapResource(drawable.getFirstFrame(), Glide.get(context).getBitmapPool());
        Resource<Bitmap> transformed = this.bitmapTransformation.transform(context, bitmapResource, outWidth, outHeight);
        // A new resource means the wrapper around the first frame is no longer needed and goes
        // back to the pool; when the input comes back unchanged it is still in use and must not be
        // recycled.
        if (!bitmapResource.equals(transformed)) {
            bitmapResource.recycle();
        }
        drawable.setFrameTransformation(this.bitmapTransformation, transformed.get());
        return loadData;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GifFrameTransformation) {
            return this.bitmapTransformation.equals(((GifFrameTransformation) o).bitmapTransformation);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.bitmapTransformation.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        this.bitmapTransformation.updateDiskCacheKey(messageDigest);
    }
}
