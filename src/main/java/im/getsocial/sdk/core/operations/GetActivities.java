/*
 * Builds the feed query once in the constructor. execute fetches it and parses the answer into the
 * activities factory, which stays null until a run succeeds.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

/**
 * Reads a page of a feed, newest first: the game's feed, or a group's filtered by comma-joined
 * tags. With an anchor it reads the posts newer or older than the anchor post.
 */
public class GetActivities extends OperationBase {
    public ResourceFactory<Activity> activities;
    private final String query;

    public GetActivities(String group, String tags, String anchorGuid, boolean newer) {
        // Group and tags are url-encoded but the anchor guid is not, and a null anchor sends no
        // after or before parameter. For example, group "g", tags "a", anchor "x" and newer false
        // give activities?group=g&tags=a&before=x.
        query = "activities?group=" + Utilities.urlEncode(group) + "&tags=" + Utilities.urlEncode(tags)
                + (anchorGuid == null ? "" : (newer ? "&after=" : "&before=") + anchorGuid);
    }

    @Override
    protected boolean execute() throws Exception {
        if (!run(new GetSocialCommunication(query))) {
            return false;
        }
        activities = new ResourceFactory<>(Activity.class, communication.getResponseBodyAsJSONObject());
        return true;
    }
}
