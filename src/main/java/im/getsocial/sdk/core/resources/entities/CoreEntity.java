/*
 * Parses the common part of a user, game or developer and lets the viewer follow or unfollow it.
 * parse hands the object under the entity's key to Entity.parse, reads name, avatar and properties
 * from its data, and parses the optional relationship objects. toggleFollow sends ToggleFollow in
 * the background and flips the local state at once.
 */
package im.getsocial.sdk.core.resources.entities;

import android.content.Context;

import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.ToggleFollow;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.resources.RelationshipsSummary;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.sdk.core.util.Internet;

import org.json.JSONObject;

/**
 * An entity with a name and an avatar that others can follow: a user, a game or a developer. Its
 * data holds the entity itself under its key ("user", "game" or "developer") and, where the server
 * gives them, the viewer's relationshipStatus to it and its relationshipsSummary.
 */
public class CoreEntity extends Entity {
  private final String key;
  private String displayName;
  private String avatar;
  /**
   * Never null after parse: an absent properties object becomes an empty one.
   */
  private JSONObject properties;
  private RelationshipStatus relationshipStatus;
  private RelationshipsSummary relationshipsSummary;

  protected CoreEntity(final String key) {
    this.key = key;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getAvatar() {
    return avatar;
  }

  public JSONObject getProperties() {
    return properties;
  }

  public RelationshipStatus getRelationshipStatus() {
    return relationshipStatus;
  }

  public RelationshipsSummary getRelationshipsSummary() {
    return relationshipsSummary;
  }

  protected void setAvatarUrl(final String avatar) {
    this.avatar = avatar;
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    super.parse(json.getJSONObject(key));
    final JSONObject dataJSON = json.getJSONObject(key).getJSONObject("data");
    // optString gives an empty string for a missing display_name, while avatar is null when
    // missing because of the explicit fallback.
    displayName = dataJSON.optString("display_name");
    avatar = dataJSON.optString("avatar", null);
    properties = dataJSON.optJSONObject("properties");
    if (properties == null) {
      properties = new JSONObject();
    }
    // When a key is absent, that relationship object keeps its earlier value, null at first;
    // toggleFollow reads relationshipStatus, so it needs one.
    if (json.has("relationshipStatus")) {
      relationshipStatus = new ResourceFactory<>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
    }
    if (json.has("relationshipsSummary")) {
      relationshipsSummary = new ResourceFactory<>(RelationshipsSummary.class, json.getJSONObject("relationshipsSummary")).get(0);
    }
  }

  /**
   * Follows or unfollows this entity, as Activity.toggleLike likes: the status and followers count
   * change at once and change back when the server refuses. Does nothing while offline.
   */
  public void toggleFollow(final Context context) {
    if (Internet.isConnected()) {
      // The operation is built only once Authenticator calls back with a signed-in user; without
      // that callback nothing is sent or flipped.
      Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
        @Override
        public void onAuthenticatedUser() {
          ToggleFollow toggleFollow = new ToggleFollow();
          toggleFollow.uri = getUri();
          // Captured before the local flip below, so the request uses the old state and sends
          // DELETE when already following.
          toggleFollow.following = relationshipStatus.isFollowing();
          toggleFollow.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(final OperationBase operation) {
            }

            @Override
            protected void onFailure(final OperationBase operation) {
              // Runs on the main thread because the observer was built with true. The flip is
              // undone, and the error says no connection if the device went offline meanwhile,
              // otherwise a generic error.
              toggleFollowLocally();
              ErrorManager.error(context, Internet.isConnected() ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
            }
          });
          OperationHandler.getInstance().sendOperation(toggleFollow);
          toggleFollowLocally();
        }
      });
    }
  }

  /**
   * Flips following and moves the followers count by one in the same direction; for example, 10
   * followers while not following becomes 11 and following. The count is skipped when there is no
   * summary.
   */
  private void toggleFollowLocally() {
    boolean following = !relationshipStatus.isFollowing();
    if (relationshipsSummary != null) {
      relationshipsSummary.setNumberOfFollowers(relationshipsSummary.getNumberOfFollowers() + (following ? 1 : -1));
    }
    relationshipStatus.setFollowing(following);
  }
}
