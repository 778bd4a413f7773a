/*
 * Holds one count, read from numberOfComments on parse; getInt throws when the key is missing or
 * not a number.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {
  private int numberOfComments;

  public int getNumberOfComments() {
    return numberOfComments;
  }

  @Override
  protected void parse(final JSONObject commentsSummaryJSON) throws JSONException {
    numberOfComments = commentsSummaryJSON.getInt("numberOfComments");
  }
}
