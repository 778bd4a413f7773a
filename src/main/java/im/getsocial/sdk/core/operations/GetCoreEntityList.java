/*
 * The caller sets guid and type before execute, and the uri is chosen from the type.
 * Entity.getEntity turns each item of the answer's data array into a concrete entity, which is
 * cast to CoreEntity.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;

import org.json.JSONArray;

/**
 * Reads a list of entities: an activity's likers, or the entities a user follows or is followed by.
 */
public class GetCoreEntityList extends OperationBase {
    public enum EntityListType {
        LIKERS, FOLLOWING, FOLLOWERS
    }

    public String guid;
    public EntityListType type;
    public ResourceFactory<CoreEntity> entities;

    @Override
    protected boolean execute() throws Exception {
        // LIKERS uses the activity path, and the other types use their lower-cased names; for
        // example, FOLLOWERS with guid "u" gives users/u/followers. A null type throws here and
        // becomes a failure.
        String uri = type == EntityListType.LIKERS ? "activities/" + guid + "/likers" : "users/" + guid + "/" + type.name().toLowerCase();
        if (!run(new GetSocialCommunication(uri))) {
            return false;
        }
        JSONArray list = communication.getResponseBodyAsJSONObject().getJSONArray("data");
        entities = new ResourceFactory<>(CoreEntity.class);
        for (int i = 0; i < list.length(); i++) {
            entities.add((CoreEntity) Entity.getEntity(list.getJSONObject(i)));
        }
        return true;
    }
}
