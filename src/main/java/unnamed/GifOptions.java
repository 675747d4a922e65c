/*
 * Declares two GIF options under fixed keys: a decode format defaulting to DEFAULT, and an
 * animation-disable flag defaulting to false.
 */
package unnamed;

import com.bumptech.glide.load.DecodeFormat;

public final class GifOptions {

  public static final Option<DecodeFormat> DECODE_FORMAT = Option.ofValue("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
  public static final Option<Boolean> DISABLE_ANIMATION = Option.ofValue("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", false);
}
