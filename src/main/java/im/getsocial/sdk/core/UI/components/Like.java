/*
 * Keeps the liked state twice: in the view's selected flag and in a new RoundedDrawable with a
 * very large radius, which rounds the image into a dot. It starts unliked.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.ImageView;

/**
 * The like button: a red dot when liked, a grey one when not.
 */
public class Like extends ImageView {
    public Like(Context context) {
        super(context);
        setLiked(false);
    }

    public void setLiked(boolean liked) {
        setSelected(liked);
        setImageDrawable(new RoundedDrawable(liked ? 0xffe53935 : 0xffbdbdbd, 1000));
    }
}
