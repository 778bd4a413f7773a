/*
 * Styles a button with a green rounded background that turns to a darker green while pressed. The
 * corner radius comes from the configuration's scaling.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A button on a rounded background, a darker shade while pressed.
 */
public class RoundedButton extends Button {
    public enum BUTTON_STYLE {
        BUTTON_CALL_TO_ACTION
    }

    public RoundedButton(Context context, BUTTON_STYLE style) {
        super(context);
        // A radius of 3 is scaled by the configuration, so the corners match the screen density.
        int radius = GetSocial.getConfiguration().scaleHardcodedValue(3);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The pressed state must come before
        // the empty state, which matches anything.
        background.addState(new int[]{android.R.attr.state_pressed}, new RoundedDrawable(0xff2e7d32, radius));
        background.addState(new int[]{}, new RoundedDrawable(0xff43a047, radius));
        CompatibilityManager.viewSetBackground(this, background);
        // Keeps the label as written instead of in capitals.
        setAllCaps(false);
    }
}
