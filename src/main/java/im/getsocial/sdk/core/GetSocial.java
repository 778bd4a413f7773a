package im.getsocial.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import im.getsocial.sdk.core.UI.WindowController;
import im.getsocial.sdk.core.configuration.Configuration;

/**
 * The SDK's entry point. The game gets it with getInstance(Context) and starts it with
 * init(gameId, gameKey). The server's base URL comes from the system property "getsocial.api".
 */
public class GetSocial {
    public static final String API = System.getProperty("getsocial.api", "https://api.getsocial.invalid/");

    private static GetSocial instance;
    private static Context applicationContext;
    private static final Configuration configuration = new Configuration();
    private static final WindowController controller = new WindowController();

    public interface LoginObserver {
        void onComplete();

        void onError(Exception error);
    }

    public static synchronized GetSocial getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (application != applicationContext) {
            applicationContext = application;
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
        final Session session = Session.getInstance(applicationContext);
        new Thread() {
            public void run() {
                session.ensureSession();
                session.ensureGame(gameId, gameKey);
            }
        }.start();
    }

    /**
     * Pops the top view of an open SDK window. Returns false when no window is open, so the game
     * handles the key itself.
     */
    public boolean handleBackButtonPressed() {
        return controller.removeContentViewIfOpen();
    }
}
