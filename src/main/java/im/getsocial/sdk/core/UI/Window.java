/*
 * Shows a centered popup over a tinted full-screen backdrop, with a header (back button, title,
 * close button) above a horizontal strip of content pages. Only the last page in the strip is
 * visible. addContentView pushes a page by sliding the strip left one page width, and
 * removeContentViews pops by sliding it right; updatePosition then resets page widths and a
 * negative left margin so the top page stays in frame. The animatingContent flag swallows strip
 * touches during slides, and the removing flag, shared with close, blocks a second pop
 * mid-animation. Closing plays WindowAnimator's exit animation, then asks the GetSocial controller
 * to remove the window.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.components.AssetButton;
import im.getsocial.sdk.core.UI.components.MultiTextView;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.util.CompatibilityManager;

import java.util.ArrayList;

public class Window implements View.OnClickListener {

    /**
     * View ids set on the header, the content strip and the two buttons; onClick tells the buttons
     * apart by ID_BACK and ID_CLOSE.
     */
    private static final int ID_HEADER = 1;
    private static final int ID_CONTENT = 2;
    private static final int ID_BACK = 3;
    private static final int ID_CLOSE = 5;
    FrameLayout root;
    /**
     * True while a push or pop slide runs; the content strip's dispatchTouchEvent consumes every
     * touch while it is set, so pages cannot be tapped mid-slide.
     */
    private boolean animatingContent;
    private RelativeLayout window;
    private LinearLayout content;
    private WindowAnimator windowAnimator;
    private RelativeLayout header;
    private AssetButton closeButton;
    private AssetButton backButton;
    private Title title;
    private FrameLayout contentContainer;
    private View modal;
    /**
     * Width of one content page: the window width minus the content container's left and right
     * padding. Set in the constructor and again in onSizeChanged.
     */
    private int width;
    private Configuration configuration = GetSocial.getConfiguration();
    /**
     * Set by close and by removeContentViews and cleared when their animation ends;
     * removeContentViews returns early while it is true.
     */
    private boolean removing;

    Window(Activity activity) {

        // These locals shadow the width field, which is set further down to the padded page width.
        int width = configuration.getDimension("window.width");
        int height = configuration.getDimension("window.height");

        final Drawable windowBackground;
        // A background image, scaled to the window size, takes precedence over the plain
        // background color.
        if (configuration.get("window.bg-image") != null) {
            windowBackground = configuration.getDrawable("window.bg-image", width, height);
        } else {
            windowBackground = configuration.getDrawable("window.bg-color");
        }

        root = new FrameLayout(activity);
        // Full-screen backdrop behind the window. The first touch anywhere on it closes the
        // window; after that, listen is false and touches are only consumed, so close is not
        // started twice from here.
        modal = new View(activity) {
            private boolean listen = true;

            public boolean dispatchTouchEvent(MotionEvent event) {
                if (listen) {
                    listen = false;
                    close(false);
                }
                return true;
            }
        };
        modal.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        modal.setBackgroundColor(configuration.getColor("window.tint-color"));
        root.addView(modal);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        // The popup itself, centered at the configured size; it is added after the backdrop, so it
        // draws and receives touches on top of it.
        window = new RelativeLayout(activity) {
            // When layout gives the window a different size, the page width is recomputed and
            // every page is re-laid so the visible one stays aligned.
            @Override
            protected void onSizeChanged(int width, int height, int oldw, int oldh) {
                //noinspection SuspiciousNameCombination
                Window.this.width = width - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();
                updatePosition();
            }

            // Consuming every touch on the window keeps taps on empty window area from falling
            // through to the backdrop behind it, which would close the window.
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                super.onTouchEvent(event);
                return true;
            }
        };
        window.setLayoutParams(layoutParams);
        CompatibilityManager.viewSetBackground(window, windowBackground);
        root.addView(window);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, configuration.getDimension("header.height"));
        header = new RelativeLayout(activity);
        header.setId(ID_HEADER);
        header.setLayoutParams(relativeLayoutParams);

        CompatibilityManager.viewSetBackground(header, configuration.getDrawable("header.bg-color"));

        relativeLayoutParams = new RelativeLayout.LayoutParams(configuration.getDimension("back-button.width"), configuration.getDimension("back-button.height"));
        relativeLayoutParams.leftMargin = configuration.getDimension("back-button.margin-left");
        relativeLayoutParams.topMargin = configuration.getDimension("back-button.margin-top");
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        backButton = new AssetButton(activity, GetSocial.getConfiguration(), "back-button.bg-image-normal", "back-button.bg-image-pressed");
        backButton.setId(ID_BACK);
        backButton.setLayoutParams(relativeLayoutParams);
        backButton.setContentDescription("Navigation Button");
        backButton.setOnClickListener(this);
        header.addView(backButton);

        relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.topMargin = configuration.getDimension("title.margin-top");
        // The title's side margins reserve the back and close buttons' space, so the centered
        // title cannot overlap either button.
        relativeLayoutParams.leftMargin = configuration.getDimension("back-button.margin-left") + configuration.getDimension("back-button.width");
        relativeLayoutParams.rightMargin = configuration.getDimension("close-button.margin-right") + configuration.getDimension("close-button.width");

        title = new Title(activity);
        title.setLayoutParams(relativeLayoutParams);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setMaxLines(1);
        header.addView(title);

        relativeLayoutParams = new RelativeLayout.LayoutParams(configuration.getDimension("close-button.width"), configuration.getDimension("close-button.height"));
        relativeLayoutParams.topMargin = configuration.getDimension("close-button.margin-top");
        relativeLayoutParams.rightMargin = configuration.getDimension("close-button.margin-right");
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new AssetButton(activity, GetSocial.getConfiguration(), "close-button.bg-image-normal", "close-button.bg-image-pressed");
        closeButton.setId(ID_CLOSE);
        closeButton.setLayoutParams(relativeLayoutParams);
        closeButton.setContentDescription("Close Button");
        closeButton.setOnClickListener(this);
        header.addView(closeButton);

        relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Overlay drawn above the content but below the header, because of the order in which the
        // three are added to the window.
        View contentOverlay = new View(activity);
        contentOverlay.setLayoutParams(relativeLayoutParams);
        CompatibilityManager.viewSetBackground(contentOverlay, configuration.getDrawable("window.overlay-image"));

        relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        contentContainer = new FrameLayout(activity);
        contentContainer.setLayoutParams(relativeLayoutParams);
        // Content margins are applied as padding on the container, which is why the page width
        // subtracts this padding.
        contentContainer.setPadding(configuration.getDimension("content.margin-left"), configuration.getDimension("content.margin-top"), configuration.getDimension("content.margin-right"), configuration.getDimension("content.margin-bottom"));

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Horizontal strip holding every stacked page side by side; the top page is always the
        // last child.
        content = new LinearLayout(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {

                if (animatingContent) {
                    return true;
                }
                return super.dispatchTouchEvent(event);
            }
        };
        content.setId(ID_CONTENT);
        content.setLayoutParams(layoutParams);
        content.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.addView(content);

        // E.g. a 600 px window with 20 px left and right padding gives 560 px pages.
        this.width = width - contentContainer.getPaddingLeft() - contentContainer.getPaddingRight();

        // Add order sets drawing order: content at the bottom, overlay over it, header on top.
        window.addView(contentContainer);
        window.addView(contentOverlay);
        window.addView(header);

        // The animator gets the full window size for its scale pivots; the entry animation starts
        // right away.
        windowAnimator = new WindowAnimator(width, height);
        windowAnimator.animateIn(modal, window);
    }

    public void onTitleChanged(ContentView contentView, String title) {

        //we update the title only when top view changes it
        if (contentView == content.getChildAt(content.getChildCount() - 1)) {
            // Clears the old text, sets the new one in the configured style and fades it in over
            // 128 ms.
            this.title.clear();
            this.title.addText(title, configuration.getTextStyle("title.text-style"));
            this.title.fadeIn(128);
        }
    }

    public void onInternetIsConnectedChanged(boolean isConnected) {

        // Forwards the state to every stacked page, not only the visible one; each child of the
        // strip is cast to ContentView.
        for (int i = 0, count = content.getChildCount(); i < count; i++) {

            ContentView contentView = (ContentView) content.getChildAt(i);
            contentView.onNetworkStateChanged(isConnected);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case ID_CLOSE: {
                close(false);
                break;
            }

            // Back goes through the controller rather than calling removeContentView here
            // directly.
            case ID_BACK: {

                GetSocial.getController().removeContentView();
                break;
            }
        }
    }

    /**
     * Hides the soft keyboard, marks the window as removing and plays the exit animation. When it
     * ends, the controller removes the window with keepViewsAlive passed through, and removing is
     * cleared. Returns the animation length in ms, or 0 when the style has no animation; in that
     * case the listener runs at once, so removal happens before this returns.
     */
    protected int close(boolean keepViewsAlive) {
        //hide keyboard first

        InputMethodManager inputManager = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        removing = true;
        return windowAnimator.animateOut(modal, window, new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {

                GetSocial.getController().removeWindow(keepViewsAlive);
                removing = false;
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void onDispose() {

        // Walks the pages from top to bottom, pausing only the top one and calling onDestroy on
        // all of them.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {

            ContentView contentView = (ContentView) content.getChildAt(i);
            if (i == content.getChildCount() - 1) {
                contentView.pause();
            }
            contentView.onDestroy();
        }
    }

    /**
     * Pushes a page. The first page is shown and resumed at once. A later page is appended
     * off-screen to the right, and the strip slides left by one page width over 128 ms; only when
     * the slide ends is the new page given this window and resumed.
     */
    public void addContentView(final ContentView contentView) {

        InputMethodManager inputManager = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        final int animationDuration = 128;
        // The stack is capped at 20 pages: at the cap, the bottom page is destroyed and dropped
        // before the new one is added, so the count stays at 20.
        if (content.getChildCount() >= 20) {

            ContentView oldView = (ContentView) content.getChildAt(0);
            oldView.onDestroy();
            content.removeViewAt(0);
            updatePosition();
        }

        // The page gets the current page width before it joins the strip, so it lines up exactly
        // one page to the right of the previous top.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        content.addView(contentView);

        if (content.getChildCount() == 1) {

            updatePosition();

            contentView.setWindow(this);
            contentView.resume();
        } else {

            ((ContentView) content.getChildAt(content.getChildCount() - 2)).pause();
            // The previously visible page has just been paused; touches stay blocked until the
            // slide ends.
            animatingContent = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -width, 0, 0);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Fill-after keeps the strip shifted once the slide finishes, so the old page does not
            // flash back before updatePosition moves the margin by the same amount.
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(animationDuration);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {

                    animatingContent = false;
                    // updatePosition runs before clearAnimation: the new margin and the removed
                    // translation cancel out, so the strip does not jump.
                    updatePosition();
                    content.clearAnimation();

                    contentView.setWindow(Window.this);
                    contentView.resume();
                }
            });
            content.startAnimation(translateAnimation);
            // The title fades out in half the slide, 64 ms; it is not refilled here.
            title.fadeOut(translateAnimation.getDuration() / 2L);
        }
        // The back button shows only when there is a page below the top one.
        backButton.setVisibility((content.getChildCount() > 1) ? View.VISIBLE : View.GONE);
    }

    public void removeContentView() {

        removeContentViews(1);
    }

    /**
     * Pops count pages. If that would leave no page, the whole window closes instead; e.g. with 2
     * pages, removeContentViews(2) calls close.
     */
    public void removeContentViews(int count) {

        InputMethodManager inputManager = (InputMethodManager) root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(root.getWindowToken(), 0);

        // Ignored while a close or another pop animation is running.
        if (removing) {
            return;
        }

        if (content.getChildCount() <= count) {
            close(false);
            return;
        }
        removing = true;

        animatingContent = true;
        // Slide length and duration grow with count: popping 2 pages of 560 px moves the strip
        // 1120 px right over 256 ms.
        final int animationDuration = 128 * count;
        TranslateAnimation translateAnimation = new TranslateAnimation(0, width * count, 0, 0);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(animationDuration);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

                animatingContent = false;

                // Each pass removes the current last child, so the top count pages go, each paused
                // and destroyed after being detached.
                for (int i = 0; i < count; ++i) {
                    ContentView contentView = (ContentView) content.getChildAt(content.getChildCount() - 1);
                    content.removeViewAt(content.getChildCount() - 1);
                    contentView.pause();
                    contentView.onDestroy();
                }

                // At least one page remains here, because the count check above closes the window
                // otherwise.
                ContentView view = (ContentView) content.getChildAt(content.getChildCount() - 1);
                view.resume();

                backButton.setVisibility((content.getChildCount() > 1) ? View.VISIBLE : View.GONE);

                updatePosition();
                content.clearAnimation();

                // The title is rebuilt from the new top page's own title rather than waiting for
                // onTitleChanged.
                title.clear();
                title.addText(view.getTitle(), configuration.getTextStyle("title.text-style"));
                title.fadeIn(128L);
                removing = false;
            }
        });
        content.startAnimation(translateAnimation);
        // Here the title fades out over the whole slide, unlike the half-length fade on push.
        title.fadeOut(translateAnimation.getDuration());
    }

    /**
     * Returns the pages bottom to top after pausing each; they remain children of the strip.
     */
    public ArrayList<ContentView> extractContent() {

        ArrayList<ContentView> views = new ArrayList<>();
        for (int i = 0, count = content.getChildCount(); i < count; i++) {

            ContentView view = (ContentView) content.getChildAt(i);
            view.pause();
            views.add(view);
        }
        return views;
    }

    /**
     * Clears the strip and adds the page as its sole child, so addContentView takes its first-page
     * path: no slide, immediate resume and a hidden back button.
     */
    public void replaceContent(ContentView contentView) {

        content.removeAllViews();
        addContentView(contentView);
    }

    boolean isRemoving() {
        return removing;
    }

    /**
     * Top page, or null when the stack is empty.
     */
    public ContentView getCurrentContentView() {
        if (content.getChildCount() > 0) {
            return (ContentView) content.getChildAt(content.getChildCount() - 1);
        }
        return null;
    }

    /**
     * Gives every page the current page width, marks only the last one as on top, and shifts the
     * strip left by width times (pages − 1). E.g. 3 pages of 560 px give a −1120 margin, which
     * places the third page at the container's left edge.
     */
    private void updatePosition() {

        for (int i = 0, count = content.getChildCount(); i < count; i++) {

            ContentView contentView = (ContentView) content.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = width;

            contentView.setLayoutParams(layoutParams);
            contentView.isOnTop = (i == count - 1);
        }

        ViewGroup.MarginLayoutParams frameLayoutParams = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        frameLayoutParams.setMargins(-width * (content.getChildCount() - 1), 0, 0, 0);
        content.setLayoutParams(frameLayoutParams);
    }

    /**
     * Header title that fades in and out. Both animations are created once and reused, with the
     * duration set on each call; fill-after holds the final alpha until the next fade.
     */
    private class Title extends MultiTextView {

        private AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        private AlphaAnimation fadeOut;

        public Title(Context context) {
            super(context);
            fadeIn.setFillAfter(true);
            fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setFillAfter(true);
        }

        public void fadeIn(long duration) {
            fadeIn.setDuration(duration);
            startAnimation(fadeIn);
        }

        public void fadeOut(long duration) {

            fadeOut.setDuration(duration);
            startAnimation(fadeOut);
        }
    }
}
