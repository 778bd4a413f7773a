/*
 * Sets a GradientDrawable background with a fill and a 1-pixel stroke, text in the stroke colour
 * at 13sp, and vertically centred gravity; the caller supplies the message.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A message under an input field, in red on a pale red box with a red border.
 */
public class BorderedTextView extends TextView {
    public BorderedTextView(Context context) {
        super(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(0xfffdecec);
        border.setStroke(1, 0xfffa5a59);
        CompatibilityManager.viewSetBackground(this, border);
        setTextColor(0xfffa5a59);
        setTextSize(13);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
