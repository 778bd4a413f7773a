/*
 * Holds the unread notification count and a timestamp. Both are required and parsed from the
 * unreadNotificationsCounter and ts keys.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONObject;

public class NotificationsSummary extends Resource {
  private int unreadNotificationsCount;
  private long timestamp;

  public int getUnreadNotificationsCount() {
    return unreadNotificationsCount;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  protected void parse(final JSONObject notificationsSummaryJSON) throws Exception {
    unreadNotificationsCount = notificationsSummaryJSON.getInt("unreadNotificationsCounter");
    timestamp = notificationsSummaryJSON.getLong("ts");
  }
}
