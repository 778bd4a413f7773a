/*
 * The caller fills the public fields before execute; the text is always sent, and the result is
 * only whether the post request succeeded.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;

import org.json.JSONObject;

/**
 * Posts the signed-in user's text to an activity's comments, or, without an activity, to a feed:
 * the game's, or a group's with comma-joined tags.
 */
public class PostActivity extends OperationBase {
    public String activityGuid;
    public String group;
    public String tags;
    public String text;

    @Override
    protected boolean execute() throws Exception {
        // putOpt leaves group and tags out when they are null, so a post without a group goes to
        // the game's feed.
        JSONObject body = new JSONObject().put("text", text).putOpt("group", group).putOpt("tags", tags);
        String uri = activityGuid == null ? "activities" : "activities/" + activityGuid + "/comments";
        return run(new GetSocialCommunication(Communication.Method.POST, uri, body.toString()));
    }
}
