/*
 * Sets a view's tooltip through the framework on API 26 and later, and through
 * TooltipCompatHandler on older releases.
 */
package unnamed;

import android.os.Build;
import android.view.View;

public class TooltipCompat {
    public static void setTooltip(View view, CharSequence tooltipText) {
        if (Build.VERSION.SDK_INT >= 26) {
            view.setTooltipText(tooltipText);
        } else {
            TooltipCompatHandler.setTooltip(view, tooltipText);
        }
    }
}
