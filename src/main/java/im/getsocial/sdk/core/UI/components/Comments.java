/*
 * Builds a horizontal row showing a comment count, a fixed-width spacer and a localised label;
 * setCommentsCount fills both text views from one number.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.strings.Localisation;

@SuppressLint("ViewConstructor")
public class Comments extends LinearLayout {

    private TextView commentCount;
    private TextView commentText;

    public Comments(Context context) {
        super(context);

        // Top and bottom padding of 8 units, passed through scaleHardcodedValue like every size in
        // this row.
        setPadding(0, GetSocial.getConfiguration().scaleHardcodedValue(8), 0, GetSocial.getConfiguration().scaleHardcodedValue(8));

        commentCount = new TextView(context);
        Utilities.setTextStyle(commentCount, GetSocial.getConfiguration().getTextStyle("link.text-style"));
        commentCount.setContentDescription("Comment Count");

        addView(commentCount);

        View space = new View(context);
        space.setLayoutParams(new ViewGroup.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(4), ViewGroup.LayoutParams.MATCH_PARENT));

        addView(space);

        commentText = new TextView(context);
        Utilities.setTextStyle(commentText, GetSocial.getConfiguration().getTextStyle("content.text-style"));
        commentText.setContentDescription("Comment Output");

        addView(commentText);
    }

    public void setCommentsCount(int commentsCount) {
        commentCount.setText(Integer.toString(commentsCount));
        // The singular label is used only when the count is exactly 1; 0 and every other count use
        // the plural. For example, 5 shows "5" next to ViewCommentsLink.
        commentText.setText((commentsCount == 1) ? Localisation.getStrings().ViewCommentLink : Localisation.getStrings().ViewCommentsLink);
    }
}
