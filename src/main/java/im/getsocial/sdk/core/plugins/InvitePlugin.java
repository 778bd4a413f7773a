/*
 * The game subclasses this and implements inviteFriends, and the three getters supply its subject,
 * text and image url. Each getter asks PluginManager which provider this plug-in was registered
 * for. It then searches the invite providers of the AuthGame stored in the Session under GAME for
 * an entry with that provider name.
 */
package im.getsocial.sdk.core.plugins;

import android.content.Context;
import android.graphics.Bitmap;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.entities.AuthGame;

import java.util.List;

/**
 * Sends invites through another service, such as a messenger. The game hands it in through
 * PluginManager for a provider; its subject, text and image come from that provider's entry in the
 * authenticated game's invite providers.
 */
public abstract class InvitePlugin {
    public interface InviteFriendsObserver {
        void onClicked();

        void onComplete(String inviteId, List<String> invitedUserProviderIds);

        void onCancel();

        void onError(Exception exception);
    }

    public abstract void inviteFriends(Context context, String subject, String text, String inviteUrl, Bitmap image, InviteFriendsObserver inviteFriendsObserver);

    public String getInviteSubject() {
        InviteProvider inviteProvider = getInviteProvider();
        return inviteProvider == null ? null : inviteProvider.inviteSubject;
    }

    public String getInviteText() {
        InviteProvider inviteProvider = getInviteProvider();
        return inviteProvider == null ? null : inviteProvider.inviteText;
    }

    public String getInviteImageUrl() {
        InviteProvider inviteProvider = getInviteProvider();
        return inviteProvider == null ? null : inviteProvider.inviteImageUrl;
    }

    /**
     * Returns null when the plug-in is not registered, no game is stored, the stored game is not
     * an AuthGame, or no entry matches. The lookup runs again on every getter call, so it reflects
     * the current Session.
     */
    private InviteProvider getInviteProvider() {
        String provider = PluginManager.getInstance().getProviderForPlugin(this);
        Session.Entity game = Session.getInstance().get(Session.Entity.Type.GAME);
        if (game != null && game.getResource() instanceof AuthGame) {
            for (InviteProvider inviteProvider : ((AuthGame) game.getResource()).getInviteProviders()) {
                if (inviteProvider.provider.equals(provider)) {
                    return inviteProvider;
                }
            }
        }
        return null;
    }
}
