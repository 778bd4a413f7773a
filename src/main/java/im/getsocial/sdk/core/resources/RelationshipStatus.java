/*
 * Holds whether the current user follows another and whether they are followed back. Only the
 * following flag can be changed locally, and the follower flag comes only from parse.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipStatus extends Resource {

  private boolean isFollowing;
  private boolean isFollower;

  public boolean isFollowing() {
    return isFollowing;
  }

  public boolean isFollower() {
    return isFollower;
  }

  public void setFollowing(final boolean isFollowing) {
    this.isFollowing = isFollowing;
    // Notifies after storing the flag, so observers see the updated following state.
    callOnResourceChanged();
  }

  @Override
  protected void parse(final JSONObject followStatusJSON) throws JSONException {
    isFollowing = followStatusJSON.getBoolean("isFollowing");
    isFollower = followStatusJSON.getBoolean("isFollower");
  }
}
