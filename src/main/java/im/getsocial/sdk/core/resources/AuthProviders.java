/*
 * Parses an object whose keys are provider names and whose values are login-info objects, turning
 * each value into an IdentityInfo through Utilities.jsonObjectToMap.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.IdentityInfo;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.resource.Resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's identities: each provider's key-value login info.
 */
public class AuthProviders extends Resource {
  private Map<String, IdentityInfo> providers = new HashMap<>();

  public Map<String, IdentityInfo> getProviders() {
    return providers;
  }

  @Override
  protected void parse(final JSONObject authProvidersJSON) throws JSONException {
    // The map is built separately and swapped in at the end, so a value that is not an object
    // throws before providers changes. A null input leaves an empty map.
    final Map<String, IdentityInfo> parsed = new HashMap<>();
    if (authProvidersJSON != null) {
      for (Iterator<String> keys = authProvidersJSON.keys(); keys.hasNext(); ) {
        final String provider = keys.next();
        parsed.put(provider, IdentityInfo.createWithLoginInfo(provider, Utilities.jsonObjectToMap(authProvidersJSON.getJSONObject(provider))));
      }
    }
    providers = parsed;
  }

  @Override
  public String toString() {
    return providers.toString();
  }
}
