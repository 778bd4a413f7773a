/*
 * The caller sets id and liked. The request goes to activities/{id}/likes, using DELETE when liked
 * is true to take the like back and POST otherwise.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Likes the activity with the given id, or takes the like back when it was liked.
 */
public class ToggleLike extends OperationBase {
    public String id;
    public boolean liked;

    @Override
    protected boolean execute() {
        return run(new GetSocialCommunication(liked ? Communication.Method.DELETE : Communication.Method.POST, "activities/" + id + "/likes", null));
    }
}
