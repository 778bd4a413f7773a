/*
 * Robolectric tests that drive the activity feed interface end to end. They open feeds built by
 * ActivitiesViewBuilder, post through the input, like, open comments, page in older ones, and
 * route action-button and avatar clicks to the game's listeners. The static helpers read the
 * visible window through decor(): rows returns the shown Activity components and items the data
 * behind the top list. open rebuilds the window, and submit types into the post field and presses
 * send. Each test uses a fresh group name from System.nanoTime, so posts from other runs do not
 * show up.
 */
package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.UI.components.Activity;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.Like;
import im.getsocial.sdk.core.UI.components.Likes;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Hidden Activity views are skipped, so only rows on screen are counted.
     */
    static List<Activity> rows() {
        List<Activity> rows = new ArrayList<>();
        for (Activity row : find(decor(), Activity.class)) {
            if (row.isShown()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The posts, or the post and its comments, in the list of the window's top page.
     */
    static List<im.getsocial.sdk.core.resources.entities.Activity> items() {
        List<im.getsocial.sdk.core.resources.entities.Activity> items = new ArrayList<>();
        List<im.getsocial.sdk.core.UI.components.LoadMoreListView> lists = find(decor(), im.getsocial.sdk.core.UI.components.LoadMoreListView.class);
        // The last list found is taken as the top page's list, on the grounds that pages pushed
        // later sit after earlier ones in the view tree.
        android.widget.ListView list = lists.get(lists.size() - 1);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((im.getsocial.sdk.core.resources.entities.Activity) list.getAdapter().getItem(i));
        }
        return items;
    }

    static void open(ActivitiesViewBuilder builder) throws Exception {
        // The old window goes first, without animation, so the new feed is the only one on screen
        // and its rows are not mixed with earlier ones.
        GetSocial.getController().removeWindow(false);
        builder.show();
        settle();
    }

    static void submit(String text) throws Exception {
        // Found by content description. settle lets the send finish and the list refresh before
        // the caller asserts.
        EditText input = (EditText) described("Post text");
        input.setText(text);
        described("Send button").performClick();
        settle();
    }

    @Test
    public void feedShowsTheGamesPostsNewestFirstAndGroupsTheirTaggedPosts() throws Exception {
        startGame();
        open(ActivitiesViewBuilder.construct());
        List<Activity> rows = rows();
        // The game feed lists the newest post first: the level 2 post above the welcome post, with
        // the game's name, a relative time and a comments link.
        assertTrue(rows.size() >= 2);
        assertNotNull(findText(rows.get(0), "Level 2 is out."));
        assertNotNull(findText(rows.get(0), "Demo Game"));
        assertNotNull(findText(rows.get(0), "ago"));
        assertNotNull(findText(rows.get(0), Localisation.getStrings().ViewCommentsLink));
        assertNotNull(findText(rows.get(1), "Welcome to Demo Game!"));

        String group = "g" + System.nanoTime();
        open(ActivitiesViewBuilder.construct(group, null));
        // A new group has no posts, so the empty view is shown.
        assertTrue(find(decor(), EmptyView.class).get(0).isShown());

        signIn("poster");
        // Posts made in a tagged group feed: a feed filtered by red and green must then show only
        // the red post, not the blue one.
        open(ActivitiesViewBuilder.construct(group, new String[]{"red"}));
        submit("Red post");
        open(ActivitiesViewBuilder.construct(group, new String[]{"blue"}));
        submit("Blue post");
        open(ActivitiesViewBuilder.construct(group, new String[]{"red", "green"}));
        assertEquals(1, items().size());
        assertEquals("Red post", items().get(0).getText());

        ActivitiesViewBuilder restored = ActivitiesViewBuilder.construct();
        // serialize and deserialize carry the group and tags into a builder created without them,
        // and the restored feed filters like the one it came from.
        restored.deserialize(new JSONObject(ActivitiesViewBuilder.construct(group, new String[]{"blue"}).serialize()));
        open(restored);
        assertEquals(1, items().size());
        assertEquals("Blue post", items().get(0).getText());
    }

    @Test
    public void signedInUserPostsFromTheFeedAndEmptyTextIsNotSent() throws Exception {
        startGame();
        String user = signIn("ann");
        String group = "g" + System.nanoTime();
        open(ActivitiesViewBuilder.construct(group, null));
        // Text made only of whitespace sends nothing, so the feed stays empty.
        submit("   ");
        assertTrue(rows().isEmpty());
        submit("Hello group");
        waitFor(() -> rows().size() == 1);
        assertNotNull(findText(rows().get(0), "Hello group"));
        // The row shows the poster's display name as the server stored it.
        assertNotNull(findText(rows().get(0), server.getUser(user).getString("display_name")));
        // The input is emptied after a successful post.
        assertEquals("", ((EditText) described("Post text")).getText().toString());

        // With the input disabled, pressing send must not post. The pause and settle give any
        // stray request time to show up before the rows are counted.
        find(decor(), im.getsocial.sdk.core.UI.components.Input.class).get(0).setEnabled(false);
        submit("Not sent");
        Thread.sleep(300);
        settle();
        assertEquals(1, rows().size());
    }

    @Test
    public void likeChangesAtOnceIsKeptAndAFailureUndoesIt() throws Exception {
        startGame();
        signIn("liker");
        String group = "g" + System.nanoTime();
        open(ActivitiesViewBuilder.construct(group, null));
        submit("Like me");
        waitFor(() -> rows().size() == 1);
        Activity row = rows().get(0);
        Like like = find(row, Like.class).get(0);
        Likes likes = find(row, Likes.class).get(0);

        // The like is shown as selected and the count rises before the server answers.
        like.performClick();
        assertTrue(like.isSelected());
        assertEquals(1, likes.getNumberOfLikes());
        settle();
        // Reopening reloads the feed from the server, which shows the like was kept there.
        open(ActivitiesViewBuilder.construct(group, null));
        assertTrue(find(rows().get(0), Like.class).get(0).isSelected());

        // Clicking the count opens the list of likers: one line reading "1 like" and a single
        // UserRow.
        find(rows().get(0), Likes.class).get(0).performClick();
        settle();
        assertNotNull(findText(decor(), "1 " + Localisation.getStrings().ViewLikeLink));
        assertEquals(1, find(decor(), im.getsocial.sdk.core.UI.components.UserRow.class).size());

        // A request the server refuses puts the like back as it was.
        open(ActivitiesViewBuilder.construct(group, null));
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        // Storing a wrong secret for the same user makes the server refuse the next signed
        // request.
        Session.getInstance().put(Session.Entity.Type.USER, user.getGuid(), "wrong-secret", user.getResource());
        like = find(rows().get(0), Like.class).get(0);
        like.performClick();
        // The click unlikes at once. When the refused request returns, the like goes back to
        // selected and the generic error toast appears.
        assertFalse(like.isSelected());
        waitFor(() -> find(rows().get(0), Like.class).get(0).isSelected());
        assertEquals(Localisation.getStrings().ErrorGeneric, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postOpensWithCommentsTakesANewOneAndLoadsOlderOnes() throws Exception {
        startGame();
        signIn("commenter");
        String group = "g" + System.nanoTime();
        open(ActivitiesViewBuilder.construct(group, null));
        submit("Talk about this");
        waitFor(() -> rows().size() == 1);
        // Clicking a row opens the post together with its comments.
        rows().get(0).performClick();
        settle();
        // Twelve comments are posted from the post's own page.
        for (int i = 1; i <= 12; i++) {
            submit("Comment " + i);
        }
        assertNotNull(findText(decor(), "Comment 12"));

        open(ActivitiesViewBuilder.construct(group, null));
        // The comments link opens the post from the feed. The 11 items are the post plus the
        // newest ten comments.
        described("Comments").performClick();
        settle();
        assertEquals(11, items().size());
        // The first comment list is kept, to show later that loading in a new page leaves it
        // untouched.
        android.widget.ListView closed = find(decor(), im.getsocial.sdk.core.UI.components.CommentList.class).get(0);
        open(ActivitiesViewBuilder.construct(group, null));
        described("Comments").performClick();
        settle();
        // Index 0 is the post, so the oldest loaded comment sits at index 1: Comment 3, since 3 to
        // 12 are the newest ten.
        assertEquals("Comment 3", items().get(1).getText());
        findText(decor(), Localisation.getStrings().CommentsMoreCommentsButton).performClick();
        settle();
        // Loading older comments adds Comment 1 and Comment 2, giving 13 items, while the kept
        // list still has 11.
        assertEquals(13, items().size());
        assertEquals("Comment 1", items().get(1).getText());
        assertEquals(11, closed.getAdapter().getCount());
    }

    @Test
    public void actionButtonAndGameAvatarReachTheGamesListeners() throws Exception {
        startGame();
        final List<String> heard = new ArrayList<>();
        // heard::add records the action string, and the avatar listener records which avatar was
        // clicked.
        GetSocial.getInstance().setOnActivityActionClickListener(heard::add);
        GetSocial.getInstance().setOnAvatarClickListener(new GetSocial.OnAvatarClickListener() {
            public void onUserAvatarClick(UserIdentity user) {
                heard.add("user " + user.getDisplayName());
            }

            public void onAppAvatarClick() {
                heard.add("app");
            }
        });
        open(ActivitiesViewBuilder.construct());
        Activity post = rows().get(0);
        int events = server.getEvents().size();
        findText(post, "Play").performClick();
        // The game post's avatar belongs to the app, so onAppAvatarClick fires rather than the
        // user callback.
        find(post, View.class).stream().filter(v -> "User Avatar".contentEquals(String.valueOf(v.getContentDescription()))).findFirst().get().performClick();
        // Both listeners fire synchronously on click, in the order of the clicks.
        assertEquals("[open_level_2, app]", heard.toString());
        // The action click is also sent as a user_activity_action_click event that carries the
        // action name.
        waitFor(() -> server.getEvents().size() > events);
        JSONObject event = server.getEvents().get(events);
        assertEquals("user_activity_action_click", event.getString("name"));
        assertEquals("open_level_2", event.getJSONObject("properties").getString("action"));
        // Both listeners are cleared so they don't reach later tests through the instance returned
        // by GetSocial.getInstance().
        GetSocial.getInstance().setOnAvatarClickListener(null);
        GetSocial.getInstance().setOnActivityActionClickListener(null);
    }
}
