/*
 * Builds a page as a FrameLayout holding a vertical column, with a centred loading indicator
 * layered over it. The column's first child is a weighted ScrollView that takes the height left
 * over by static views added below it. Pages move through the shared WindowController: next pushes
 * another page, previous pops this one. The Window attaches itself with setWindow so title changes
 * reach it. load ties an operation's outcome to the indicator, an error message and the onLoaded
 * or onLoadFailed steps.
 */
package im.getsocial.sdk.core.UI;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;

/**
 * One page of the SDK's window: a title, a scrolling column and, below it, views that stay in
 * place. The scrolling column shows only once something is added to it.
 */
public class ContentView extends FrameLayout {
    /**
     * Both helpers are taken from their shared singletons when the page is constructed.
     */
    protected OperationHandler operationHandler = OperationHandler.getInstance();
    protected Session session = Session.getInstance();
    protected LinearLayout scrollingContent;

    private final LinearLayout content;
    private final ScrollView scrollView;
    private final LoadingIndicator loadingIndicator;
    private String title;
    private Window window;
    boolean isOnTop;

    public ContentView(Context context) {
        super(context);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setVisibility(GONE);
        // Height 0 with weight 1 lets the scroll view fill only the space the static views leave,
        // so those views stay on screen below it.
        content.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        scrollingContent = new LinearLayout(context);
        scrollingContent.setOrientation(LinearLayout.VERTICAL);
        // With fillViewport set, this column stretches to the scroll view's height when its
        // content is shorter.
        scrollView.addView(scrollingContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        loadingIndicator = new LoadingIndicator(context);
        loadingIndicator.setVisibility(GONE);
        // Added after the column, so it draws above it. The 48 size is scaled by the
        // configuration.
        addView(loadingIndicator, new LayoutParams(scale(48), scale(48), Gravity.CENTER));
    }

    /**
     * If no window is attached yet, the title is only stored; setWindow passes it on later.
     */
    public void setTitle(String title) {
        this.title = title;
        if (window != null) {
            window.onTitleChanged(this, title);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Ignores this page and pushes the given one through the shared controller.
     */
    public void next(ContentView contentView) {
        GetSocial.getController().showContentView(contentView);
    }

    /**
     * Pops this view when it is the window's top view.
     */
    public void previous() {
        // The check stops a page that is no longer on top, or not in a window, from popping some
        // other page.
        if (window != null && window.getCurrentContentView() == this) {
            GetSocial.getController().removeContentView();
        }
    }

    public void setLoading(boolean loading) {
        loadingIndicator.setVisibility(loading ? VISIBLE : GONE);
        // bringToFront keeps the indicator above any child added to this frame after it.
        loadingIndicator.bringToFront();
    }

    public void addScrollingView(View view) {
        // The first addition makes the scroll view visible; nothing here hides it again.
        scrollView.setVisibility(VISIBLE);
        scrollingContent.addView(view);
    }

    public void addStaticView(View view) {
        content.addView(view);
    }

    public int scale(int value) {
        return GetSocial.getConfiguration().scaleHardcodedValue(value);
    }

    /**
     * Sends the operation with the loading indicator shown. onLoaded runs on the main thread when it
     * succeeds; a failure tells the user, then onLoadFailed runs.
     */
    protected void load(OperationBase operation, final Runnable onLoaded) {
        // onLoaded must not be null; it runs only after the indicator is hidden.
        setLoading(true);
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                setLoading(false);
                onLoaded.run();
            }

            @Override
            protected void onFailure(OperationBase operation) {
                setLoading(false);
                // The generic error is shown before the subclass's onLoadFailed hook runs.
                ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
                onLoadFailed();
            }
        });
        operationHandler.sendOperation(operation);
    }

    protected void onLoadFailed() {
    }

    /**
     * Called when a Window takes the page. It pushes the current title at once, even a null one,
     * and window must not be null.
     */
    void setWindow(Window window) {
        this.window = window;
        window.onTitleChanged(this, title);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void onDestroy() {
        // Dropping the window makes later setTitle calls local only, and makes previous do
        // nothing.
        window = null;
    }

    public void onNetworkStateChanged(boolean isConnected) {
    }
}
