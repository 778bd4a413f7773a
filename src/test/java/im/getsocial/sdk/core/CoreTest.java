package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;

import im.getsocial.sdk.core.UI.ContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void startCreatesSessionAndAuthenticatesGame() throws Exception {
        startGame();
        Session session = Session.getInstance();
        assertTrue(session.has(Session.Entity.Type.SESSION));
        assertEquals("Demo Game", ((im.getsocial.sdk.core.resources.entities.AuthGame) session.get(Session.Entity.Type.GAME).getResource()).getDisplayName());
    }

    @Test
    public void windowShowsPushesAndCloses() throws Exception {
        startGame();
        ContentView first = new ContentView(activity);
        first.setTitle("First");
        GetSocial.getController().showContentView(first);
        settle();
        assertNotNull(findText(decor(), "First"));
        ContentView second = new ContentView(activity);
        second.setTitle("Second");
        first.next(second);
        settle();
        assertNotNull(findText(decor(), "Second"));
        assertTrue(GetSocial.getInstance().handleBackButtonPressed());
        settle();
        assertNotNull(findText(decor(), "First"));
        assertNull(findText(decor(), "Second"));
        GetSocial.getInstance().handleBackButtonPressed();
        settle();
        assertFalse(GetSocial.getInstance().handleBackButtonPressed());
    }
}
