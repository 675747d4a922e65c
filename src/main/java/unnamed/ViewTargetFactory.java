/*
 * Picks a Glide view target for an ImageView from the requested resource class: exactly Bitmap
 * gets a bitmap target, any Drawable type gets a drawable target, and anything else is rejected.
 */
package unnamed;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A factory class that produces the correct {@link ViewTarget} for a given view
 * and resource class.
 */
public class ViewTargetFactory {

  @SuppressWarnings("unchecked")
  public <Z> ViewTarget<ImageView, Z> buildTarget(ImageView view,
                                                  Class<Z> clazz) {
    // Bitmap must match exactly, while Drawable uses isAssignableFrom, so subclasses such as
    // BitmapDrawable take the drawable branch.
    if (Bitmap.class.equals(clazz))  {
      return (ViewTarget<ImageView, Z>) new BitmapImageViewTarget(view);
    } else if (Drawable.class.isAssignableFrom(clazz)) {
      return (ViewTarget<ImageView, Z>) new ImageViewDrawableTarget(view);
    } else {
      throw new IllegalArgumentException("Unhandled class: " + clazz
          + ", try .as*(Class).transcode(ResourceTranscoder)");
    }
  }
}
