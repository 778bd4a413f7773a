/*
 * Holds one leaderboard entry: the user, the score value and the rank. The user is resolved
 * through Entity.getEntity.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.resources.entities.User;

import org.json.JSONObject;

public class LeaderboardScore extends Resource {
  private User user;
  private int value;
  private int rank;

  public UserIdentity getUser() {
    // A new UserIdentity is built on each call from the User set by parse, so parse must have run
    // first.
    return new UserIdentity(user.getGuid(), user.getDisplayName(), user.getAvatar(), user.getIdentities());
  }

  public int getValue() {
    return value;
  }

  public int getRank() {
    return rank;
  }

  @Override
  protected void parse(final JSONObject scoreJSON) throws Exception {
    // The cast needs getEntity to resolve the JSON to a User. Any other entity type throws
    // ClassCastException.
    user = (User) Entity.getEntity(scoreJSON);
    value = scoreJSON.getInt("value");
    rank = scoreJSON.getInt("rank");
  }
}
