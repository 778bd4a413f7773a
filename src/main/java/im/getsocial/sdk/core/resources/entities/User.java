/*
 * A CoreEntity for "user" that also carries an AuthProviders set of identities. parse lets the
 * base class read the JSON first, then takes the first resource built from an "identities" object.
 */
package im.getsocial.sdk.core.resources.entities;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.AuthProviders;

import org.json.JSONObject;

public class User extends CoreEntity {
  protected AuthProviders identities = new AuthProviders();

  public User() {
    super("user");
  }

  public AuthProviders getIdentities() {
    return identities;
  }

  /**
   * Listeners are told after the avatar url changes.
   */
  public void setAvatar(final String avatar) {
    setAvatarUrl(avatar);
    callOnResourceChanged();
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    super.parse(json);
    if (json.has("identities")) {
      // Without an "identities" key the AuthProviders object already held is kept, not reset.
      identities = new ResourceFactory<>(AuthProviders.class, json.getJSONObject("identities")).get(0);
    }
  }
}
