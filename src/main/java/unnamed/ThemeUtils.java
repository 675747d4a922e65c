/*
 * Theme-lookup helpers for tinting: read a color or a ColorStateList from a theme attribute,
 * derive a disabled color, and scale a color's alpha. State-set arrays name the view states used
 * when picking from a ColorStateList. getDisabledColor chains the other helpers: it reads the
 * attribute as a list first, and otherwise resolves the theme's disabledAlpha through a per-thread
 * TypedValue and passes it to modulateColorAlpha.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.graphics.ColorUtils;

public class ThemeUtils {

    /**
     * The negative attribute means "not enabled", so a ColorStateList lookup with this set matches
     * its disabled entry.
     */
    public static final int[] DISABLED_STATE_SET = new int[] {
            -android.R.attr.state_enabled
    };
    public static final int[] FOCUSED_STATE_SET = new int[] {
            android.R.attr.state_focused
    };
    public static final int[] PRESSED_STATE_SET = new int[] {
            android.R.attr.state_pressed
    };
    public static final int[] CHECKED_STATE_SET = new int[] {
            android.R.attr.state_checked
    };
    /**
     * An empty state set selects a list's entry for no active states.
     */
    public static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * One TypedValue per thread, reused across calls instead of allocating a new one each time.
     */
    public static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();
    /**
     * A single shared one-element array that the two lookups fill with the requested attribute
     * before each call.
     */
    public static final int[] TEMP_ARRAY = new int[1];

    /**
     * Returns 0 (fully transparent) when the theme does not define attr. The array is recycled in
     * finally, even when getColor throws.
     */
    public static int getThemeAttrColor(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, null, TEMP_ARRAY);
        try {
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public static ColorStateList getColorStateList(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        TintTypedArray typedArray = TintTypedArray.obtainStyledAttributes(context, null, TEMP_ARRAY);
        try {
            return typedArray.getColorStateList(0);
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * baseColor is a theme attribute id, not a color value, because it is resolved through the
     * theme both here and in modulateColorAlpha.
     */
    public static int getDisabledColor(Context context, int baseColor) {
        ColorStateList baseColorList = getColorStateList(context, baseColor);
        if (baseColorList != null && baseColorList.isStateful()) {
            // A stateful color list supplies its own disabled color
            return baseColorList.getColorForState(DISABLED_STATE_SET, baseColorList.getDefaultColor());
        } else {
            // The TypedValue is shared per thread, so its float has to be read before anything
            // else on this thread reuses it.
            TypedValue outValue = getTypedValue();
            context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, outValue, true);
            float disabledAlpha = outValue.getFloat();

            return modulateColorAlpha(context, baseColor, disabledAlpha);
        }
    }

    public static TypedValue getTypedValue() {
        TypedValue typedValue = TL_TYPED_VALUE.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            TL_TYPED_VALUE.set(typedValue);
        }
        return typedValue;
    }

    /**
     * Example: a resolved color with alpha 255 and alphaMod 0.5f gives Math.round(127.5f) = 128 as
     * the new alpha, with the RGB channels unchanged.
     */
    public static int modulateColorAlpha(Context context, int baseColor, float alphaMod) {
        int baseColorThemeAttr = getThemeAttrColor(context, baseColor);
        return ColorUtils.setAlphaComponent(baseColorThemeAttr,
                Math.round(Color.alpha(baseColorThemeAttr) * alphaMod));
    }

    /**
     * Checks only whether the context's theme sets the AppCompatTheme windowActionBar attribute;
     * the array is recycled in finally.
     */
    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray ta = context.obtainStyledAttributes(R.styleable.AppCompatTheme);
        try {
            if (!ta.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
                // The message is only built; nothing is thrown.
                String message = "View " + view.getClass() + " is an AppCompat widget that"
                        + " can only be used with a Theme.AppCompat theme (or descendant).";
            }
        } finally {
            ta.recycle();
        }
    }
}
