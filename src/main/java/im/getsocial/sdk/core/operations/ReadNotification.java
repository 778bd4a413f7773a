/*
 * Posts to notifications/{guid}/read with no body, using the guid the caller set beforehand;
 * success is the request's own result.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

/**
 * Marks a notification read on the server.
 */
public class ReadNotification extends OperationBase {
    public String guid;

    @Override
    protected boolean execute() {
        return run(new GetSocialCommunication(Communication.Method.POST, "notifications/" + guid + "/read", null));
    }
}
