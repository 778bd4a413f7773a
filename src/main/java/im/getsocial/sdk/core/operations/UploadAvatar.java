/*
 * Sends the bitmap through UploadImage.upload to the avatar path of the user stored in the
 * Session, and keeps the returned url.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.Session;

/**
 * Uploads a bitmap as the signed-in user's avatar.
 */
public class UploadAvatar extends UploadImage {
    @Override
    protected boolean execute() throws Exception {
        return upload("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid() + "/avatar");
    }
}
