/*
 * Lays out a horizontal row: a label that fills the width, then a cross at the end. Clicking the
 * row opens SmartInviteViewBuilder with the current source. The cross has its own listener, which
 * hides the whole button. setStyle swaps the colour of both texts and the rounded background, and
 * the constructor applies style 1.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.CompatibilityManager;

/**
 * Opens the smart invite. Style 2 is a light button, any other a green one; a removable button has
 * a cross that hides it.
 */
public class InviteButton extends LinearLayout {
    private final TextView label;
    private final TextView remove;
    /**
     * The click reads this field when it happens, so setSource affects every later click.
     */
    private PluginUtils.Source source = PluginUtils.Source.Developer;

    public InviteButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        int margin = GetSocial.getConfiguration().scaleHardcodedValue(8);
        setPadding(margin, 0, margin, 0);

        label = new TextView(context);
        label.setText(Localisation.getStrings().InviteFriendsTitle);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(16);
        // Width 0 with weight 1 gives the label all the width the cross does not use.
        addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        remove = new TextView(context);
        remove.setText("\u00d7");
        remove.setTextSize(20);
        // The description lets the cross be found by content description, as ExampleRun's find
        // does.
        remove.setContentDescription("Remove Invite Button");
        remove.setVisibility(GONE);
        remove.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Hides with GONE; nothing in this class shows the button again.
                InviteButton.this.setVisibility(GONE);
            }
        });
        addView(remove);

        setStyle(1);
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                SmartInviteViewBuilder.construct(source).show();
            }
        });
    }

    public void setSource(PluginUtils.Source source) {
        this.source = source;
    }

    public void setStyle(int style) {
        int color = style == 2 ? 0xff323945 : 0xffffffff;
        label.setTextColor(color);
        remove.setTextColor(color);
        // The corner radius is 4, scaled by the configuration.
        CompatibilityManager.viewSetBackground(this, new RoundedDrawable(style == 2 ? 0xffffffff : 0xff43a047, GetSocial.getConfiguration().scaleHardcodedValue(4)));
    }

    public void setRemovable(boolean removable) {
        remove.setVisibility(removable ? VISIBLE : GONE);
    }
}
