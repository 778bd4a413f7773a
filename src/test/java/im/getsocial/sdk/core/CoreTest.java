/*
 * Robolectric tests for the SDK core, run against the server and helpers from TestSupport. They
 * cover session start and restore from the "Session" preferences, request signing and the response
 * cache, analytics filtering, and the window's page stack and animations. They also cover
 * configuration defaults, overrides and density scaling, localisation, error toasts and build
 * constants. Most tests begin with startGame, then poll with waitFor or call settle before
 * asserting, because network replies and UI changes finish in the background.
 */
package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.configuration.Configuration;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.strings.Localisation;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void firstStartCreatesSessionAndGameThatASecondStartRestores() throws Exception {
        startGame();
        Session session = Session.getInstance();
        String sessionGuid = session.get(Session.Entity.Type.SESSION).getGuid();
        assertEquals("Demo Game", ((AuthGame) session.get(Session.Entity.Type.GAME).getResource()).getDisplayName());
        // The session guid is stored under "SESSION_guid" and the game secret under "GAME_secret";
        // these stored keys are what let a fresh Session restore them.
        assertEquals(sessionGuid, prefs().getString("SESSION_guid", null));
        assertNotNull(prefs().getString("GAME_secret", null));

        // A new Session instance plus a second init mimics an app restart. Getting the same
        // session guid back shows it was read from the preferences and not created anew.
        Session.getNewInstance(RuntimeEnvironment.getApplication());
        GetSocial.getInstance(activity).init("demo-game", "demo-key");
        // The game's resource can arrive after the entity itself, so the wait covers both.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME) && Session.getInstance().get(Session.Entity.Type.GAME).getResource() != null);
        assertEquals(sessionGuid, Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());

        // Records each type whose after value is null, that is, each removal that clear announces
        // to observers.
        java.util.List<Session.Entity.Type> removed = new java.util.ArrayList<>();
        Session.addEntityChangedObserver(new im.getsocial.sdk.core.observers.EntityChangedObserver(false) {
            protected void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after) {
                if (after == null) removed.add(type);
            }
        });
        Session.getInstance().clear();
        assertTrue(removed.containsAll(java.util.Arrays.asList(Session.Entity.Type.SESSION, Session.Entity.Type.GAME)));
        assertFalse(Session.getInstance().has(Session.Entity.Type.SESSION));
        assertFalse(Session.getInstance().has(Session.Entity.Type.GAME));
        // clear must also wipe the stored keys, or the next start would restore the cleared
        // session.
        assertNull(prefs().getString("SESSION_guid", null));
        assertNull(prefs().getString("GAME_guid", null));
    }

    @Test
    public void wrongGameKeyLeavesNoGame() throws Exception {
        startGame("wrong-key");
        // A session still forms with a bad key. The half-second pause gives the refused game
        // request time to finish before checking that no GAME entity was stored.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.SESSION));
        Thread.sleep(500);
        assertFalse(Session.getInstance().has(Session.Entity.Type.GAME));
    }

    @Test
    public void serverAcceptsSignedRequestsAndRefusesBadlyOrUnsigned() throws Exception {
        startGame();
        String gameUri = "games/" + Session.getInstance().get(Session.Entity.Type.GAME).getGuid();
        // A GetSocialCommunication built from the game's uri is expected to carry a valid
        // signature, so the server answers 200.
        GetSocialCommunication signed = new GetSocialCommunication(gameUri);
        signed.run();
        assertEquals(200, signed.getResponseCode());

        // A plain Communication with hand-set CAP headers: the session guid is real but the
        // signature is not, so the server must refuse it with 401.
        Communication forged = new Communication(Communication.Method.GET, GetSocial.API + gameUri, null);
        forged.setHeader("CAP", "CAP 99 session:" + Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());
        forged.setHeader("CAP_SIG", "0000");
        forged.run();
        assertEquals(401, forged.getResponseCode());

        // Without a session nothing can be signed, but a GET that prefers the cache is answered
        // from the stored response.
        Session.getInstance().clear();
        GetSocialCommunication unsigned = new GetSocialCommunication(gameUri);
        unsigned.run();
        assertEquals(401, unsigned.getResponseCode());
        // What the cache returns is the earlier 200 response for this uri; its body carries the
        // uri that was asked for.
        GetSocialCommunication cached = new GetSocialCommunication(gameUri);
        cached.setPreferCache(true);
        cached.run();
        assertEquals(200, cached.getResponseCode());
        assertEquals(gameUri, cached.getResponseBodyAsJSONObject().getString("uri"));
    }

    @Test
    public void analyticsSendsEventsTheGameDoesNotDisable() throws Exception {
        startGame();
        // Events already recorded are counted first, so only this test's events are compared.
        int before = server.getEvents().size();
        // disabled_event is expected to be filtered out by the game's settings, while level_up
        // passes.
        Analytics.getInstance().track("disabled_event", Collections.singletonMap("a", (Object) 1));
        Analytics.getInstance().track("level_up", Collections.singletonMap("level", (Object) 2));
        // After the first new event arrives, a short pause lets any stray disabled_event arrive
        // too. Exactly one new event, level_up with level 2, shows the other was dropped.
        waitFor(() -> server.getEvents().size() > before);
        Thread.sleep(200);
        assertEquals(before + 1, server.getEvents().size());
        assertEquals("level_up", server.getEvents().get(before).getString("name"));
        assertEquals(2, server.getEvents().get(before).getJSONObject("properties").getInt("level"));
    }

    @Test
    public void windowShowsTitlePushesPopsAndCloses() throws Exception {
        startGame();
        ContentView first = page("First");
        GetSocial.getController().showContentView(first);
        settle();
        assertNotNull(findText(decor(), "First"));
        // next pushes a page on top of the current one within the same window.
        first.next(page("Second"));
        settle();
        assertNotNull(findText(decor(), "Second"));
        // Back pops the top page and reports the press as handled.
        assertTrue(GetSocial.getInstance().handleBackButtonPressed());
        settle();
        assertNotNull(findText(decor(), "First"));
        assertNull(findText(decor(), "Second"));

        // Closing removes the whole window, so a later back press is no longer handled and returns
        // false.
        described("Close Button").performClick();
        settle();
        assertNull(findText(decor(), "First"));
        assertFalse(GetSocial.getInstance().handleBackButtonPressed());
    }

    @Test
    public void windowAnimationFollowsTheConfiguredStyle() throws Exception {
        startGame();
        // Style 0 gives no window animation, style 2 a fade and style 1 a scale.
        assertNull(openWithAnimationStyle(0));
        assertTrue(openWithAnimationStyle(2) instanceof AlphaAnimation);
        assertTrue(openWithAnimationStyle(1) instanceof ScaleAnimation);

        // Style 3 scales about the window's centre while it slides up from a quarter of its height.
        Animation slideUp = openWithAnimationStyle(3);
        assertTrue(slideUp instanceof AnimationSet);
        int width = GetSocial.getConfiguration().getDimension("window.width");
        int height = GetSocial.getConfiguration().getDimension("window.height");
        // The animation is sized as if the window filled its parent, sampled one millisecond after
        // its start, and the window's centre point is mapped through the resulting matrix.
        slideUp.initialize(width, height, width, height);
        Transformation transformation = new Transformation();
        slideUp.getTransformation(slideUp.getStartTime() + 1, transformation);
        float[] centre = {width / 2f, height / 2f};
        transformation.getMatrix().mapPoints(centre);
        // Two pixels of slack absorb the small progress made in that first millisecond.
        assertEquals(width / 2f, centre[0], 2);
        // A centre at 0.75 of the height means the window starts a quarter of its height lower:
        // for height 400 the centre at 200 maps to 300.
        assertEquals(height * 0.75f, centre[1], 2);
    }

    @Test
    public void configurationDefaultsApplyAndFilesOrUrlsReplaceThem() throws Exception {
        startGame();
        Configuration configuration = GetSocial.getConfiguration();
        // clear drops every override, so the values read below are the built-in defaults.
        configuration.clear();
        assertEquals(48, configuration.getDimension("header.height"));
        assertEquals(0xFFDDDDDD, configuration.getColor("divider.bg-color"));
        assertTrue(configuration.getDrawable("window.bg-color") instanceof ColorDrawable);
        assertEquals(64, configuration.getBitmap("avatar.default-image").getWidth());
        // An unknown image name still yields a bitmap, one pixel wide, instead of null.
        assertEquals(1, configuration.getBitmap("no.such-image").getWidth());
        assertEquals(1, configuration.getAnimationStyle("window.animation-style"));

        // A local JSON file overrides the width and the background colour; keys it leaves out,
        // such as header.height, keep their defaults.
        configuration.setConfiguration(new File("stubs/files/config.json").getAbsolutePath());
        assertEquals(200, configuration.getDimension("window.width"));
        assertEquals(0xFF000080, configuration.getColor("window.bg-color"));
        assertEquals(48, configuration.getDimension("header.height"));

        configuration.clear();
        configuration.setConfiguration(GetSocial.API + "files/config.json");
        // The file loads in the background, where nothing else may read the configuration.
        for (int i = 0; i < 20 && !(configuration.isInitialized() && configuration.getAnimationStyle("window.animation-style") == 0); i++) {
            Thread.sleep(500);
        }
        assertEquals(0, configuration.getAnimationStyle("window.animation-style"));
        assertEquals(0xFFFFFF00, configuration.getTextStyle("title.text-style").getTextColor());
        // Cleared again so that later tests start from the defaults.
        configuration.clear();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void configurationScalesWithTheScreenDensity() throws Exception {
        startGame();
        Configuration configuration = GetSocial.getConfiguration();
        configuration.clear();
        // xhdpi has density 2, so the default header height of 48 doubles to 96, and a hard-coded
        // 10 becomes 20.
        assertEquals(96, configuration.getDimension("header.height"));
        assertEquals(20, configuration.scaleHardcodedValue(10));
        // Text sizes are given in pixels of the base design's density and stay as they are.
        assertEquals(18f, configuration.getTextStyle("title.text-style").getTextSize(), 0.01);
        // Image insets are given for a 640 ppi design.
        assertEquals(16, configuration.getInsets("load-more-button.bg-image-normal-insets").left);
        // Window sizes up to 1 are parts of the base design.
        assertEquals(Math.round(320 * 0.95f * 2), configuration.getDimension("window.width"));
    }

    @Test
    public void textsAreLocalisedAndErrorsShown() throws Exception {
        startGame();
        Locale.setDefault(Locale.GERMAN);
        // German finds its own key. French has none, so the English text is picked, and text that
        // only looks like JSON comes back unchanged.
        assertEquals("Spielen", Localisation.getLocalisedString("{\"en\":\"Play\",\"de\":\"Spielen\"}"));
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Play", Localisation.getLocalisedString("{\"en\":\"Play\",\"de\":\"Spielen\"}"));
        assertEquals("{not json", Localisation.getLocalisedString("{not json"));
        // The default locale is process-wide, so it is put back for other tests.
        Locale.setDefault(Locale.ENGLISH);

        // ErrorManager shows the error as a toast, whose text must equal the Strings field.
        ErrorManager.error(activity, ErrorManager.Error.NoInternetConnection);
        assertEquals(Localisation.getStrings().ErrorNoInternet, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pluginUtilsAndBuildConfig() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own package is expected to count as installed and a made-up name not to.
        assertTrue(PluginUtils.isPackageInstalled(context.getPackageName(), context));
        assertFalse(PluginUtils.isPackageInstalled("no.such.package", context));
        // API_VERSION is compared as the string "25", and isMasterEnvironment is expected to be
        // false in this build.
        assertEquals("25", GetSocialBuildConfig.API_VERSION);
        assertFalse(GetSocialBuildConfig.isMasterEnvironment());
    }

    /**
     * Sets the style inside a begin and end transaction, opens a page, and reads the animation on
     * the second child of the newest view in the activity's content frame. It then removes the
     * window without animating, so the next call starts from an empty screen.
     */
    private static Animation openWithAnimationStyle(int style) throws Exception {
        Configuration configuration = GetSocial.getConfiguration();
        configuration.beginTransaction();
        configuration.setAnimationStyle("window.animation-style", style);
        configuration.endTransaction();
        GetSocial.getController().showContentView(page("Animated"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        Animation animation = ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).getAnimation();
        GetSocial.getController().removeWindow(false);
        return animation;
    }

    /**
     * A bare ContentView whose title is its only text, which findText uses to tell the pages
     * apart.
     */
    private static ContentView page(String title) {
        ContentView page = new ContentView(activity);
        page.setTitle(title);
        return page;
    }

    /**
     * The preferences file named "Session", where the tests above read the stored session and game
     * keys.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Session", Context.MODE_PRIVATE);
    }
}
