/*
 * Lists the attribute ids of the VerticalSeekbar styleable; each index constant below gives an
 * attribute's position in that array, so a TypedArray read looks up max at index 2, for example.
 */
package com.minelix.ch;

public final class R$styleable {
    /**
     * The index constants point into this order, so reordering the array without updating them
     * breaks every lookup.
     */
    public static final int[] VerticalSeekbar= {16843039, 16843040, 16843062, 16843063, 16843064, 16843068, 16843071, 16843072, 16843074, 16843075};
    public static final int VerticalSeekbar_android_max = 2;
    public static final int VerticalSeekbar_android_maxHeight = 1;
    public static final int VerticalSeekbar_android_maxWidth = 0;
    public static final int VerticalSeekbar_android_minHeight = 7;
    public static final int VerticalSeekbar_android_minWidth = 6;
    public static final int VerticalSeekbar_android_progress = 3;
    public static final int VerticalSeekbar_android_progressDrawable = 5;
    public static final int VerticalSeekbar_android_secondaryProgress = 4;
    public static final int VerticalSeekbar_android_thumb = 8;
    public static final int VerticalSeekbar_android_thumbOffset = 9;
}
