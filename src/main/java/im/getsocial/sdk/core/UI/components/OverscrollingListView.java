/*
 * Makes a list that always allows scrolling past its ends and shows the given drawables in the
 * space that opens above and below.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

/**
 * A list that can be pulled past its ends, showing the given drawables (or nothing, for null)
 * above its first and below its last row.
 */
public class OverscrollingListView extends ListView {
    public OverscrollingListView(Context context, Drawable overscrollHeader, Drawable overscrollFooter) {
        super(context);
        // ALWAYS lets the list overscroll even when its rows all fit on screen.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
        setOverscrollHeader(overscrollHeader);
        setOverscrollFooter(overscrollFooter);
    }
}
