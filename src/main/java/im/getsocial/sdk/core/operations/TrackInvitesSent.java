/*
 * The caller sets the provider, invite id and recipient ids before execute; they are posted to
 * invites, and the result is whether the request succeeded.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tells the server which of a provider's users an invite went to.
 */
public class TrackInvitesSent extends OperationBase {
    public String provider;
    public String inviteId;
    public JSONArray inviteUserProviderIds;

    @Override
    protected boolean execute() throws Exception {
        // In org.json, put with a null value drops the key, so unset fields are left out of the
        // body.
        JSONObject body = new JSONObject().put("provider", provider).put("invite_id", inviteId).put("recipients", inviteUserProviderIds);
        return run(new GetSocialCommunication(Communication.Method.POST, "invites", body.toString()));
    }
}
