/*
 * Provides the base for parsed entities, which all carry a guid, plus a static dispatcher that
 * picks the concrete Entity subclass from JSON. Subclasses call parse with the object that holds
 * "data", so the guid and toString come from that object. getEntity first looks for wrapper keys,
 * then for a uri prefix, and returns null when neither matches.
 */
package im.getsocial.sdk.core.resources.entities;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Entity extends Resource {
  private String guid;
  private String toString;

  public String getGuid() {
    return guid;
  }

  @Override
  public String toString() {
    // Returns the raw JSON text captured in parse, so it is null before parse runs.
    return toString;
  }

  @Override
  protected void parse(final JSONObject entityJSON) throws Exception {
    toString = entityJSON.toString();
    // "data" and its "guid" are required, and a missing one throws JSONException.
    JSONObject entityDataJSON = entityJSON.getJSONObject("data");
    guid = entityDataJSON.getString("guid");
  }

  public static Entity getEntity(final JSONObject json) throws Exception {
    // Wrapper keys are checked in a fixed order, so an object with both "user" and "game" keys is
    // parsed as a User. In this branch the nested object is passed on, not json itself.
    if (json.has("user")) {
      return new ResourceFactory<>(User.class, json.getJSONObject("user")).get(0);
    } else if (json.has("game")) {
      return new ResourceFactory<>(Game.class, json.getJSONObject("game")).get(0);
    } else if (json.has("developer")) {
      return new ResourceFactory<>(Developer.class, json.getJSONObject("developer")).get(0);
    } else if (json.has("notification")) {
      return new ResourceFactory<>(Notification.class, json.getJSONObject("notification")).get(0);
    } else if (json.has("activity")) {
      return new ResourceFactory<>(Activity.class, json.getJSONObject("activity")).get(0);
    } else if (json.has("uri")) {
      // Without a wrapper key, the uri prefix decides the type and json itself is parsed. For
      // example, a uri of "games/12" yields a Game.
      if (json.getString("uri").startsWith("users")) {
        return new ResourceFactory<>(User.class,json).get(0);
      } else if (json.getString("uri").startsWith("games")) {
        return new ResourceFactory<>(Game.class,json).get(0);
      } else if (json.getString("uri").startsWith("developers")) {
        return new ResourceFactory<>(Developer.class,json).get(0);
      } else if (json.getString("uri").startsWith("notifications")) {
        return new ResourceFactory<>(Notification.class,json).get(0);
      } else if (json.getString("uri").startsWith("activities")) {
        return new ResourceFactory<>(Activity.class,json).get(0);
      }
    }

    // Reached when no wrapper key matches, or when uri has none of the five prefixes. Callers that
    // cast the result get null.
    return null;
  }
}
