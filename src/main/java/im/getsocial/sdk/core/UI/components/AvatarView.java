/*
 * Crops the image to fill the view. When round or roundSquare is on, drawing is clipped to a
 * rounded rectangle rebuilt on every draw, and round takes precedence.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An avatar image, cut to a circle or a rounded square when asked.
 */
public class AvatarView extends ImageView {
    private boolean round;
    private boolean roundSquare;
    /**
     * One Path is reused across draws, so onDraw allocates nothing.
     */
    private final Path clip = new Path();

    public AvatarView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setRound(boolean round) {
        this.round = round;
        invalidate();
    }

    public void setRoundSquare(boolean roundSquare) {
        this.roundSquare = roundSquare;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (round || roundSquare) {
            // Round uses half the shorter side, so a 100×100 view gives radius 50, a circle.
            // roundSquare uses a fifth, so a 100×60 view gives radius 12.
            float radius = round ? Math.min(getWidth(), getHeight()) / 2f : Math.min(getWidth(), getHeight()) / 5f;
            clip.reset();
            clip.addRoundRect(0, 0, getWidth(), getHeight(), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
