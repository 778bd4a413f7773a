package im.getsocial.sdk.core.resources.entities;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.RelationshipStatus;

import org.json.JSONObject;

/**
 * An entity with a name and an avatar that others can follow: a user, a game or a developer. Its
 * data holds the entity itself under its key ("user", "game" or "developer") and, where the server
 * gives it, the viewer's relationshipStatus to it.
 */
public class CoreEntity extends Entity {
  private final String key;
  private String displayName;
  private String avatar;
  private JSONObject properties;
  private RelationshipStatus relationshipStatus;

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

  protected void setAvatarUrl(final String avatar) {
    this.avatar = avatar;
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    super.parse(json.getJSONObject(key));
    final JSONObject dataJSON = json.getJSONObject(key).getJSONObject("data");
    displayName = dataJSON.optString("display_name");
    avatar = dataJSON.optString("avatar", null);
    properties = dataJSON.optJSONObject("properties");
    if (properties == null) {
      properties = new JSONObject();
    }
    if (json.has("relationshipStatus")) {
      relationshipStatus = new ResourceFactory<>(RelationshipStatus.class, json.getJSONObject("relationshipStatus")).get(0);
    }
  }
}
