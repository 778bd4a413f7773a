/*
 * Parses an activity entity with its text, images, button and action, owner, comment and like
 * counts, and like state. It also toggles the like. The toggle sends an operation with the
 * pre-toggle liked state and flips the local state at once. If the operation fails, it flips the
 * state back, so the like count and flag move together.
 */
package im.getsocial.sdk.core.resources.entities;

import android.content.Context;

import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.ToggleLike;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.CommentsSummary;
import im.getsocial.sdk.core.resources.LikeStatus;
import im.getsocial.sdk.core.resources.LikesSummary;
import im.getsocial.sdk.core.util.Authenticator;
import im.getsocial.sdk.core.util.Internet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Activity extends Entity {

  private CoreEntity owner;
  private CommentsSummary commentsSummary;
  private LikesSummary likesSummary;
  private LikeStatus likeStatus;
  private Long date;
  private String text;
  private JSONArray imageList;
  private String buttonText;
  private String action;

  public Long getDate() {
    return date;
  }

  public boolean hasText() {
    return text != null && !text.isEmpty();
  }

  public String getText() {
    return text;
  }

  public boolean hasImageUrl() {
    // Only the first list element is considered. A JSON null at index 0 counts as no image even if
    // later entries exist.
    return imageList != null && imageList.length() > 0 && !imageList.isNull(0);
  }

  public String getImageUrl() {
    if (hasImageUrl()) {
      try {
        return imageList.getString(0);
      } catch (JSONException e) {
        // do nothing
      }
    }

    // null is returned both when there is no image and when element 0 cannot be read as a string.
    return null;
  }

  public CoreEntity getOwner() {
    return owner;
  }

  public CommentsSummary getCommentsSummary() {
    return commentsSummary;
  }

  public LikesSummary getLikesSummary() {
    return likesSummary;
  }

  public LikeStatus getLikeStatus() {
    return likeStatus;
  }

  public boolean hasButton() {
    // A button counts only when its text and its action are both non-empty. Text without an action
    // is reported as no button.
    return buttonText != null && !buttonText.isEmpty() && hasAction();
  }

  public String getButtonText() {
    return buttonText;
  }

  public boolean hasAction() {
    return action != null && !action.isEmpty();
  }

  public String getAction() {
    return action;
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    // Entity takes the guid from activity.data.guid and keeps the "activity" object's text for
    // toString.
    super.parse(json.getJSONObject("activity"));
    final JSONObject activityDataJson = json.getJSONObject("activity").getJSONObject("data");
    date = activityDataJson.getLong("created_date");

    // properties is optional. When it is absent, text, imageList, buttonText and action keep their
    // previous values, which are null on a fresh object.
    final JSONObject properties = activityDataJson.optJSONObject("properties");
    if (properties != null) {
      // Missing text stays null here, while a missing button_text or action becomes an empty
      // string through optString's default. The has* checks treat both cases as absent.
      text = properties.optString("text", null);
      imageList = properties.optJSONArray("image_list");
      buttonText = properties.optString("button_text");
      action = properties.optString("action");
    }

    final JSONObject relationsJson = json.getJSONObject("relations").getJSONObject("data");
    owner = (CoreEntity) Entity.getEntity(relationsJson.getJSONObject("owner"));
    // commentsCount is optional, and commentsSummary stays unset without it. likesCount and
    // likeStatus are required, because getJSONObject throws when either is missing.
    if (json.has("commentsCount")) {
     commentsSummary = new ResourceFactory<>(CommentsSummary.class, json.getJSONObject("commentsCount")).get(0);
    }
    likesSummary = new ResourceFactory<>(LikesSummary.class, json.getJSONObject("likesCount")).get(0);
    likeStatus = new ResourceFactory<>(LikeStatus.class, json.getJSONObject("likeStatus")).get(0);
  }

  public void toggleLike(final Context context) {
    // When offline, the call does nothing and shows no error.
    if (Internet.isConnected()) {
      Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
        @Override
        public void onAuthenticatedUser() {
          ToggleLike toggleLike = new ToggleLike();
          toggleLike.id = getGuid();
          // The operation records the liked state from before the local flip below. Flipping first
          // would send the new state instead.
          toggleLike.liked = likeStatus.isLiked();
          toggleLike.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(final OperationBase operation) {
            }

            @Override
            protected void onFailure(final OperationBase operation) {
              // Undoes the optimistic flip made after sending. Example: liked false with 5 likes
              // becomes true with 6, and a failure returns it to false with 5. The error type
              // depends on connectivity at failure time.
              toggleLikeLocaly();
              ErrorManager.error(context, Internet.isConnected() ? ErrorManager.Error.GenericErrorOccurred : ErrorManager.Error.NoInternetConnection);
            }
          });
          OperationHandler.getInstance().sendOperation(toggleLike);
          // The local state is flipped right after sending, so onSuccess has nothing to update.
          toggleLikeLocaly();
        }
      });
    }
  }

  private void toggleLikeLocaly() {
    // The count moves according to the state before the flip. Liked with 6 likes gives 5 and
    // unliked, and unliked with 5 gives 6 and liked.
    if (likeStatus.isLiked()) {
      likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() - 1);
    } else {
      likesSummary.setNumberOfLikes(likesSummary.getNumberOfLikes() + 1);
    }
    likeStatus.setLiked(!likeStatus.isLiked());
  }
}
