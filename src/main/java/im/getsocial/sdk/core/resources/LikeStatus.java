/*
 * Holds whether an item is liked and a long date read from JSON. The liked flag can also be
 * changed locally.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeStatus extends Resource {
  private boolean isLiked;
  private long date;

  public boolean isLiked() {
    return isLiked;
  }

  public long getDate() {
    return date;
  }

  @Override
  protected void parse(final JSONObject likeStatusJSON) throws JSONException {
    isLiked = likeStatusJSON.getBoolean("isLiked");
    date = likeStatusJSON.getLong("date");
  }

  public void setLiked(final boolean isLiked) {
    // The field is assigned before callOnResourceChanged, so anything that call triggers sees the
    // new value.
    this.isLiked = isLiked;
    callOnResourceChanged();
  }

}
