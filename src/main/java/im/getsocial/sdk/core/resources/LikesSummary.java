/*
 * Holds the number of likes: parse reads it from numberOfLikes without notifying anyone, while
 * setNumberOfLikes also tells listeners through callOnResourceChanged.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {
  private int numberOfLikes;

  public int getNumberOfLikes() {
    return numberOfLikes;
  }

  /**
   * Listeners are notified after the count is set.
   */
  public void setNumberOfLikes(final int numberOfLikes) {
    this.numberOfLikes = numberOfLikes;
    callOnResourceChanged();
  }

  @Override
  protected void parse(final JSONObject likesSummaryJSON) throws JSONException {
    // getInt throws when numberOfLikes is missing.
    numberOfLikes = likesSummaryJSON.getInt("numberOfLikes");
  }
}
