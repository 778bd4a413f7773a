/*
 * Fixes the comments uri in the constructor. execute fetches it and parses the answer into a
 * factory of Activity objects; comments stays null until a run succeeds.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

/**
 * Reads a page of an activity's comments, oldest first: the newest page without an anchor,
 * otherwise the comments newer or older than the anchor comment.
 */
public class GetComments extends OperationBase {
    public ResourceFactory<Activity> comments;
    private final String uri;

    public GetComments(String activityGuid, String anchorGuid, boolean newer) {
        // The query starts with ? because the path has none; for example, activity "a", anchor "c"
        // and newer true give activities/a/comments?after=c.
        uri = "activities/" + activityGuid + "/comments" + (anchorGuid == null ? "" : (newer ? "?after=" : "?before=") + anchorGuid);
    }

    @Override
    protected boolean execute() throws Exception {
        if (!run(new GetSocialCommunication(uri))) {
            return false;
        }
        comments = new ResourceFactory<>(Activity.class, communication.getResponseBodyAsJSONObject());
        return true;
    }
}
