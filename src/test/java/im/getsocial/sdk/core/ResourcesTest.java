/*
 * Checks, without a server, how ResourceFactory turns server JSON into SDK resources, and how
 * IdentityInfo and UserIdentity build, read and serialise identities. The static builders produce
 * the envelope the parser reads: every node is an object with a uri and a data payload. User and
 * activity nodes nest their sub-resources, each with its own uri. Parses that share a uri are
 * expected to share one instance. A later parse therefore updates objects already held and fires
 * their change observers, which the observer and leaderboard checks rely on.
 */
package im.getsocial.sdk.core;

import static org.junit.Assert.*;

import im.getsocial.sdk.core.observers.ResourceChangedObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Leaderboard;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.resources.entities.Game;
import im.getsocial.sdk.core.resources.entities.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Server JSON turned into resources, and identities.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    static JSONObject resource(String uri, Object data) throws Exception {
        // The uri is what identifies a resource across parses, so two nodes with the same uri map
        // to one instance.
        return new JSONObject().put("uri", uri).put("data", data);
    }

    static JSONObject user(String guid, String name) throws Exception {
        // A user whose relationship says following, and whose only identity is the "facebook"
        // provider with user_id "fb-" plus the guid, e.g. fb-u1.
        return resource("users/" + guid, new JSONObject()
                .put("user", resource("users/" + guid, new JSONObject().put("guid", guid).put("display_name", name).put("avatar", "a.png")))
                .put("relationshipStatus", resource("users/" + guid + "/status", new JSONObject().put("isFollowing", true).put("isFollower", false)))
                .put("identities", resource("users/" + guid + "/identities", new JSONObject().put("facebook", new JSONObject().put("user_id", "fb-" + guid)))));
    }

    static JSONObject activity(String guid, String text, JSONObject owner) throws Exception {
        // An activity with a button (button_text Go, action open), 3 likes, not liked by the
        // viewer and owned by the given user JSON. It has no comments node, so getCommentsSummary
        // stays null.
        return resource("activities/" + guid, new JSONObject()
                .put("activity", resource("activities/" + guid, new JSONObject().put("guid", guid).put("created_date", 1000)
                        .put("properties", new JSONObject().put("text", text).put("button_text", "Go").put("action", "open"))))
                .put("relations", new JSONObject().put("data", new JSONObject().put("owner", new JSONObject().put("user", owner))))
                .put("likesCount", resource("activities/" + guid + "/likes", new JSONObject().put("numberOfLikes", 3)))
                .put("likeStatus", resource("activities/" + guid + "/status", new JSONObject().put("isLiked", false).put("date", 0))));
    }

    @Test
    public void activitiesAndUsersParseAndShareInstancesByUri() throws Exception {
        // Both activities embed a user with uri users/u1, so the parse yields a single shared
        // User.
        JSONObject list = new JSONObject().put("data", new org.json.JSONArray()
                .put(activity("a1", "Hello", user("u1", "Ann")))
                .put(activity("a2", "World", user("u1", "Ann"))));
        ResourceFactory<Activity> activities = new ResourceFactory<>(Activity.class, list);
        assertEquals(2, activities.size());
        Activity first = activities.get(0);
        assertEquals("a1", first.getGuid());
        assertEquals("Hello", first.getText());
        assertTrue(first.hasButton());
        assertEquals(3, first.getLikesSummary().getNumberOfLikes());
        assertNull(first.getCommentsSummary());
        User owner = (User) first.getOwner();
        assertEquals("Ann", owner.getDisplayName());
        assertSame(owner, activities.get(1).getOwner());
        assertTrue(owner.getRelationshipStatus().isFollowing());
        assertEquals("fb-u1", owner.getIdentities().getProviders().get("facebook").getValue(IdentityInfo.KEY_USER_ID));
        // Reading past the end returns null instead of throwing: index 2 of a two-item list.
        assertNull(activities.get(2));
    }

    @Test
    public void observersHearOfChangedDataOnly() throws Exception {
        final int[] calls = {0};
        User user = new ResourceFactory<>(User.class, user("u2", "Bob")).get(0);
        ResourceChangedObserver observer = new ResourceChangedObserver(false) {
            @Override
            protected void onResourceChanged() {
                calls[0]++;
            }
        };
        user.addResourceChangedObserver(observer);
        // Reparsing identical data notifies no one, while changing display_name to Robert returns
        // the same instance, updates it and notifies once.
        new ResourceFactory<>(User.class, user("u2", "Bob"));
        assertEquals(0, calls[0]);
        assertSame(user, new ResourceFactory<>(User.class, user("u2", "Robert")).get(0));
        assertEquals(1, calls[0]);
        assertEquals("Robert", user.getDisplayName());
        // Once the observer is removed, setAvatar changes the data without notifying it.
        user.removeResourceChangedObserver(observer);
        user.setAvatar("b.png");
        assertEquals(1, calls[0]);
    }

    @Test
    public void notificationsLeaderboardsAndEntitiesByKeyOrUri() throws Exception {
        JSONObject game = resource("games/g1", new JSONObject().put("game", resource("games/g1", new JSONObject().put("guid", "g1").put("display_name", "Demo"))));
        // status "0" parses as unread. relations.origin becomes the origin user and
        // relations.subject becomes the subject activity.
        JSONObject notification = resource("notifications/n1", new JSONObject()
                .put("notification", resource("notifications/n1", new JSONObject().put("guid", "n1").put("id", 7).put("created_date", 5).put("status", "0").put("type", "like")))
                .put("relations", new JSONObject().put("data", new JSONObject()
                        .put("origin", new JSONObject().put("user", user("u3", "Cid")))
                        .put("subject", new JSONObject().put("activity", activity("a3", "Post", user("u3", "Cid")))))));
        Notification parsed = new ResourceFactory<>(Notification.class, notification).get(0);
        assertFalse(parsed.isRead());
        assertEquals("Cid", parsed.getOrigin().getDisplayName());
        assertEquals("a3", ((Activity) parsed.getSubject()).getGuid());

        // getEntity accepts either a wrapper keyed by type ("game") or the resource node itself,
        // recognised by its uri. An unknown uri yields null.
        assertTrue(Entity.getEntity(new JSONObject().put("game", game)) instanceof Game);
        assertTrue(Entity.getEntity(user("u4", "Dee")) instanceof User);
        assertNull(Entity.getEntity(new JSONObject().put("uri", "unknown/1")));

        JSONObject leaderboard = resource("leaderboards/l1", new JSONObject()
                .put("leaderboard", resource("leaderboards/l1/meta", new JSONObject().put("dev_id_string", "best").put("name", "Best").put("units", "pts")
                        .put("direction", "DESC").put("format", "%d").put("published", "1")))
                .put("myScore", resource("leaderboards/l1/mine", new JSONObject().put("user", user("u5", "Eve")).put("value", 42).put("rank", 1))));
        Leaderboard board = new ResourceFactory<>(Leaderboard.class, leaderboard).get(0);
        // As asserted, direction DESC maps to 2 and published "1" maps to true.
        assertEquals(2, board.getLeaderboardMetaData().getDirection());
        assertTrue(board.getLeaderboardMetaData().isPublished());
        assertEquals(42, board.getCurrentScore().getValue());
        assertEquals("Eve", board.getCurrentScore().getUser().getDisplayName());
        // Replacing myScore with an empty object in the same JSON and reparsing clears the score
        // on the board instance already held.
        leaderboard.getJSONObject("data").put("myScore", new JSONObject());
        new ResourceFactory<>(Leaderboard.class, leaderboard);
        assertNull(board.getCurrentScore());

        try {
            // A data object without the nested activity node cannot be parsed and throws
            // ParsingException.
            new ResourceFactory<>(Activity.class, resource("activities/broken", new JSONObject()));
            fail();
        } catch (ParsingException expected) {
        }
    }

    @Test
    public void identitiesFromNetworksGenericInfoAndJson() throws Exception {
        // The provider name is lower-cased, so FaceBook becomes facebook. The null second argument
        // leaves the access-token key out of the map instead of storing it.
        IdentityInfo facebook = IdentityInfo.createWithSocialNetworkInfo("FaceBook", null, "42");
        assertEquals("facebook", facebook.getProvider());
        assertFalse(facebook.getInfo().containsKey(IdentityInfo.KEY_ACCESS_TOKEN));
        // setKeyValue returns the info for chaining, and setting a key to null makes getValue
        // return null.
        facebook.setKeyValue("token", "t").setKeyValue(IdentityInfo.KEY_USER_ID, null);
        assertEquals("t", facebook.getValue("token"));
        assertNull(facebook.getValue(IdentityInfo.KEY_USER_ID));

        IdentityInfo generic = IdentityInfo.createWithGenericInfo("custom", "7", "Gil", "g.png");
        assertEquals("Gil", generic.getValue(IdentityInfo.KEY_DISPLAY_NAME));
        // From JSON, provider_id is also lower-cased, and the entries of login_info become the
        // values.
        IdentityInfo fromJson = IdentityInfo.createFromJsonString("{\"provider_id\":\"Twitter\",\"login_info\":{\"user_id\":\"9\"}}");
        assertEquals("twitter", fromJson.getProvider());
        assertEquals("9", fromJson.getValue(IdentityInfo.KEY_USER_ID));
        Map<String, String> info = new HashMap<>();
        info.put("user_id", "1");
        assertEquals("1", IdentityInfo.createWithLoginInfo("x", info).getValue("user_id"));

        User user = new ResourceFactory<>(User.class, user("u6", "Hal")).get(0);
        // UserIdentity flattens each provider to its user id, so getIdentities maps facebook to
        // fb-u6. serialize writes it back in the nested user_id form.
        UserIdentity identity = new UserIdentity(user.getGuid(), user.getDisplayName(), user.getAvatar(), user.getIdentities());
        assertEquals("fb-u6", identity.getIdentities().get("facebook"));
        assertEquals("fb-u6", identity.getIdForProvider("facebook"));
        assertNull(identity.getIdForProvider("twitter"));
        JSONObject serialized = new JSONObject(identity.serialize());
        assertEquals("Hal", serialized.getString("display_name"));
        assertEquals("fb-u6", serialized.getJSONObject("identities").getJSONObject("facebook").getString("user_id"));
    }
}
