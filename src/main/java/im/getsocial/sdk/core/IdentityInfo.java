/*
 * Holds one external identity as a lowercased provider id plus a mutable map of string login
 * parameters. Factories build it from social network credentials, from generic display info, from
 * a JSON object with provider_id and login_info, or from a map the caller supplies. The
 * constructor keeps the given map by reference. setKeyValue changes that map in place, and getInfo
 * returns a read-only view of it, so later changes show through views handed out earlier.
 */
package im.getsocial.sdk.core;

import im.getsocial.sdk.core.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal representation of external identity info
 * Can be constructed from
 * - social network identity
 * - arbitrary identity info
 */
public class IdentityInfo {
    public static final String PROVIDER_FACEBOOK = "facebook";
    public static final String PROVIDER_GOOGLEPLUS = "googleplus";
    public static final String PROVIDER_GENERIC = "generic";

    /**
     * Name of the property or login parameter for supplying provider user id
     */
    public static final String KEY_USER_ID = "user_id";
    /**
     * Access token for social network
     */
    public static final String KEY_ACCESS_TOKEN = "token";
    /**
     * External user id for external provided
     */
    public static final String KEY_EXTERNAL_USER_ID = "external_user_id";

    /**
     * Display name for external provider
     */
    public static final String KEY_DISPLAY_NAME = "display_name";

    /**
     * Avatar url for external provider
     */
    public static final String KEY_AVATAR = "avatar";

    /**
     * Name of the property in resulting json to serialize provider id
     */
    public static final String PROPERTY_PROVIDER_ID = "provider_id";

    /**
     * Name of the property in resulting json to serialize login info
     */
    public static final String PROPERTY_LOGIN_INFO = "login_info";

    /**
     * Flag for login/update identity method that shows that avatar needs to be updated.
     * Null avatar_url automatically means avatar removed in both login and update identity operations.
     * If this flag set to true and avatar_url is null, avatar will be editd to null.
     * If this flag set to false or not provided avatar_url will be ignored.
     */
    public static final String FLAG_UPDATE_AVATAR = "update_avatar";

    /**
     * Flag for login/update identity method that shows that displayName needs to be updated.
     * Null display_name automatically means display_name removed in both login and update identity operations.
     * If this flag set to true and display_name is null, display_name will be edited to null.
     * If this flag set to false or not provided display_name will be ignored.
     */
    public static final String FLAG_UPDATE_DISPLAY_NAME = "update_display_name";

    /**
     * Construct social network identity info
     *
     * @param providerId  one of PROVIDER_* constants
     * @param accessToken access token
     * @param userId      user id
     */
    public static IdentityInfo createWithSocialNetworkInfo(final String providerId, final String accessToken, final String userId) {
        Map<String, String> loginInfo = new HashMap<String, String>();
        loginInfo.put(KEY_USER_ID, userId);
        // user_id is always put, even with a null value, but the token key is left out entirely
        // when no token is given.
        if(accessToken != null) loginInfo.put(KEY_ACCESS_TOKEN, accessToken);
        return new IdentityInfo(providerId, loginInfo);
    }

    /**
     * Construct generic identity info
     *
     * @param providerId  generic identity id
     * @param displayName display name (optional)
     * @param avatarUrl   avatar url (optional)
     */
    public static IdentityInfo createWithGenericInfo(final String providerId, final String userId, final String displayName, final String avatarUrl) {
        Map<String, String> loginInfo = new HashMap<String, String>();
        loginInfo.put(KEY_USER_ID, userId);
        // Display name and avatar are stored even when null, so the keys are present with null
        // values. getValue returns null either way, but getInfo callers see the keys.
        loginInfo.put(KEY_DISPLAY_NAME, displayName);
        loginInfo.put(KEY_AVATAR, avatarUrl);
        return new IdentityInfo(providerId, loginInfo);
    }

    /**
     * Create instance from json using resource schema info provided
     */
    public static IdentityInfo createFromJsonString(String json) {
        try {
            JSONObject jsonIdentity = new JSONObject(json);

            // getString and getJSONObject throw JSONException when provider_id or login_info is
            // missing, and that surfaces below as a RuntimeException.
            String provider = jsonIdentity.getString(PROPERTY_PROVIDER_ID);
            Map<String, String> info = new HashMap<String, String>();
            JSONObject loginInfo = jsonIdentity.getJSONObject(PROPERTY_LOGIN_INFO);
            Iterator<String> infoKeys = loginInfo.keys();

            while (infoKeys.hasNext()) {
                String key = infoKeys.next();
                // Each login_info entry is read with getString, which in Android's org.json
                // coerces numbers and booleans to text, e.g. 123 becomes "123".
                String value = loginInfo.getString(key);
                info.put(key, value);
            }
            return new IdentityInfo(provider, info);
        }
        catch (JSONException e) {
            // Parse errors are wrapped unchecked, so malformed JSON or a missing property fails
            // here rather than returning null.
            throw new RuntimeException(e);
        }
    }

    public static IdentityInfo createWithLoginInfo(final String providerId, final Map<String, String> loginInfo) {
        // The map is stored by reference, so later changes by the caller alter this identity and
        // setKeyValue writes into the caller's map. The map must be mutable for setKeyValue to
        // work.
        return new IdentityInfo(providerId, loginInfo);
    }

    private IdentityInfo(final String providerId, final Map<String, String> loginInfo) {
        // Lowercasing makes provider ids match the PROVIDER_* constants whatever the input case,
        // e.g. "Facebook" becomes "facebook". A null providerId throws NullPointerException here.
        this.providerId = providerId.toLowerCase();
        this.loginInfo = loginInfo;
    }

    /**
     * Social provider, see PROVIDER_* constants
     */
    public String getProvider() {
        return providerId;
    }

    /**
     * Get the value stored under the given key in this login info
     */
    public String getValue(final String key) {
        return loginInfo.get(key);
    }

    /**
     * Set or modify arbitrary key-value pair related to this login info
     * @param key Key of the pair
     * @param value Value of the pair. Null to delete
     * @return This instance
     */
    public IdentityInfo setKeyValue(final String key, Object value) {
        if(key != null) {
            // Passing a null value deletes the key rather than storing null.
            if (value == null) {
                loginInfo.remove(key);
            } else {
                // Any object is stored as its toString, e.g. Integer 42 becomes "42".
                loginInfo.put(key, value.toString());
            }
        } else {
            // A null key is only logged, and the instance is still returned so chained calls go
            // on.
            Log.w("Can't add null key to IdentityInfo parameters");
        }
        return this;
    }

    /**
     * Get immutable map of identity info
     */
    public Map<String, String> getInfo() {
        // The view reflects later setKeyValue calls but rejects changes made through it.
        return Collections.unmodifiableMap(loginInfo);
    }

    private String providerId;
    private Map<String, String> loginInfo;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("providerId='").append(providerId).append('\'');
        sb.append(", loginInfo=").append(loginInfo);
        return sb.toString();
    }
}
