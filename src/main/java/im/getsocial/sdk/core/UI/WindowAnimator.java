/*
 * Builds and runs the popup's entry and exit animations from a configured style. The constructor
 * reads the window style from configuration and calls setAnimation with 333 ms. That prebuilds one
 * in/out pair for the window plus a fixed-length fade for the backdrop, and animateIn and
 * animateOut then start the matching pair on the two views given. Each style's exit animation
 * reverses its entry. Style 0 builds nothing, and the animate methods then call the listener
 * synchronously.
 */
package im.getsocial.sdk.core.UI;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import im.getsocial.sdk.core.GetSocial;

public class WindowAnimator {

    /**
     * Default length in ms; the backdrop fades always use it, whatever duration setAnimation
     * receives.
     */
    static final int DEFAULT_DURATION = 333;

    /**
     * Style chosen by the last setAnimation call; 0 makes animateIn and animateOut skip animation
     * entirely.
     */
    private int animationType = 0;
    private Animation animationIn;
    private Animation animationOut;
    private Animation backgroundAnimationIn;
    private Animation backgroundAnimationOut;
    /**
     * From/to values of the last built style, kept in fields so that each exit animation is built
     * by swapping them.
     */
    private float alphaFrom;
    private float alphaTo;
    private float scaleFromX;
    private float scaleToX;
    private float scaleFromY;
    private float scaleToY;
    private float scalePivotX;
    private float scalePivotY;
    private float translateFromX;
    private float translateToX;
    private float translateFromY;
    private float translateToY;
    /**
     * Window size in px, used only to put the scale pivots at the window center.
     */
    private int windowWidth;
    private int windowHeight;

    public WindowAnimator(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        setAnimation(GetSocial.getConfiguration().getAnimationStyle("window.animation-style"), DEFAULT_DURATION);
    }

    // 0: none, 2: fade, 3: fade, scale and slide up, otherwise: zoom
    public void setAnimation(int type, int duration) {
        animationType = type;
        switch (type) {
            case 0: {
                animationIn = null;
                animationOut = null;
                break;
            }

            // Plain cross-fade of the whole window.
            case 2: {
                alphaFrom = 0f;
                alphaTo = 1f;
                animationIn = new AlphaAnimation(alphaFrom, alphaTo);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new AccelerateDecelerateInterpolator());

                animationOut = new AlphaAnimation(alphaTo, alphaFrom);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateDecelerateInterpolator());
                break;
            }

            // Fades in, grows from half size about the center, and rises from a quarter of the
            // window's own height below; e.g. a 400 px high window starts 100 px lower.
            case 3: {
                alphaFrom = 0f;
                alphaTo = 1f;
                AlphaAnimation alphaAnimationIn = new AlphaAnimation(alphaFrom, alphaTo);
                alphaAnimationIn.setDuration(duration);
                alphaAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());

