/*
 * Extends User with the email, chat id and invite URL from user.data. It also checks whether given
 * login details match an identity already stored for the same provider.
 */
package im.getsocial.sdk.core.resources.entities;

import android.text.TextUtils;

import im.getsocial.sdk.core.IdentityInfo;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * User extension for authenticated user
 */
public class AuthUser extends User {
  private String email;
  private String quickBloxId;
  private String inviteUrl;

  public String getEmail() {
    return email;
  }

  public String getQuickBloxId() {
    return quickBloxId;
  }

  public String getInviteUrl() {
    return inviteUrl;
  }

  /**
   * Returns true when a stored identity exists for the provider and either its user_id or its
   * token equals the given one. TextUtils.equals counts two nulls as equal, so if both sides lack
   * a user_id the check passes.
   */
  public boolean hasAuthenticationInfo(IdentityInfo providerInfo) {
    String provider = providerInfo.getProvider();
    boolean hasAuthInfo = false;
    if (identities != null && identities.getProviders().containsKey(provider)) {
      IdentityInfo localProviderInfo = (IdentityInfo) identities.getProviders().get(provider);
      Map<String, String> info = providerInfo.getInfo();
      Map<String, String> localInfo = localProviderInfo.getInfo();
      hasAuthInfo = TextUtils.equals(localInfo.get("user_id"), info.get("user_id"))
          || TextUtils.equals(localInfo.get("token"), info.get("token"));
    }
    Log.d("Entity", "Authentication info " + ((hasAuthInfo) ? "found" : "not found") + " for provider " + provider);
    return hasAuthInfo;
  }

  @Override
  protected void parse(final JSONObject json) throws Exception {
    super.parse(json);
    final JSONObject userJSON = json.getJSONObject("user").getJSONObject("data");
    // email and quickblox_id become an empty string when absent, through optString's default, and
    // invite_url gets the same value explicitly.
    email = userJSON.optString("email");
    quickBloxId = userJSON.optString("quickblox_id");
    inviteUrl = userJSON.optString("invite_url", "");
  }
}
