/*
 * Helpers for Robolectric tests of the SDK. startGame starts the shared StubServer, clears the
 * SDK's window, configuration and Session, then builds an Activity and calls init; it keeps the
 * server and Activity in static fields that signIn, described and decor read later. SDK callbacks
 * are posted to the main looper, so waitFor and settle drain that looper while they wait. find,
 * findText and described search the view tree depth-first, checking a parent before its children.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.getsocial.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in and the SDK the way a game does, and waits for the SDK's background
 * work.
 */
public class TestSupport {
    /**
     * Both are set by startGame. StubServer.start returns the same instance for the whole process,
     * so server state such as users, posts and follows carries over from one test to the next.
     */
    public static StubServer server;
    public static Activity activity;

    public static Activity startGame(String gameKey) throws Exception {
        server = StubServer.start();
        // These resets run before a new Session is created and before init, so the window,
        // configuration and Session of an earlier test do not leak into this one.
        GetSocial.getController().removeWindow(false);
        GetSocial.getConfiguration().clear();
        Session.getNewInstance(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GetSocial.getInstance(activity).init("demo-game", gameKey);
        return activity;
    }

    public static Activity startGame() throws Exception {
        startGame("demo-key");
        // Returns only once the Session holds a GAME entity, which means game authentication has
        // finished; otherwise the test fails after waitFor's 10-second limit.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME));
        return activity;
    }

    /**
     * Registers a new user with the stand-in; it becomes the Session's signed-in user.
     */
    public static String signIn(String name) {
        im.getsocial.sdk.core.operations.AuthenticateUserWithRegistration registration = new im.getsocial.sdk.core.operations.AuthenticateUserWithRegistration();
        registration.username = name + System.nanoTime() % 1000000;
        registration.email = registration.username + "@example.com";
        registration.password = "secret1";
        registration.passwordRepeated = "secret1";
        im.getsocial.sdk.core.operation.OperationHandler.getInstance().execute(registration);
        return Session.getInstance().get(Session.Entity.Type.USER).getGuid();
    }

    /**
     * Polls every 10 ms for up to 10 s, idling the main looper before each check so posted work
     * can run. On timeout it checks once more and fails with "timed out".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lets posted work and animations run for a while.
     */
    public static void settle() throws InterruptedException {
        // Advances the looper clock by 100 ms twenty times, about 2 s of looper time, so delayed
        // posts and animations can finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Depth-first, with a parent before its children; the root itself is included when it matches.
     */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Matches a substring and returns the first hit in depth-first order, or null if none matches.
     */
    public static TextView findText(View root, String text) {
        for (TextView view : find(root, TextView.class)) {
            if (view.getText().toString().contains(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The last view so described: the one on the window's top page.
     */
    public static View described(String contentDescription) {
        // Keeps overwriting on each match, so the last view in depth-first order wins.
        // String.valueOf turns a missing description into "null".
        View described = null;
        for (View view : find(decor(), View.class)) {
            if (contentDescription.contentEquals(String.valueOf(view.getContentDescription()))) {
                described = view;
            }
        }
        return described;
    }

    public static View decor() {
        return activity.getWindow().getDecorView();
    }
}
