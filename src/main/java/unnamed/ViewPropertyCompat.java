/*
 * Sets the alpha and horizontal translation of a View and reads its x position, going either
 * through the nineoldandroids proxy or through the platform View calls.
 */
package unnamed;

import com.nineoldandroids.view.animation.AnimatorProxy;
import android.view.View;

public final class ViewPropertyCompat {

  /**
   * Every method goes through AnimatorProxy when NEEDS_PROXY is set, and otherwise calls the View
   * methods directly.
   */
  public static void setAlpha(View view, float value) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setAlpha(value);
    } else {
      LegacyViewProperty.setAlpha(view, value);
    }
  }

  public static void setTranslationX(View view, float value) {
    if (AnimatorProxy.NEEDS_PROXY) {
      AnimatorProxy.wrap(view).setTranslationX(value);
    } else {
      LegacyViewProperty.setTranslationX(view, value);
    }
  }

  public static float getX(View view) {
    return AnimatorProxy.NEEDS_PROXY ? (AnimatorProxy.wrap(view).getX()) : LegacyViewProperty.getX(view);
  }

  /**
   * Plain View calls, reached only when the proxy is not needed; these View methods exist from
   * Android API level 11.
   */
  public static final class LegacyViewProperty {
    public static void setAlpha(View view, float value) {
      view.setAlpha(value);
    }

    public static void setTranslationX(View view, float value) {
      view.setTranslationX(value);
    }

    public static float getX(View view) {
      return view.getX();
    }
  }
}
