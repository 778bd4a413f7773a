/*
 * Keeps the current activity, a main-looper Handler and at most one Window. The first page shown
 * creates the Window and adds its root over the activity's content; later pages are pushed onto
 * it, and pops go to it. When the tracked activity is destroyed, the window is detached and
 * disposed. A current activity must be set, by GetSocial.getInstance(Context) or a lifecycle
 * callback, before the first showContentView.
 */
package im.getsocial.sdk.core.UI;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import im.getsocial.sdk.core.GetSocial;

/**
 * Shows the SDK's window over the game's current Activity, which it follows through the activity
 * lifecycle callbacks.
 */
public class WindowController implements Application.ActivityLifecycleCallbacks {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Window window;

    public Activity getActivity() {
        return activity;
    }

    /**
     * A view shown while the window pops or closes waits until it has done so.
     */
    public void showContentView(final ContentView contentView) {
        // Retries every 50 ms on the main looper until the removal finishes, so a page is never
        // pushed into a window that is going away.
        if (window != null && window.isRemoving()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    showContentView(contentView);
                }
            }, 50);
            return;
        }
        if (window == null) {
            // Needs a current activity; with none, addContentView would be called on null.
            window = new Window(activity);
            activity.addContentView(window.root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        window.addContentView(contentView);
    }

    /**
     * Pops the top view; false when no window is open.
     */
    public boolean removeContentView() {
        if (window == null) {
            return false;
        }
        window.removeContentView();
        return true;
    }

    /**
     * In both cases the root is detached and the field cleared, so the next page builds a new
     * Window. Passing false also calls onDispose on the old one.
     */
    public void removeWindow(boolean keepViewsAlive) {
        if (window == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) window.root.getParent();
        if (parent != null) {
            parent.removeView(window.root);
        }
        if (!keepViewsAlive) {
            window.onDispose();
        }
        window = null;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Created and started both count as current, so the controller follows a new activity before
     * it resumes.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onActivityResumed(activity);
    }

    public void onActivityStarted(Activity activity) {
        onActivityResumed(activity);
    }

    public void onActivityResumed(Activity activity) {
        this.activity = activity;
        GetSocial.getConfiguration().adjustToActivity(activity);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity counts; destroying any other activity leaves the window in
        // place.
        if (activity == this.activity) {
            removeWindow(false);
            this.activity = null;
        }
    }
}
