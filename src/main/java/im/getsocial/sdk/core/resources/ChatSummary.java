/*
 * Holds the three chat credentials read from the qb_app_* keys. Each field is null when its key is
 * absent, and hasCredentials reports whether all three were supplied.
 */
package im.getsocial.sdk.core.resources;

import im.getsocial.sdk.core.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSummary extends Resource {
  private String quickBloxAppId;
  private String quickBloxAppAuthKey;
  private String quickBloxAppSecret;

  /**
   * The check is true only when all three values are non-null, so callers that read the getters
   * after a true result get no null credential.
   */
  public boolean hasCredentials() {
    return quickBloxAppId != null && quickBloxAppAuthKey != null && quickBloxAppSecret != null;
  }

  public String getQuickBloxAppId() {
    return quickBloxAppId;
  }

  public String getQuickBloxAppAuthKey() {
    return quickBloxAppAuthKey;
  }

  public String getQuickBloxAppSecret() {
    return quickBloxAppSecret;
  }

  @Override
  protected void parse(final JSONObject jsonObject) throws JSONException {
    quickBloxAppId = jsonObject.optString("qb_app_id", null);
    quickBloxAppAuthKey = jsonObject.optString("qb_app_auth_key", null);
    quickBloxAppSecret = jsonObject.optString("qb_app_secret", null);
  }
}
