/*
 * The caller sets uri and following before execute. The request goes to uri plus /followers, using
 * DELETE when following is true and POST when it is false.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Follows the entity at the given uri, or unfollows it when it was followed.
 */
public class ToggleFollow extends OperationBase {
    public String uri;
    public boolean following;

    @Override
    protected boolean execute() {
        return run(new GetSocialCommunication(following ? Communication.Method.DELETE : Communication.Method.POST, uri + "/followers", null));
    }
}
