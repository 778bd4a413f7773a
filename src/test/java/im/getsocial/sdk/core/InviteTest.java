/*
 * Drives the invite, notification and push paths of the SDK end to end under Robolectric, against
 * the test server reached through the statically imported helpers. The invite tests put
 * RecordingPlugin instances into PluginManager under the "sms" and "email" keys. This lets them
 * inspect the arguments the SDK hands to a sharing channel, and then call the plug-in's observer
 * by hand to act out what the channel reports back. PluginManager and GetSocial are singletons, so
 * the @After method clears both plug-in slots and the invite listener after every test, failing
 * ones included. The notification test switches the signed-in user between operations, and the
 * push test feeds intents straight into GetSocialReceiver.
 */
package im.getsocial.sdk.core;

import static im.getsocial.sdk.core.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.UI.builder.NotificationsViewBuilder;
import im.getsocial.sdk.core.UI.builder.SmartInviteViewBuilder;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.PostActivity;
import im.getsocial.sdk.core.operations.ToggleFollow;
import im.getsocial.sdk.core.operations.ToggleLike;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.Notification.Type;
import im.getsocial.sdk.core.strings.Localisation;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * A plug-in that keeps what it was asked to send.
     */
    static class RecordingPlugin extends InvitePlugin {
        /**
         * The fields are volatile so the test thread, which polls observer, sees values written on
         * whichever thread the SDK calls inviteFriends from. Because observer is written last, a
         * non-null observer means subject, text, url and image are already visible.
         */
        volatile String subject;
        volatile String text;
        volatile String url;
        volatile Bitmap image;
        volatile InviteFriendsObserver observer;

        /**
         * Only records its arguments and never calls the observer, so the SDK hears no outcome
         * until a test invokes the observer methods itself.
         */
        @Override
        public void inviteFriends(Context context, String subject, String text, String inviteUrl, Bitmap image, InviteFriendsObserver observer) {
            this.subject = subject;
            this.text = text;
            this.url = inviteUrl;
            this.image = image;
            this.observer = observer;
        }
    }

    /**
     * Registering null under each key empties the plug-in slots that the tests fill. The null
     * listener stops a listener from one test counting callbacks in the next.
     */
    @After
    public void unregister() {
        for (String provider : new String[]{"email", "sms"}) {
            PluginManager.getInstance().registerPlugin(provider, null);
        }
        GetSocial.getInstance().setInviteFriendsListener(null);
    }

    @Test
    public void smartInviteListsPluginProvidersAndSendsThroughTheChosenOne() throws Exception {
        startGame();
        im.getsocial.sdk.core.resources.entities.AuthGame game = (im.getsocial.sdk.core.resources.entities.AuthGame) Session.getInstance().get(Session.Entity.Type.GAME).getResource();
        // Checked before anyone signs in: the template's [APP_INVITE_URL] is replaced by exactly
        // the game's invite URL, so "Join [APP_INVITE_URL]" becomes "Join " followed by that URL.
        assertEquals("Join " + game.getInviteUrl(), InviteBuilder.formatInviteString(activity, game, null, "Join [APP_INVITE_URL]", false));
        String me = signIn("inviter");
        RecordingPlugin sms = new RecordingPlugin();
        RecordingPlugin email = new RecordingPlugin();
        // Only these two providers have plug-ins, and the list is expected to show just those,
        // which is why the "Messenger" row must be absent.
        PluginManager.getInstance().registerPlugin("sms", sms);
        PluginManager.getInstance().registerPlugin("email", email);

        SmartInviteViewBuilder.construct(PluginUtils.Source.Developer).setText("Custom [APP_NAME] [APP_INVITE_URL]")
                .setReferralData(Collections.singletonMap("level", "3")).show();
        settle();
        TextView first = findText(decor(), "Email");
        TextView second = findText(decor(), "Text message");
        assertNull(findText(decor(), "Messenger"));
        // Email sits above Text message even though sms was registered first, so row order does
        // not follow registration order.
        assertTrue(first.getTop() < second.getTop());

        // Clicking the sms row ends in RecordingPlugin.inviteFriends. Waiting for the observer,
        // which is written last, guarantees the other recorded fields are set.
        second.performClick();
        waitFor(() -> sms.observer != null);
        assertEquals("Play Demo Game with me", sms.subject);
        // In the custom text, [APP_NAME] resolves to "Demo Game" and [APP_INVITE_URL] to a URL
        // under GetSocial.API. The next assertion shows that the separately passed URL is exactly
        // the text after the "Custom Demo Game " prefix.
        assertTrue(sms.text.startsWith("Custom Demo Game " + GetSocial.API + "invite/demo-game?"));
        assertEquals(sms.url, sms.text.substring("Custom Demo Game ".length()));
        // After URL-decoding, the invite URL carries the provider and the referral map as JSON, so
        // a map of level=3 appears as referral_data={"level":"3"}.
        assertTrue(URLDecoder.decode(sms.url, "UTF-8").contains("provider=sms&referral_data={\"level\":\"3\"}"));
        assertEquals(64, sms.image.getWidth());

        // The invite window is still open after the sms send, so Email can be clicked next. Its
        // subject is built from the inviter's display name rather than the game-name subject that
        // sms got.
        findText(decor(), "Email").performClick();
        waitFor(() -> email.observer != null);
        assertEquals(server.getUser(me).getString("display_name") + " invites you", email.subject);
        assertTrue(email.text.startsWith("Custom Demo Game"));
    }

    @Test
    public void pluginOutcomesReachTheGameTheServerAndAnalytics() throws Exception {
        startGame();
        signIn("outcomes");
        // Both collect listener callbacks. intents is a one-element array so the anonymous class
        // can increment it.
        final List<Integer> invited = new ArrayList<>();
        final int[] intents = {0};
        GetSocial.getInstance().setInviteFriendsListener(new GetSocial.InviteFriendsListener() {
            public void onInviteFriendsIntent() {
                intents[0]++;
            }

            public void onInvitedFriends(int numberOfInvitedFriends) {
                invited.add(numberOfInvitedFriends);
            }
        });
        RecordingPlugin sms = new RecordingPlugin();
        PluginManager.getInstance().registerPlugin("sms", sms);
        // No plug-in is registered for "email" in this test. Only the sms send, tagged with source
        // Profile, reaches RecordingPlugin and gives the test an observer.
        InviteBuilder.construct(activity, "email").send();
        InviteBuilder.construct(activity, "sms").setSource(PluginUtils.Source.Profile).send();
        waitFor(() -> sms.observer != null);

        // Sizes are taken before the callbacks fire, so later checks look only at what these four
        // calls add.
        int events = server.getEvents().size();
        int invites = server.getInvites().size();
        // All four outcomes are reported on one observer in a row. Each is expected to log one
        // analytics event, but only onComplete posts an invite record and reaches
        // onInvitedFriends, with 2 for the recipients a and b.
        sms.observer.onClicked();
        sms.observer.onComplete("invite-1", Arrays.asList("a", "b"));
        sms.observer.onCancel();
        sms.observer.onError(new Exception("offline"));
        waitFor(() -> server.getEvents().size() >= events + 4 && server.getInvites().size() > invites);
        // onInviteFriendsIntent fired exactly once across both sends and the four callbacks.
        assertEquals(1, intents[0]);
        assertEquals(Collections.singletonList(2), invited);
        JSONObject sent = server.getInvites().get(invites);
        assertEquals("invite-1", sent.getString("invite_id"));
        assertEquals("[\"a\",\"b\"]", sent.getJSONArray("recipients").toString());

        List<String> names = new ArrayList<>();
        // The four new events may arrive in any order, so their names are sorted before comparing.
        // Each one must carry provider sms and the lower-cased source "profile".
        for (JSONObject event : server.getEvents().subList(events, events + 4)) {
            names.add(event.getString("name"));
            assertEquals("sms", event.getJSONObject("properties").getString("provider"));
            assertEquals("profile", event.getJSONObject("properties").getString("source"));
        }
        Collections.sort(names);
        assertEquals("[invite_canceled, invite_clicked, invite_failed, invite_sent]", names.toString());
        // The last invite_sent event in the whole log reports total 2, the size of the recipient
        // list passed to onComplete.
        assertEquals(2, server.getEvents().stream().filter(e -> e.optString("name").equals("invite_sent")).reduce((a, b) -> b).get().getJSONObject("properties").getInt("total"));
        // Exactly one invite record was added, so onClicked, onCancel and onError post none.
        assertEquals(invites + 1, server.getInvites().size());
    }

    @Test
    public void notificationsListWhatOthersDidAndATapMarksItReadAndOpensIt() throws Exception {
        startGame();
        signIn("notified");
        // Keeps the first user's guid, secret and resource so the session can be switched back
        // after acting as "fan".
        Session.Entity me = Session.getInstance().get(Session.Entity.Type.USER);
        PostActivity post = new PostActivity();
        // A fresh group name per run keeps this post apart from posts left by earlier runs.
        post.group = "n" + System.nanoTime();
        post.text = "My post";
        OperationHandler.getInstance().execute(post);
        // The guid is dug out of the raw response (data.activity.data.guid) because the like and
        // the comment below target this post.
        String postGuid = post.communication.getResponseBodyAsJSONObject().getJSONObject("data").getJSONObject("activity").getJSONObject("data").getString("guid");

        signIn("fan");
        ToggleLike like = new ToggleLike();
        like.id = postGuid;
        OperationHandler.getInstance().execute(like);
        PostActivity comment = new PostActivity();
        // Setting activityGuid instead of group makes this PostActivity a comment on the post
        // rather than a new post.
        comment.activityGuid = postGuid;
        comment.text = "Nice";
        OperationHandler.getInstance().execute(comment);
        ToggleFollow follow = new ToggleFollow();
        // Following is addressed by the URI users/<guid> of the post's author.
        follow.uri = "users/" + me.getGuid();
        OperationHandler.getInstance().execute(follow);

        // Puts the author back into the session, so the notification list shows what the author
        // received.
        Session.getInstance().put(Session.Entity.Type.USER, me.getGuid(), me.getSecret(), me.getResource());
        NotificationsViewBuilder.construct().show();
        settle();
        ListView list = find(decor(), ListView.class).get(0);
        // The three actions by fan (like, comment, follow) appear as three rows in reverse order:
        // follow, comment, like.
        assertEquals(3, list.getAdapter().getCount());
        Localisation.Strings strings = Localisation.getStrings();
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains(strings.NotificationFollow));
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains(strings.NotificationComment));
        assertTrue(((TextView) list.getChildAt(2)).getText().toString().contains(strings.NotificationLike));
        assertFalse(((im.getsocial.sdk.core.resources.Notification) list.getAdapter().getItem(1)).isRead());

        // Tapping the comment notification marks it read and opens the post, where the comment
        // text "Nice" is visible.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertTrue(((im.getsocial.sdk.core.resources.Notification) list.getAdapter().getItem(1)).isRead());
        assertNotNull(findText(decor(), "Nice"));

        // Closing and showing the list again proves the read flag survives a fresh load, not only
        // an in-place change to the open view.
        GetSocial.getController().removeWindow(false);
        NotificationsViewBuilder.construct().show();
        settle();
        list = find(decor(), ListView.class).get(0);
        assertTrue(((im.getsocial.sdk.core.resources.Notification) list.getAdapter().getItem(1)).isRead());
        // getType returns the lower-case type name, so FOLLOW compares as "follow".
        assertEquals(Type.FOLLOW.name().toLowerCase(), ((im.getsocial.sdk.core.resources.Notification) list.getAdapter().getItem(0)).getType());
        // Tapping the follow notification opens a profile view, recognised by its Followers label.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        assertNotNull(described("Followers"));
    }

    @Test
    public void pushRegistersTheDeviceShowsMessagesAndATapOpensTheGame() throws Exception {
        startGame();
        Context context = RuntimeEnvironment.getApplication();
        GetSocialReceiver receiver = new GetSocialReceiver();
        // A REGISTRATION intent carrying registration_id is expected to send that token to the
        // server as a device. The test blocks until the server lists it.
        receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "device-42"));
        waitFor(() -> server.getDevices().stream().anyMatch(d -> d.optString("token").equals("device-42")));

        // A RECEIVE intent with title and message posts exactly one system notification, whose
        // text is the message.
        receiver.onReceive(context, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Demo Game").putExtra("message", "Ann liked your post"));
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ann liked your post", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // The shadowed package manager starts with no launcher activity, so one is added with the
        // MAIN action and the LAUNCHER category for the tap to resolve to.
        ComponentName game = new ComponentName(context, android.app.Activity.class);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The notification's content intent holds an intent with the SDK's own action. Handing it
        // back to the receiver is expected to start the launcher activity registered above.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals("im.getsocial.sdk.intent.RECEIVE", tapped.getAction());
        receiver.onReceive(context, tapped);
        assertEquals(game, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }
}
