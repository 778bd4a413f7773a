/*
 * Exercises the SDK's profile, follow, avatar upload, user picker and group profile screens under
 * Robolectric, tapping views as a user would and checking both the window and the test server. The
 * helpers below wrap the common moves: show puts a ContentView into the SDK window, and click taps
 * a view, each followed by settle so the UI has caught up before the next assertion. text and rows
 * read the current window. Views are located by content description through described, so the
 * tests depend on those descriptions. Tests that choose an image first seed the media store with
 * galleryWithOneImage and then tap it with pickTheImage.
 */
package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.builder.ActivitiesViewBuilder;
import im.getsocial.sdk.core.UI.builder.UserListViewBuilder;
import im.getsocial.sdk.core.UI.components.Follow;
import im.getsocial.sdk.core.UI.components.UserRow;
import im.getsocial.sdk.core.UI.content.GroupProfile;
import im.getsocial.sdk.core.UI.content.UserProfile;
import im.getsocial.sdk.core.operations.PostActivity;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    static String text(String description) {
        // The cast means the description must name a TextView, such as the Followers and Following
        // counters.
        return ((TextView) described(description)).getText().toString();
    }

    static void show(ContentView view) throws Exception {
        // Hands the view straight to the SDK controller rather than going through a ViewBuilder,
        // then settles.
        GetSocial.getController().showContentView(view);
        settle();
    }

    static void click(View view) throws Exception {
        view.performClick();
        settle();
    }

    static List<UserRow> rows() {
        // Every UserRow in the current window's decor, in the order find returns them.
        return find(decor(), UserRow.class);
    }

    /**
     * The device's gallery, as the host gives it: one image file.
     */
    static void galleryWithOneImage() throws Exception {
        // The read permission is granted first so the SDK's image picker may read the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An 800 by 600 image filled with 0xff00aa00. The upload test later compares the centre
        // pixel of the shown avatar with this same colour.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00aa00);
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Inserting the row yields a content URI, and the PNG bytes are written through it.
        // try-with-resources closes the stream so the file is complete before the picker reads it.
        android.net.Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (java.io.OutputStream out = activity.getContentResolver().openOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void pickTheImage() throws Exception {
        // Settles first so the picker has been laid out, then taps the first ImageView described
        // as "Image". If there is none, the test fails at once instead of hanging.
        settle();
        for (ImageView image : find(decor(), ImageView.class)) {
            if ("Image".contentEquals(String.valueOf(image.getContentDescription()))) {
                click(image);
                return;
            }
        }
        fail("no image to pick");
    }

    @Test
    public void postAvatarOpensTheProfileWhereFollowingChangesAtOnceAndIsKept() throws Exception {
        startGame();
        String other = signIn("other");
        PostActivity post = new PostActivity();
        // A fresh group per run, so the feed shows only this post.
        post.group = "people" + System.nanoTime();
        post.text = "Hi from other";
        OperationHandler.getInstance().execute(post);
        // Signing in as "me" after posting as "other" makes the feed show another user's post.
        String me = signIn("me");

        ActivitiesViewBuilder.construct(post.group, null).show();
        settle();
        // Tapping the post's avatar opens the other user's profile, which starts with zero
        // followers.
        click(described("User Avatar"));
        String otherName = server.getUser(other).getString("display_name");
        assertNotNull(findText(decor(), otherName));
        assertEquals("0", text("Followers"));

        // On another user's profile the Avatar view acts as the follow toggle. One tap raises
        // Followers to 1 at once, and exactly one visible image shows the follow badge's selected
        // bitmap.
        click(described("Avatar"));
        assertEquals("1", text("Followers"));
        assertEquals(1, find(decor(), ImageView.class).stream().filter(View::isShown).filter(v -> v.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) v.getDrawable()).getBitmap() == GetSocial.getConfiguration().getBitmap("follow-badge.bg-image-selected")).count());

        // Opening both profiles afresh shows the follow was kept: other has 1 follower and me
        // follows 1.
        GetSocial.getController().removeWindow(false);
        show(new UserProfile(activity, other));
        assertEquals("1", text("Followers"));
        GetSocial.getController().removeWindow(false);
        show(new UserProfile(activity, me));
        assertEquals("1", text("Following"));
        // Clicking the counter's parent opens the list of followed users. Its Follow control
        // starts selected, and tapping it unfollows.
        click((View) described("Following").getParent());
        assertEquals(1, rows().size());
        Follow follow = find(rows().get(0), Follow.class).get(0);
        assertTrue(follow.isSelected());
        click(follow);
        assertFalse(follow.isSelected());

        // After the unfollow, a fresh load of other's profile shows 0 followers and an empty
        // followers list.
        GetSocial.getController().removeWindow(false);
        show(new UserProfile(activity, other));
        assertEquals("0", text("Followers"));
        click((View) described("Followers").getParent());
        assertTrue(rows().isEmpty());

        GetSocial.getController().removeWindow(false);
        // An unknown guid makes the profile report its load failure as a toast.
        show(new UserProfile(activity, "no-such-user"));
        assertEquals("An error occured while trying to retrieve the requested user.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnImageOnOnesOwnProfileUploadsTheAvatar() throws Exception {
        startGame();
        String me = signIn("avatar");
        galleryWithOneImage();
        show(new UserProfile(activity, me));
        // Snapshot of the server's avatar, so the wait below ends only once the upload has
        // replaced it.
        String before = server.getUser(me).getString("avatar");
        // On one's own profile, tapping Avatar opens the image picker instead of following.
        click(described("Avatar"));
        pickTheImage();
        waitFor(() -> {
            try {
                return !server.getUser(me).getString("avatar").equals(before);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        String url = server.getUser(me).getString("avatar");
        // Then waits until the session's user carries the same URL, so the profile view has the
        // new avatar to show.
        waitFor(() -> url.equals(((im.getsocial.sdk.core.resources.entities.User) Session.getInstance().get(Session.Entity.Type.USER).getResource()).getAvatar()));
        // Fetching the URL with a GET Communication checks that the server actually serves the
        // uploaded file.
        im.getsocial.sdk.core.communication.Communication image = new im.getsocial.sdk.core.communication.Communication(im.getsocial.sdk.core.communication.Communication.Method.GET, url, null);
        image.run();
        assertEquals(200, image.getResponseCode());
        Bitmap shown = ((BitmapDrawable) ((ImageView) described("Avatar")).getDrawable()).getBitmap();
        // The centre pixel of the displayed bitmap must match the colour the gallery image was
        // filled with.
        assertEquals(0xff00aa00, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void userPickerHandsTheChosenFollowedUserOrACancelToItsObservers() throws Exception {
        startGame();
        String friend = signIn("friend");
        signIn("picker");
        // "picker" signs in last and follows "friend", so the picker list holds exactly that one
        // user.
        show(new UserProfile(activity, friend));
        click(described("Avatar"));
        GetSocial.getController().removeWindow(false);

        final List<String> heard = new ArrayList<>();
        UserListViewBuilder.UserListObserver observer = new UserListViewBuilder.UserListObserver() {
            public void onUserSelected(UserIdentity userIdentity) {
                heard.add("selected " + userIdentity.getGuid());
            }

            public void onCancel() {
                heard.add("cancel");
            }
        };
        // Records the action name and its data joined by a space, giving entries such as
        // "didSelectUser {...}".
        ViewBuilder.ViewBuilderActionObserver actions = (action, data) -> heard.add(action + " " + data);
        UserListViewBuilder.construct(observer).setViewBuilderActionObserver(actions).show();
        settle();
        ListView list = find(decor(), ListView.class).get(0);
        // Picking the only row calls onUserSelected first and then the action observer. Its user
        // JSON starts after the 14 characters of "didSelectUser ".
        list.performItemClick(rows().get(0), 0, 0);
        settle();
        assertEquals("selected " + friend, heard.get(0));
        assertTrue(heard.get(1).startsWith("didSelectUser "));
        assertEquals(friend, new JSONObject(heard.get(1).substring(14)).getString("guid"));
        // Choosing a user closes the picker, so its Close Button is no longer found.
        assertNull(described("Close Button"));

        heard.clear();
        UserListViewBuilder.construct(observer).setViewBuilderActionObserver(actions).show();
        settle();
        // Closing instead calls onCancel and then the action observer with empty data, hence the
        // trailing space in "didCancel ".
        click(described("Close Button"));
        assertEquals("[cancel, didCancel ]", heard.toString());
    }

    @Test
    public void groupProfileAddsRemovesParticipantsUploadsItsAvatarAndChecksBeforeSaving() throws Exception {
        startGame();
        String first = signIn("first");
        String second = signIn("second");
        signIn("owner");
        // The owner follows both other users so both can be offered as participants.
        for (String guid : new String[]{first, second}) {
            show(new UserProfile(activity, guid));
            click(described("Avatar"));
            GetSocial.getController().removeWindow(false);
        }
        galleryWithOneImage();
        show(new GroupProfile(activity));
        // The upload count is read before picking, so the wait detects exactly one new upload for
        // the group avatar.
        int uploads = server.getUploadCount();
        click(described("Upload Avatar"));
        pickTheImage();
        waitFor(() -> server.getUploadCount() == uploads + 1);

        for (int i = 0; i < 2; i++) {
            click((View) described("Add Participants").getParent());
            // The participant picker is the last ListView in the decor, while the group's own
            // participant list stays first.
            ListView picker = find(decor(), ListView.class).get(find(decor(), ListView.class).size() - 1);
            // Each round opens the picker afresh and taps row i, so the two rounds add two
            // different users.
            picker.performItemClick(picker.getChildAt(i), i, i);
            settle();
        }
        ListView participants = find(decor(), ListView.class).get(0);
        // Header rows are subtracted, so only participants are counted.
        assertEquals(2, participants.getAdapter().getCount() - participants.getHeaderViewsCount());

        // Saving with no name is refused with the no-name toast.
        click(described("Save"));
        assertEquals(Localisation.getStrings().GroupChatNoName, ShadowToast.getTextOfLatestToast());
        ((EditText) described("Group Name Input")).setText("Team");

        // A long click on position 0, a header row, is not handled and returns false. At the first
        // participant position it opens a dialog whose first item removes that participant.
        assertFalse(participants.getOnItemLongClickListener().onItemLongClick(participants, null, 0, 0));
        participants.getOnItemLongClickListener().onItemLongClick(participants, null, participants.getHeaderViewsCount(), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(1, participants.getAdapter().getCount() - participants.getHeaderViewsCount());
        click(described("Save"));
        // With a name but only one participant, saving is refused with the no-participants toast.
        assertEquals(Localisation.getStrings().GroupChatNoParticipants, ShadowToast.getTextOfLatestToast());

        // Both rows are tapped within one opening of the picker, and the count returns to 2.
        click((View) described("Add Participants").getParent());
        ListView picker = find(decor(), ListView.class).get(find(decor(), ListView.class).size() - 1);
        picker.performItemClick(picker.getChildAt(0), 0, 0);
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        settle();
        assertEquals(2, participants.getAdapter().getCount() - participants.getHeaderViewsCount());
        click(described("Save"));
        // A successful save closes the group profile, so Save is no longer found.
        assertNull(described("Save"));
    }
}
