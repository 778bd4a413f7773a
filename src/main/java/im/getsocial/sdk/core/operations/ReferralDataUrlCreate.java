/*
 * The caller sets provider and referralData. execute posts them to invites/url and, on success,
 * keeps the url from the answer's data object.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server for an invite url that carries the referral data and the provider.
 */
public class ReferralDataUrlCreate extends OperationBase {
    public Map<String, String> referralData;
    public String provider;
    public String url;

    @Override
    protected boolean execute() throws Exception {
        JSONObject body = new JSONObject().put("provider", provider)
                .put("referral_data", Utilities.mapToJsonObject(referralData == null ? new HashMap<String, String>() : referralData));
        if (!run(new GetSocialCommunication(Communication.Method.POST, "invites/url", body.toString()))) {
            return false;
        }
        // A missing url throws, and the handler reports failure.
        url = communication.getResponseBodyAsJSONObject().getJSONObject("data").getString("url");
        return true;
    }
}
