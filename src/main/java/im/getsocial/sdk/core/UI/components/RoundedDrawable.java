/*
 * Builds a solid-colour shape whose corner radii depend on which edge, if any, should be rounded.
 */
package im.getsocial.sdk.core.UI.components;

import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle whose corners are rounded: all four, only the top or bottom two, or none.
 */
public class RoundedDrawable extends GradientDrawable {
    public enum ROUND_TYPE {
        ROUNDED, TOP, BOTTOM, NONE
    }

    public RoundedDrawable(int color, int radius) {
        this(color, radius, ROUND_TYPE.ROUNDED);
    }

    public RoundedDrawable(int color, int radius, ROUND_TYPE roundType) {
        setColor(color);
        // Both TOP and ROUNDED round the top corners, and both BOTTOM and ROUNDED round the bottom
        // ones. NONE leaves every radius 0.
        float top = roundType == ROUND_TYPE.ROUNDED || roundType == ROUND_TYPE.TOP ? radius : 0;
        float bottom = roundType == ROUND_TYPE.ROUNDED || roundType == ROUND_TYPE.BOTTOM ? radius : 0;
        // The eight values are x and y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. TOP with radius 3 gives {3,3,3,3,0,0,0,0}.
        setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
    }
}
