/*
 * Fetches the notifications of the user stored in the Session under USER and parses the answer
 * into the notifications factory, which stays null until a run succeeds.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;

/**
 * Reads the signed-in user's notifications, newest first.
 */
public class GetNotifications extends OperationBase {
    public ResourceFactory<Notification> notifications;

    @Override
    protected boolean execute() throws Exception {
        // A USER entry must be in the Session before execute, since its guid builds the path.
        if (!run(new GetSocialCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid() + "/notifications"))) {
            return false;
        }
        notifications = new ResourceFactory<>(Notification.class, communication.getResponseBodyAsJSONObject());
        return true;
    }
}
