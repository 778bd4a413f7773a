/*
 * Models a notification as an Entity. The notification's own data is read from the "notification"
 * object, and its origin and subject are read from "relations". The id, date, status and type all
 * come from notification.data, and the read state is derived from the status string.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;

import org.json.JSONObject;

public class Notification extends Entity {

  private CoreEntity originEntity;

  private Entity subjectEntity;

  private int id;
  private Long created_date;
  private String status;
  private String type;

  public enum Type {
    COMMENT, LIKE, FOLLOW, ACTIVITY
  }

  public int getId() {
    return id;
  }

  public Long getCreated_date() {
    return created_date;
  }

  public String getStatus() {
    return status;
  }

  public boolean isRead() {
    // Only the status "1" counts as read. Any other string, such as "0", counts as unread.
    return status.contentEquals("1") ? true : false;
  }

  public String getType() {
    return type;
  }

  public void setStatus(final String status) {
    // The status is stored first so the change callback observes it. The update stays local and is
    // not sent anywhere.
    this.status = status;
    callOnResourceChanged();
  }

  public CoreEntity getOrigin() {
    return originEntity;
  }

  public Resource getSubject() {
    return subjectEntity;
  }

  @Override
  protected void parse(final JSONObject notificationJSON) throws Exception {
    // Passing the inner "notification" object lets Entity take the guid from
    // notification.data.guid and keep that object's text for toString.
    super.parse(notificationJSON.getJSONObject("notification"));
    final JSONObject notificationDataJSON = notificationJSON.getJSONObject("notification").getJSONObject("data");
    id = notificationDataJSON.getInt("id");
    created_date = notificationDataJSON.getLong("created_date");
    status = notificationDataJSON.getString("status");
    type = notificationDataJSON.getString("type");

    final JSONObject relationsJSON = notificationJSON.getJSONObject("relations").getJSONObject("data");
    final JSONObject originJSON = relationsJSON.getJSONObject("origin");
    // The origin must resolve to a CoreEntity, or the cast throws ClassCastException. The subject
    // may be any Entity, or null when getEntity matches no key or uri.
    originEntity = (CoreEntity) Entity.getEntity(originJSON);
    subjectEntity = Entity.getEntity(relationsJSON.getJSONObject("subject"));
  }
}
