/*
 * Adds three things to Communication for the SDK's own server. Every uri gets the API prefix, the
 * Session signs each request just before it is sent, and responses are cached in the
 * GetSocialCache shared preferences, keyed by full url. Bodies are stored Base64-encoded because
 * preferences hold only strings.
 */
package im.getsocial.sdk.core.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the SDK's server: the uri is relative to GetSocial.API, and every request is signed
 * by the Session. A GET that prefers the cache is answered from the last stored response for its
 * uri when there is one; every successful GET is stored.
 */
public class GetSocialCommunication extends Communication {
    private boolean preferCache;

    public GetSocialCommunication(String uri) {
        this(Method.GET, uri, null);
    }

    public GetSocialCommunication(Method method, String uri, String requestBody) {
        super(method, GetSocial.API + uri, requestBody);
    }

    public void setPreferCache(boolean preferCache) {
        this.preferCache = preferCache;
    }

    @Override
    public void run() {
        boolean isGet = getOperation().equals(Method.GET.name());
        SharedPreferences cache = GetSocial.getApplicationContext().getSharedPreferences("GetSocialCache", Context.MODE_PRIVATE);
        // Only a GET with preferCache set reads the cache. A hit skips both signing and the
        // network and reports code 200.
        String cached = isGet && preferCache ? cache.getString(getUrl(), null) : null;
        if (cached != null) {
            responseCode = 200;
            responseBody = Base64.decode(cached, Base64.NO_WRAP);
            return;
        }

        Session.getInstance().signCommunication(this);
        super.run();

        // Every successful GET is stored, even without preferCache, so a later cache-preferring
        // request for the same url gets this body.
        if (isGet && isSuccessful()) {
            cache.edit().putString(getUrl(), Base64.encodeToString(responseBody, Base64.NO_WRAP)).apply();
        }
    }

    public JSONObject getResponseBodyAsJSONObject() throws JSONException {
        if (responseBody == null) {
            throw new JSONException("No response from " + getUrl());
        }
        // new String decodes with the platform's default charset.
        return new JSONObject(new String(responseBody));
    }
}
