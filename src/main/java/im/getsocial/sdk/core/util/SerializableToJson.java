/*
 * A contract for turning an object into a JSON string and back. Each direction is paired with an
 * on-hook that may throw JSONException.
 */
package im.getsocial.sdk.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public interface SerializableToJson {
    String serialize();

    void onSerialize(JSONObject jsonObject) throws JSONException;

    void deserialize(JSONObject jsonObject);

    void onDeserialize(JSONObject jsonObject) throws JSONException;
}
