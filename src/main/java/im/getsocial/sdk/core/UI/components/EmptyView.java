/*
 * Builds a full-size placeholder that stacks an image, a title and a body text, centred
 * vertically. Each setter fills one part: the text is styled from configuration keys, and the
 * image is sized to a fixed scaled width.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.GetSocial;

public class EmptyView extends LinearLayout {

    private MultiTextView title;
    private MultiTextView text;
    private ImageView image;


    public EmptyView(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams imageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.bottomMargin = GetSocial.getConfiguration().scaleHardcodedValue(40);
        image = new ImageView(getContext());
        image.setLayoutParams(imageParams);
        addView(image);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        title = new MultiTextView(context);
        title.setLayoutParams(params);
        title.setGravity(Gravity.CENTER);
        addView(title);

        // A fresh params object for the second text view, so the two views do not share one
        // instance.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        text = new MultiTextView(context);
        text.setLayoutParams(params);
        text.setGravity(Gravity.CENTER);
        addView(text);
    }

    public void setEmptyTitle(String text) {
        title.clear();
        title.addText(text, GetSocial.getConfiguration().getTextStyle("placeholder-title.text-style"));
    }

    public void setEmptyText(String text) {
        this.text.clear();
        this.text.addText(text, GetSocial.getConfiguration().getTextStyle("placeholder-content.text-style"));
    }

    public void setEmptyImage(Bitmap contentImage) {
        int height = contentImage.getHeight();
        int width = contentImage.getWidth();

        // The cast holds because the constructor gave the image LinearLayout params.
        LinearLayout.LayoutParams params = (LayoutParams) image.getLayoutParams();
        params.width = GetSocial.getConfiguration().scaleHardcodedValue(90);
        // Height keeps the bitmap's aspect ratio using integer division. A 200x100 bitmap at a
        // scaled width of 90 gets a height of 45. The bitmap's width must not be zero, since it is
        // the divisor.
        params.height = (params.width * height) / width;
        image.setLayoutParams(params);
        image.setImageBitmap(contentImage);
    }
}
