/*
 * Ignores context, inviteUrl and image, and reports synchronously with a random id.
 */
package im.getsocial.stub;

import android.content.Context;
import android.graphics.Bitmap;

import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.util.Log;

import java.util.Collections;
import java.util.UUID;

/**
 * STAND-IN for a messaging app that would send the invites, which is not rebuilt: it logs the
 * invite it was given and reports it clicked and sent to one recipient.
 */
public class InvitePluginStandIn extends InvitePlugin {
    @Override
    public void inviteFriends(Context context, String subject, String text, String inviteUrl, Bitmap image, InviteFriendsObserver observer) {
        Log.d("InvitePluginStandIn", "Invite: " + subject + " / " + text);
        observer.onClicked();
        observer.onComplete(UUID.randomUUID().toString(), Collections.singletonList("recipient-1"));
    }
}
