/*
 * Shows a count followed by the singular or plural link string from Localisation, styled with the
 * configuration's link.text-style and padded by a scaled 8 above and below. The count is also
 * stored for getNumberOfLikes.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * The number of likes with its label, such as "3 likes"; it links to the likers.
 */
public class Likes extends TextView {
    private int numberOfLikes;

    public Likes(Context context) {
        super(context);
        Utilities.setTextStyle(this, GetSocial.getConfiguration().getTextStyle("link.text-style"));
        int padding = GetSocial.getConfiguration().scaleHardcodedValue(8);
        setPadding(0, padding, 0, padding);
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        // Only exactly 1 takes the singular string. 0 and negative counts take the plural: 0 gives
        // "0 " followed by ViewLikesLink.
        setText(numberOfLikes + " " + (numberOfLikes == 1 ? Localisation.getStrings().ViewLikeLink : Localisation.getStrings().ViewLikesLink));
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }
}
