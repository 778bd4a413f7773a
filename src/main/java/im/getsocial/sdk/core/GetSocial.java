/*
 * Holds the SDK's process-wide state in statics: the single instance, the application context, the
 * shared Configuration and the WindowController that places SDK pages over the current activity.
 * getInstance(Context) must be called first. It records the application context, hooks the
 * controller into activity lifecycle callbacks and creates the instance; until then getInstance()
 * throws. The game's avatar, action and invite listeners live on the instance. Avatar clicks and
 * the back key are routed from here to the controller.
 */
package im.getsocial.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import im.getsocial.sdk.core.UI.WindowController;
import im.getsocial.sdk.core.UI.content.UserProfile;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.resources.entities.User;

/**
 * The SDK's entry point. The game gets it with getInstance(Context) and starts it with
 * init(gameId, gameKey). The server's base URL comes from the system property "getsocial.api".
 */
public class GetSocial {
    /**
     * Read once, when the class loads, so the property has to be set before anything first touches
     * GetSocial.
     */
    public static final String API = System.getProperty("getsocial.api", "https://api.getsocial.invalid/");

    /**
     * Created lazily by getInstance(Context) and never reset.
     */
    private static GetSocial instance;
    private OnActivityActionClickListener onActivityActionClickListener;
    private OnAvatarClickListener onAvatarClickListener;
    private InviteFriendsListener inviteFriendsListener;
    private static Context applicationContext;
    /**
     * Both are created when the class loads and shared by every caller, whether or not an instance
     * exists yet.
     */
    private static final Configuration configuration = new Configuration();
    private static final WindowController controller = new WindowController();

    public interface LoginObserver {
        void onComplete();

        void onError(Exception error);
    }

    public interface OnActivityActionClickListener {
        void onActivityActionClick(String action);
    }

    /**
     * Hears of clicks on avatars, in place of the SDK's own handling.
     */
    public interface OnAvatarClickListener {
        void onUserAvatarClick(UserIdentity user);

        void onAppAvatarClick();
    }

    public interface InviteFriendsListener {
        void onInviteFriendsIntent();

        void onInvitedFriends(int numberOfInvitedFriends);
    }

    /**
     * Synchronized, so two threads cannot both create an instance or both register callbacks.
     * Callbacks are registered only when the application context differs from the stored one, so
     * repeated calls from one app register once. An Activity argument becomes the controller's
     * current activity immediately rather than waiting for a lifecycle callback.
     */
    public static synchronized GetSocial getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (application != applicationContext) {
            applicationContext = application;
            // If the application context is not an Application, no callbacks are registered. The
            // controller then learns of activities only through calls to this method.
            if (application instanceof Application) {
                ((Application) application).registerActivityLifecycleCallbacks(controller);
            }
        }
        if (context instanceof Activity) {
            controller.onActivityResumed((Activity) context);
        }
        if (instance == null) {
            instance = new GetSocial();
        }
        return instance;
    }

    /**
     * Not synchronized; it only reads the field that getInstance(Context) sets.
     */
    public static GetSocial getInstance() {
        if (instance == null) {
            throw new IllegalStateException("GetSocial.getInstance(Context) was not called");
        }
        return instance;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static WindowController getController() {
        return controller;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Opens the session and authenticates the game in the background; the caller does not wait.
     */
    public void init(final String gameId, final String gameKey) {
        // Uses the stored application context, so getInstance(Context) must have run.
        // ensureSession always runs before ensureGame, on the same new thread.
        final Session session = Session.getInstance(applicationContext);
        new Thread() {
            public void run() {
                session.ensureSession();
                session.ensureGame(gameId, gameKey);
            }
        }.start();
    }

    public void setOnActivityActionClickListener(OnActivityActionClickListener listener) {
        onActivityActionClickListener = listener;
    }

    public OnActivityActionClickListener getOnActivityActionClickListener() {
        return onActivityActionClickListener;
    }

    public void setInviteFriendsListener(InviteFriendsListener listener) {
        inviteFriendsListener = listener;
    }

    public InviteFriendsListener getInviteFriendsListener() {
        return inviteFriendsListener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener listener) {
        onAvatarClickListener = listener;
    }

    /**
     * Goes to the game's listener where it set one, else opens the user's profile.
     */
    public void onUserAvatarClickIntent(User user) {
        if (onAvatarClickListener != null) {
            // Wraps the user's guid, display name, avatar and identities in a UserIdentity for the
            // listener. Without a listener, the profile opens in the controller's current
            // activity.
            onAvatarClickListener.onUserAvatarClick(new UserIdentity(user.getGuid(), user.getDisplayName(), user.getAvatar(), user.getIdentities()));
        } else {
            controller.showContentView(new UserProfile(controller.getActivity(), user));
        }
    }

    public void onAppAvatarClickIntent() {
        // Without a listener, an app avatar click does nothing.
        if (onAvatarClickListener != null) {
            onAvatarClickListener.onAppAvatarClick();
        }
    }

    /**
     * Pops the top view of an open SDK window. Returns false when no window is open, so the game
     * handles the key itself.
     */
    public boolean handleBackButtonPressed() {
        return controller.removeContentView();
    }
}