                scaleFromX = 0.5f;
                scaleToX = 1f;
                scaleFromY = 0.5f;
                scaleToY = 1f;
                // Integer division: a 301 px wide window gets pivot 150.
                scalePivotX = windowWidth / 2;
                scalePivotY = windowHeight / 2;
                ScaleAnimation pastScaleAnimationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, scalePivotX, scalePivotY);
                pastScaleAnimationIn.setInterpolator(new DecelerateInterpolator());

                translateFromX = 0;
                translateToX = 0;
                translateFromY = 0.25f;
                translateToY = 0;
                TranslateAnimation translateAnimationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToX, Animation.RELATIVE_TO_SELF, translateFromY, Animation.RELATIVE_TO_SELF, translateToY);

                // AnimationSet(false) lets each child keep its own interpolator; the duration set
                // on the set is applied to all three children.
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.setDuration(duration);
                animationSet.addAnimation(alphaAnimationIn);
                animationSet.addAnimation(pastScaleAnimationIn);
                animationSet.addAnimation(translateAnimationIn);
                animationIn = animationSet;

                // The exit pieces mirror the entry with from/to swapped, and the shrink
                // accelerates instead of decelerating.
                AlphaAnimation alphaAnimationOut = new AlphaAnimation(alphaTo, alphaFrom);
                alphaAnimationOut.setDuration(duration);
                alphaAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());
                ScaleAnimation pastScaleAnimationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, scalePivotX, scalePivotY);
                pastScaleAnimationOut.setInterpolator(new AccelerateInterpolator());
                TranslateAnimation translateAnimationOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, translateToX, Animation.RELATIVE_TO_SELF, translateFromX, Animation.RELATIVE_TO_SELF, translateToY, Animation.RELATIVE_TO_SELF, translateFromY);
                animationSet = new AnimationSet(false);
                animationSet.setDuration(duration);
                animationSet.addAnimation(alphaAnimationOut);
                animationSet.addAnimation(pastScaleAnimationOut);
                animationSet.addAnimation(translateAnimationOut);
                animationOut = animationSet;
                break;
            }

            // Any other style zooms the window from nothing to full size about its center.
            default: {
                scaleFromX = 0f;
                scaleToX = 1f;
                scaleFromY = 0f;
                scaleToY = 1f;
                scalePivotX = windowWidth / 2;
                scalePivotY = windowHeight / 2;
                animationIn = new ScaleAnimation(scaleFromX, scaleToX, scaleFromY, scaleToY, scalePivotX, scalePivotY);
                animationIn.setDuration(duration);
                animationIn.setInterpolator(new DecelerateInterpolator());

                animationOut = new ScaleAnimation(scaleToX, scaleFromX, scaleToY, scaleFromY, scalePivotX, scalePivotY);
                animationOut.setDuration(duration);
                animationOut.setInterpolator(new AccelerateInterpolator());
                break;
            }
        }
        // Backdrop fades exist only when the window animates; their length does not follow the
        // duration argument.
        if (type != 0) {

            backgroundAnimationIn = new AlphaAnimation(0, 1);
            backgroundAnimationIn.setDuration(DEFAULT_DURATION);
            backgroundAnimationIn.setInterpolator(new AccelerateDecelerateInterpolator());
            backgroundAnimationOut = new AlphaAnimation(1, 0);
            backgroundAnimationOut.setDuration(DEFAULT_DURATION);
            backgroundAnimationOut.setInterpolator(new AccelerateDecelerateInterpolator());
        } else {

            backgroundAnimationIn = null;
            backgroundAnimationOut = null;
        }
    }

    public int animateIn(View background, View window) {

        return animateIn(background, window, null);
    }

    /**
     * Starts the backdrop fade and the window entry together and returns the entry duration in ms.
     * The listener is attached only to the window animation and replaces any listener set earlier
     * on that shared object; null clears it. With style 0, the listener gets start and end at
     * once, each with a null animation, and 0 is returned.
     */
    public int animateIn(View background, View window, Animation.AnimationListener animationListener) {

        if (animationType == 0) {
            if (animationListener != null) {
                animationListener.onAnimationStart(null);
                animationListener.onAnimationEnd(null);
            }
            return 0;
        }

        animationIn.setAnimationListener(animationListener);

        background.startAnimation(backgroundAnimationIn);
        window.startAnimation(animationIn);

        return (int) animationIn.getDuration();
    }

    public int animateOut(View background, View window) {

        return animateOut(background, window, null);
    }

    /**
     * Mirror of animateIn using the exit animations. Window.close relies on the listener's end
     * callback to remove the window, including the synchronous call for style 0.
     */
    public int animateOut(View background, View window, Animation.AnimationListener animationListener) {

        if (animationType == 0) {
            if (animationListener != null) {
                animationListener.onAnimationStart(null);
                animationListener.onAnimationEnd(null);
            }

            return 0;
        }

        animationOut.setAnimationListener(animationListener);

        background.startAnimation(backgroundAnimationOut);
        window.startAnimation(animationOut);

        return (int) animationOut.getDuration();
    }
}
