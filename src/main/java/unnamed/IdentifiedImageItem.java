/*
 * Icon entry built from a Drawable or a Bitmap plus text, also carrying a numeric media id.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Icon entry item
 */
public class IdentifiedImageItem extends IconEntry 
{
  /**
   * Set from the id argument of either constructor.
   */
  public long mediaId;

  public IdentifiedImageItem(final Drawable icon, final String text, final long id) 
  {
      super(icon, text);
      this.mediaId = id;
  }
  
  public IdentifiedImageItem(final Bitmap icon, final String text, final long id) 
  {
      super(icon, text);
      this.mediaId = id;
  }
}
