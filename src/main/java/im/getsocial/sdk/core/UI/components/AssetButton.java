/*
 * Builds its background as a StateListDrawable from two configuration drawables and shifts its
 * text vertically at draw time. onDraw translates the canvas by the pressed or normal offset
 * around Button's own drawing. drawableStateChanged invalidates, so a press moves the text at
 * once. The second constructor pads the text using the insets named by normalInsetsId.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.configuration.TextStyle;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * A button whose normal and pressed backgrounds come from the configuration. The text can sit
 * lower or higher in each state, by its y offsets.
 */
public class AssetButton extends Button {
    private int textYOffsetNormal;
    private int textYOffsetPressed;

    public AssetButton(Context context, Configuration configuration, String normalId, String pressedId) {
        super(context);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry. The empty set matches every state, so if it came first the pressed drawable would
        // never show.
        background.addState(new int[]{android.R.attr.state_pressed}, configuration.getDrawable(pressedId));
        background.addState(new int[]{}, configuration.getDrawable(normalId));
        CompatibilityManager.viewSetBackground(this, background);
        setAllCaps(false);
    }

    /**
     * The insets give the text its padding inside each background.
     */
    public AssetButton(Context context, String normalId, String normalInsetsId, String pressedId, String pressedInsetsId) {
        // Reaches the shared configuration through GetSocial, so GetSocial must be loaded first.
        this(context, GetSocial.getConfiguration(), normalId, pressedId);
        android.graphics.Rect insets = GetSocial.getConfiguration().getInsets(normalInsetsId);
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public void setTextStyle(TextStyle textStyle) {
        Utilities.setTextStyle(this, textStyle);
    }

    public void setTextYOffsets(int normal, int pressed) {
        textYOffsetNormal = normal;
        textYOffsetPressed = pressed;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // With offsets (0, 2), pressed text draws 2 pixels lower. The background is drawn before
        // onDraw, so it does not move.
        canvas.translate(0, isPressed() ? textYOffsetPressed : textYOffsetNormal);
        super.onDraw(canvas);
        canvas.restore();
    }
}
