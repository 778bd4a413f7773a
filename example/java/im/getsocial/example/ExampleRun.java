/*
 * Drives ExampleGame end to end in one Robolectric test. It starts StubServer, builds and resumes
 * the activity, and polls until the session holds the game. It then opens the chosen view and,
 * when needed, fills and submits the sign-up form. SDK work runs on other threads and posts back
 * to the main looper, so idle() alternates advancing the looper clock with real sleeps. find()
 * looks up fields and buttons by content description, print() walks the visible view tree, and the
 * last steps render the decor view into a PNG.
 */
package im.getsocial.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.getsocial.sdk.core.Session;
import im.getsocial.stub.StubServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example game under Robolectric against the server stand-in, opens the view named by
 * -Dexample.view (default "signup"; also feed, profile, picker, group, invite, notifications),
 * signs up first where the view needs a user, prints what the SDK's window shows and saves the
 * screen to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StubServer.start();
        ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        // Polls at most 500 times 20 ms, about ten seconds. If the game never shows up, the run
        // goes on anyway.
        for (int i = 0; i < 500 && !Session.getInstance().has(Session.Entity.Type.GAME); i++) {
            Thread.sleep(20);
        }
        String view = System.getProperty("example.view", "signup");
        game.open(view);
        idle();

        // A view that needs a user opens the sign-up screen first: sign up as a person would.
        View username = find(game.getWindow().getDecorView(), "Username Input Field");
        // When the requested view is signup itself, the form is left empty, so the empty form is
        // what gets printed and saved.
        if (username != null && !view.equals("signup")) {
            // The suffix is the millisecond clock modulo 100000: a reading ending in ...12345
            // gives player12345, so repeated runs rarely reuse a name.
            String name = "player" + System.currentTimeMillis() % 100000;
            // values pairs with fields by index; the password appears twice so the confirmation
            // field matches it.
            String[] values = {name, name + "@example.com", "secret1", "secret1"};
            String[] fields = {"Username Input Field", "Email Input Field", "Password Input Field", "Password Confirmation Field"};
            // If a field is missing, find returns null and setText throws NullPointerException.
            for (int i = 0; i < fields.length; i++) {
                ((TextView) find(game.getWindow().getDecorView(), fields[i])).setText(values[i]);
            }
            find(game.getWindow().getDecorView(), "Sign Up").performClick();
            idle();
        }

        View screen = game.getWindow().getDecorView();
        System.out.println("The SDK window shows:");
        print(screen);

        // Measures with EXACTLY specs at the window's current size and then lays out, so draw
        // paints every view at its final bounds. A zero width or height would make createBitmap
        // throw.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/example.png");
    }

    /**
     * Runs forty rounds. Each moves the main looper's clock on by 100 ms, running what is due,
     * then sleeps 20 ms so background threads can post results. That totals about 4 s of simulated
     * time and 0.8 s of real time.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Searches depth-first in pre-order and returns the first view whose content description
     * equals the text, or null when none does. A view without a description compares as the text
     * "null".
     */
    private static View find(View view, String contentDescription) {
        if (contentDescription.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), contentDescription);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Skips invisible or gone views together with everything under them. For a text view it prints
     * the text, or the hint when the text is empty.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A drawing made by hand has no frame clock, so animations that ran are shown as ended.
        view.clearAnimation();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // For example, an empty field with hint Username prints (Username). An empty field
            // with no hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
