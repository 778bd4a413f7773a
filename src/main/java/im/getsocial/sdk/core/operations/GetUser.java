/*
 * The caller sets guid before execute. The factory parses the answer and its first item is kept in
 * user, which stays null until a run succeeds.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.User;

/**
 * Reads the user with the given guid.
 */
public class GetUser extends OperationBase {
    public String guid;
    public User user;

    @Override
    protected boolean execute() throws Exception {
        if (!run(new GetSocialCommunication("users/" + guid))) {
            return false;
        }
        user = new ResourceFactory<>(User.class, communication.getResponseBodyAsJSONObject()).get(0);
        return true;
    }
}
