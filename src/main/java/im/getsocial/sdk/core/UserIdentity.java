/*
 * Describes a user by guid, display name and avatar URL, with identities grouped by provider
 * through AuthProviders. It offers lookups of per-provider user ids and serializes to JSON, with
 * identities nested as provider name to login info object. Deserializing is not supported, and
 * both deserialize methods always throw UnsupportedOperationException.
 */
package im.getsocial.sdk.core;

import im.getsocial.sdk.core.resources.AuthProviders;
import im.getsocial.sdk.core.util.SerializableToJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User identity class
 */
public class UserIdentity implements SerializableToJson {
    private String guid;
    private String displayName;
    private String avatarUrl;
    private AuthProviders identities;

    public UserIdentity(String guid, String displayName, String avatarUrl, AuthProviders identities) {
        this.guid = guid;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.identities = identities;
    }

    /**
     * Leaves every field null. getIdentities then returns null and serialization writes an empty
     * identities object.
     */
    public UserIdentity() {
    }

    /**
     * Get user guid
     *
     * @return The user guid
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Get user display name
     *
     * @return The user display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Get user avatar
     *
     * @return The user avatar
     */
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Get user identities
     *
     * @return Map from identity type to provider identifier, e.g. twitter -> 54654645
     * or null if no identities are provided
     */
    public Map<String, String> getIdentities() {
        // A null AuthProviders, a null map and an empty map all give null rather than an empty
        // map.
        Map<String, IdentityInfo> allIdentities = identities == null ? null : identities.getProviders();

        if (allIdentities == null || allIdentities.isEmpty()) {
            return null;
        }

        HashMap<String, String> result = new HashMap<String, String>();
        for (String currentKey : allIdentities.keySet()) {
            IdentityInfo currentIdentity = allIdentities.get(currentKey);
            // Each provider maps to its user_id value, e.g. "facebook" with user_id "123" becomes
            // "facebook" to "123". A provider without user_id maps to null.
            result.put(currentKey, currentIdentity.getValue(IdentityInfo.KEY_USER_ID));
        }
        return result;
    }

    /**
     * Get identifier for specified provider
     *
     * @param provider The provider (see IdentityInfo.PROVIDER_*)
     * @return The user identifier for specific provider or null if not found
     */
    public String getIdForProvider(String provider) {
        try {
            // Any null along the chain, such as no identities or an unknown provider, throws and
            // is caught as null. The provider is matched exactly, not lowercased.
            return identities.getProviders().get(provider).getInfo().get(IdentityInfo.KEY_USER_ID);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String serialize() {
        JSONObject jsonObject = new JSONObject();

        try {
            onSerialize(jsonObject);
        } catch (JSONException e) {
            // JSONException is wrapped unchecked, so serialize declares no checked exception.
            throw new RuntimeException(e);
        }

        return jsonObject.toString();
    }

    @Override
    public void onSerialize(JSONObject jsonObject) throws JSONException {
        // putOpt skips null values, so absent fields are left out rather than written as null.
        jsonObject.putOpt("guid", guid);
        jsonObject.putOpt("display_name", displayName);
        jsonObject.putOpt("avatar", avatarUrl);

        // A map where keys are identity providers, values are zero or more key-value pairs of IdentityInfo class objects.
        JSONObject providersJsonObject = new JSONObject();
        // The identities key is always written, as an empty object when there are none.
        Map<String, IdentityInfo> providers = identities == null ? new HashMap<String, IdentityInfo>() : identities.getProviders();

        for (Map.Entry<String, IdentityInfo> provider : providers.entrySet()) {
            JSONObject infoJsonObject = new JSONObject();
            Map<String, String> info = provider.getValue().getInfo();

            for (Map.Entry<String, String> loginInfoEntry : info.entrySet()) {
                // Null login values, such as a generic identity created without a display name,
                // are dropped by putOpt.
                infoJsonObject.putOpt(loginInfoEntry.getKey(), loginInfoEntry.getValue());
            }

            providersJsonObject.putOpt(provider.getKey(), infoJsonObject);
        }

        jsonObject.putOpt("identities", providersJsonObject);
    }

    @Override
    public void deserialize(JSONObject jsonObject) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void onDeserialize(JSONObject jsonObject) throws JSONException {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("guid='").append(guid).append("',\n");
        sb.append("displayName='").append(displayName).append("',\n");
        sb.append("avatarUrl='").append(avatarUrl).append("',\n");
        // identities is printed through its own toString, as "null" when absent.
        sb.append("identities={\n").append(identities).append("\n},\n");

        return sb.toString();
    }
}
