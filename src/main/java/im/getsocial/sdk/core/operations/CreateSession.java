/*
 * Posts the platform, SDK version and API version to sessions. On success the answer is parsed
 * into an Entity and stored in the Session under SESSION, keyed by its guid and paired with its
 * secret.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.GetSocialBuildConfig;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Entity;

import org.json.JSONObject;

/**
 * Opens a session with the server and keeps it, with its secret, in the Session.
 */
public class CreateSession extends OperationBase {
    @Override
    protected boolean execute() throws Exception {
        JSONObject body = new JSONObject();
        body.put("platform", "Android");
        body.put("sdk_version", GetSocialBuildConfig.VERSION_NAME);
        body.put("api_version", GetSocialBuildConfig.API_VERSION);
        if (!run(new GetSocialCommunication(Communication.Method.POST, "sessions", body.toString()))) {
            return false;
        }

        JSONObject response = communication.getResponseBodyAsJSONObject();
        Entity session = new ResourceFactory<>(Entity.class, response).get(0);
        // Unlike the game and user answers, the session's secret sits directly under data.data
        // with no entity key between; a missing key throws, and the handler reports failure.
        String secret = response.getJSONObject("data").getJSONObject("data").getString("secret");
        Session.getInstance().put(Session.Entity.Type.SESSION, session.getGuid(), secret, session);
        return true;
    }
}
