/*
 * Drives the sign-up form that the SDK puts up when a view needing an authenticated user is shown
 * with nobody signed in. It checks the form's own validation, the server's rejections, the plug-in
 * login button and the terms link. Waiting is such a view, and a successful sign-up is expected to
 * carry on to it, which the tests detect by its title. fill writes the four form fields in layout
 * order and presses Sign Up. shows counts a text only when it is visible.
 */
package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.components.FacebookButton;
import im.getsocial.sdk.core.UI.components.LoadingIndicator;
import im.getsocial.sdk.core.plugins.LoginPlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.strings.Localisation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private static final Localisation.Strings strings = Localisation.getStrings();

    /**
     * A view that needs a signed-in user, as a game would open one.
     */
    static class Waiting extends ViewBuilder {
        @Override
        protected boolean needsAuthenticatedUser() {
            // Returning true routes show through sign-up first whenever no user is in the session.
            return true;
        }

        @Override
        protected ContentView getContentView(Context context) {
            ContentView view = new ContentView(context);
            view.setTitle("Waiting view");
            return view;
        }
    }

    static void openSignUp() throws Exception {
        startGame();
        new Waiting().show();
        settle();
        assertNotNull(described("Username Input Field"));
    }

    static void fill(String username, String email, String password, String repeated) throws Exception {
        // Relies on exactly four EditTexts, in the order username, email, password, repeated
        // password. A fifth field would run past the array and throw.
        String[] values = {username, email, password, repeated};
        int i = 0;
        for (EditText field : find(decor(), EditText.class)) {
            field.setText(values[i++]);
        }
        described("Sign Up").performClick();
        settle();
    }

    static boolean shows(String text) {
        View view = findText(decor(), text);
        // A label that is found but hidden counts as not shown.
        return view != null && view.isShown();
    }

    @Test
    public void signUpWithEmailChecksTheFormRegistersAndOpensTheWaitingView() throws Exception {
        openSignUp();
        // With an empty form, each required field shows its own empty-field error.
        fill("", "", "", "");
        assertTrue(shows(strings.SignUpUsernameEmptyErrorMessage));
        assertTrue(shows(strings.SignUpEmailEmptyErrorMessage));
        assertTrue(shows(strings.SignUpPasswordEmptyErrorMessage));

        // A malformed email and the password abc12 both fail validation, and the now-filled
        // username clears its empty error.
        fill("ann", "not-an-email", "abc12", "abc12");
        assertTrue(shows(strings.SignUpEmailInvalidErrorMessage));
        assertTrue(shows(strings.SignUpPasswordInvalidErrorMessage));
        assertFalse(shows(strings.SignUpUsernameEmptyErrorMessage));

        fill("ann", "ann@example.com", "secret1", "secret2");
        assertTrue(shows(strings.SignUpPasswordMismatchErrorMessage));
        // Mismatched passwords stop the form before anything signs in.
        assertFalse(Session.getInstance().has(Session.Entity.Type.USER));

        // The numeric suffix keeps the username distinct across runs.
        String username = "ann" + System.nanoTime() % 100000;
        fill(username, username + "@example.com", "secret1", "secret1");
        // Success closes the form and goes on to the Waiting view.
        waitFor(() -> shows("Waiting view"));
        assertNull(described("Username Input Field"));
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        assertEquals(username, server.getUser(user.getGuid()).getString("username"));
    }

    @Test
    public void takenUsernameOrEmailShowsTheServersError() throws Exception {
        String username = "bob" + System.nanoTime() % 100000;
        openSignUp();
        fill(username, username + "@example.com", "secret1", "secret1");
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.USER));

        // Clearing the session user makes the next show ask for sign-up again.
        Session.getInstance().put(Session.Entity.Type.USER, null, null, null);
        GetSocial.getController().removeWindow(false);
        new Waiting().show();
        settle();
        // The same username with a new email hits username-in-use, and the same email with a new
        // username hits email-in-use. A username with a space gets the server's own message.
        fill(username, "other" + username + "@example.com", "secret1", "secret1");
        waitFor(() -> shows(strings.SignUpUsernameInUseErrorMessage));
        fill("x" + username, username + "@example.com", "secret1", "secret1");
        waitFor(() -> shows(strings.SignUpEmailInUseErrorMessage));
        fill("no spaces", "c@example.com", "secret1", "secret1");
        waitFor(() -> shows("Invalid username"));
        // None of the rejected attempts signed anyone in.
        assertFalse(Session.getInstance().has(Session.Entity.Type.USER));
    }

    @Test
    public void facebookButtonRunsTheLoginPlugin() throws Exception {
        final GetSocial.LoginObserver[] login = new GetSocial.LoginObserver[1];
        // The plug-in only keeps the observer, so the test decides when and how the login ends.
        PluginManager.getInstance().registerPlugin("facebook", (LoginPlugin) (context, observer, interactive) -> login[0] = observer);
        openSignUp();
        FacebookButton button = find(decor(), FacebookButton.class).get(0);

        // While the plug-in has not answered, a loading indicator is shown. An error answer hides
        // it and shows the ErrorFacebook toast.
        button.performClick();
        assertNotNull(login[0]);
        assertTrue(find(decor(), LoadingIndicator.class).stream().anyMatch(View::isShown));
        login[0].onError(new Exception("cancelled"));
        settle();
        assertEquals(strings.ErrorFacebook, ShadowToast.getTextOfLatestToast());
        assertFalse(find(decor(), LoadingIndicator.class).stream().anyMatch(View::isShown));

        button.performClick();
        // The second click stores a fresh observer, and completing it closes the form.
        login[0].onComplete();
        settle();
        assertNull(described("Username Input Field"));
        PluginManager.getInstance().registerPlugin("facebook", null);
    }

    @Test
    public void termsLinkOpensItsPageInTheWindow() throws Exception {
        openSignUp();
        // The terms link loads its page in a WebView inside the SDK window, under the
        // TermsAndConditions title.
        findText(decor(), strings.TermsAndConditionsText).performClick();
        settle();
        WebView page = find(decor(), WebView.class).get(0);
        assertEquals("http://www.app.example/terms-conditions", ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(page)).getLastLoadedUrl());
        assertTrue(shows(strings.TermsAndConditions));
    }
}
