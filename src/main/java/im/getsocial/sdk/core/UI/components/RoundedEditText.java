/*
 * Styles a text field for a stack of fields. The field's place in the stack picks which corners of
 * its white background are rounded, and the text and hint are given fixed greys and a size of 16.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A white input field in a stack of fields: position 0 is the top one (top corners rounded), 1 the
 * bottom one (bottom corners rounded) and 2 one in between (square).
 */
public class RoundedEditText extends CustomEditText {
    public RoundedEditText(Context context, int position) {
        super(context);
        // Any position other than 0 or 1, not just 2, gives square corners.
        RoundedDrawable.ROUND_TYPE roundType = position == 0 ? RoundedDrawable.ROUND_TYPE.TOP : position == 1 ? RoundedDrawable.ROUND_TYPE.BOTTOM : RoundedDrawable.ROUND_TYPE.NONE;
        CompatibilityManager.viewSetBackground(this, new RoundedDrawable(0xffffffff, GetSocial.getConfiguration().scaleHardcodedValue(3), roundType));
        setTextColor(0xff333333);
        setHintTextColor(0xff999999);
        // The text size is taken in scaled pixels.
        setTextSize(16);
    }

    /**
     * Sizes each drawable to its intrinsic bounds. Pass null for a side that should show nothing.
     */
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
