/*
 * Lays out a thin grey line, a word, and a second line in one horizontal row, with the word
 * centred between the lines. Callers supply the word through setText.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A word between two lines, such as "or" between two ways to sign up.
 */
public class Or extends LinearLayout {
    private final TextView text;

    public Or(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        // The two lines are added on either side of the text, so the word sits in the middle.
        addView(line(context));
        text = new TextView(context);
        text.setTextColor(0xff666666);
        // The padding is in raw pixels, not scaled, and keeps the word clear of both lines.
        text.setPadding(16, 0, 16, 0);
        addView(text);
        addView(line(context));
    }

    private static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(0xffcccccc);
        // Zero width with weight 1 on both lines makes them split the width the text leaves over
        // equally.
        line.setLayoutParams(new LayoutParams(0, 1, 1f));
        return line;
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
