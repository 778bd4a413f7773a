/*
 * Holds a score's rank and value plus the scoring entity. The entity is parsed generically as
 * Entity from the nested "user" object.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Entity;

import org.json.JSONObject;

public class Score extends Resource {
  private int rank;
  private int value;
  private Entity user;

  public int getRank() {
    return rank;
  }

  public int getValue() {
    return value;
  }

  public Entity getUser() {
    return user;
  }

  @Override
  protected void parse(final JSONObject scoreJSON) throws Exception {
    rank = scoreJSON.getInt("rank");
    value = scoreJSON.getInt("value");
    // optJSONObject returns null when "user" is missing or is not an object, so that case reaches
    // ResourceFactory as null instead of throwing here.
    user = new ResourceFactory<>(Entity.class, scoreJSON.optJSONObject("user")).get(0);
  }
}
