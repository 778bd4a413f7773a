/*
 * Keeps one shared Authenticator. For a caller that needs a user, it either calls back at once or
 * registers a one-shot Session observer and posts the sign-up screen to the window controller.
 * When the user only arrives later, the callback runs from the controller's posted queue rather
 * than inside Session's notification pass.
 */
package im.getsocial.sdk.core.util;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.UI.WindowController;
import im.getsocial.sdk.core.UI.content.AuthenticateWithEmailRegister;
import im.getsocial.sdk.core.observers.EntityChangedObserver;

/**
 * Runs work that needs a signed-in user: at once when the Session has a user, otherwise once one
 * appears, after the sign-up screen has been shown in the SDK's window.
 */
public class Authenticator {
    private static final Authenticator instance = new Authenticator();

    public interface OnAuthenticatedUserCallback {
        void onAuthenticatedUser();
    }

    public static Authenticator getInstance() {
        return instance;
    }

    public void ensureAuthenticatedUser(final OnAuthenticatedUserCallback callback) {
        // With a user already present the callback runs synchronously on the caller's thread, and
        // no screen is shown.
        if (Session.getInstance().has(Session.Entity.Type.USER)) {
            callback.onAuthenticatedUser();
            return;
        }

        final WindowController controller = GetSocial.getController();
        Session.addEntityChangedObserver(new EntityChangedObserver(true) {
            // Stops a second USER change that arrives before the posted removal runs from queuing
            // the callback twice.
            private boolean called;

            @Override
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                // A null after value means the user was removed, which must not count as signing
                // in.
                if (type == Session.Entity.Type.USER && after != null && !called) {
                    called = true;
                    final EntityChangedObserver observer = this;
                    // Session may be telling its observers right now, so this one leaves later, and
                    // the callback runs once the sign-up screen has heard of the user and closed.
                    controller.post(new Runnable() {
                        public void run() {
                            Session.removeOnEntityChangedObserver(observer);
                            callback.onAuthenticatedUser();
                        }
                    });
                }
            }
        });
        // The screen is posted after the observer is registered, so a user created from that
        // screen is always heard.
        controller.post(new Runnable() {
            public void run() {
                controller.showContentView(new AuthenticateWithEmailRegister(controller.getActivity()));
            }
        });
    }
}
