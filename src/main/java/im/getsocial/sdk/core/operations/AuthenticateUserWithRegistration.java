/*
 * The caller sets the four public fields, and execute posts them as the registration body. On a
 * 200 responseCode it parses the user and stores it, with its secret, in the Session under USER.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.AuthUser;

import org.json.JSONObject;

/**
 * Registers a user with a username, email and password. It succeeds whenever the server answers;
 * only an answer with responseCode 200 signs the new user in, and any other carries data.errorCode.
 */
public class AuthenticateUserWithRegistration extends OperationBase {
    public String username;
    public String email;
    public String password;
    public String passwordRepeated;

    @Override
    protected boolean execute() throws Exception {
        JSONObject body = new JSONObject();
        body.put("username", username);
        body.put("email", email);
        body.put("password", password);
        body.put("password_repeated", passwordRepeated);
        // The result of run is not used, so the caller must read responseCode and errorCode to
        // tell a refusal from a registration.
        run(new GetSocialCommunication(Communication.Method.POST, "users/register", body.toString()));

        JSONObject response = communication.getResponseBodyAsJSONObject();
        // getInt throws when responseCode is missing, and the handler turns that into a failure.
        if (response.getInt("responseCode") == 200) {
            AuthUser user = new ResourceFactory<>(AuthUser.class, response).get(0);
            String secret = response.getJSONObject("data").getJSONObject("user").getJSONObject("data").getString("secret");
            Session.getInstance().put(Session.Entity.Type.USER, user.getGuid(), secret, user);
        }
        return true;
    }
}
