/*
 * Builds one styled text out of runs that callers append one by one, each with an optional colour,
 * size and typeface. The runs pile up in a single builder that the view keeps, and every change
 * hands the whole builder back to the view. clear starts a new sequence of addText calls.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.getsocial.sdk.core.configuration.TextStyle;

/**
 * A text view made of runs of text, each in its own text style.
 */
public class MultiTextView extends TextView {
    /**
     * Holds every run added since the last clear; its spans carry each run's style.
     */
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public MultiTextView(Context context) {
        super(context);
    }

    public void clear() {
        // Spans are removed as well as characters, so no style outlives the text it was set on.
        text.clear();
        text.clearSpans();
        setText(text);
    }

    public void addText(String string, TextStyle textStyle) {
        if (string == null) {
            return;
        }
        // Start and end mark this run only. For example, "ab" then "cd" gives the second run the
        // range 2 to 4.
        int start = text.length();
        text.append(string);
        if (textStyle != null) {
            int end = text.length();
            // Exclusive-exclusive spans do not grow when text is later appended at their edge, so
            // the next run does not take on this style.
            text.setSpan(new ForegroundColorSpan(textStyle.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The cast drops any fraction of the size, so 14.7 becomes 14.
            text.setSpan(new AbsoluteSizeSpan((int) textStyle.getTextSize()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (textStyle.getTypeface() != null) {
                text.setSpan(new android.text.style.TypefaceSpan(textStyle.getTypeface()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Run with a null style, the text is still added and shown, in the view's own style.
        setText(text);
    }
}
