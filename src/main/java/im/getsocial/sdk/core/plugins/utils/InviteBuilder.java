/*
 * Builds and sends an invite through the InvitePlugin registered for a provider, using a chain of
 * asynchronous operations. The setters return the builder so calls can be chained, and send()
 * starts the chain. The chain obtains an image (either the one set on the builder or one
 * downloaded from a URL), then requests a referral URL, then formats the subject and text and
 * hands everything to the plugin. A failed image download or a failed URL request does not stop
 * the invite; the step goes on with null instead. The observer given to the plugin reports clicks,
 * completion, cancellation and errors to analytics and to any invite listener set on GetSocial.
 */
package im.getsocial.sdk.core.plugins.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.analytics.Analytics;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetImage;
import im.getsocial.sdk.core.operations.ReferralDataUrlCreate;
import im.getsocial.sdk.core.operations.TrackInvitesSent;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.resources.entities.AuthUser;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class InviteBuilder {

    private String provider;
    private Context context;
    private Map<String, String> referralData;
    private PluginUtils.Source source;
    private String subject;
    private Bitmap image;
    private String text;

    public static InviteBuilder construct(Context context, String provider) {
        return new InviteBuilder(context, provider);
    }

    private InviteBuilder(Context context, String provider) {
        this.context = context;
        this.provider = provider;
        // Source is Developer unless setSource changes it, and analytics reports it in lower case,
        // for example "developer".
        this.source = PluginUtils.Source.Developer;
    }

    public InviteBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public InviteBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public InviteBuilder setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    /**
     * The map is stored as given and later passed directly to the referral URL request, so it is
     * read only when send() reaches that step. It is null if this setter is never called.
     */
    public InviteBuilder setReferralData(Map<String, String> referralData) {
        this.referralData = referralData;
        return this;
    }

    public InviteBuilder setSource(PluginUtils.Source source) {
        this.source = source;
        return this;
    }

    public void send() {
        // If no plugin is registered for the provider, send() does nothing and no observer or
        // listener is called.
        InvitePlugin plugin = PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);
        if (plugin != null) {
            AuthGame game = (AuthGame) Session.getInstance().get(Session.Entity.Type.GAME).getResource();
            // The image comes from the first available source: the bitmap set on the builder, then
            // the plugin's invite image URL, then the game's invite image.
            if (this.image != null) {
                getReferralDataUrlAndContinue(this.context,plugin, this.image,game);
            } else if (!TextUtils.isEmpty(plugin.getInviteImageUrl())) {
                getImageAndContinue(this.context,plugin, plugin.getInviteImageUrl(),game);
            } else {
                // This step runs whenever the plugin has no invite image URL, and it does not
                // check whether the game's image value is empty.
                getImageAndContinue(this.context ,plugin, game.getInviteImage(),game);
            }
        }

    }

    private void getImageAndContinue(final Context context, final InvitePlugin plugin, final String inviteImageUrl, final AuthGame game) {
        GetImage getImage = new GetImage(inviteImageUrl);
        getImage.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                getReferralDataUrlAndContinue(context, plugin, ((GetImage) operation).bitmap, game);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // we can send an invite even if the image fails
                getReferralDataUrlAndContinue(context, plugin, null, game);
            }
        });
        OperationHandler.getInstance().sendOperation(getImage);
    }

    private void getReferralDataUrlAndContinue(final Context context, final InvitePlugin plugin, final Bitmap inviteImage, final AuthGame game) {
        ReferralDataUrlCreate referralDataUrlCreate = new ReferralDataUrlCreate();
        // A null map is passed on unchanged when setReferralData was never called.
        referralDataUrlCreate.referralData = this.referralData;
        referralDataUrlCreate.provider = provider;
        referralDataUrlCreate.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                inviteFriendsAndFinish( context, plugin, inviteImage, game, ((ReferralDataUrlCreate) operation).url);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // we can send an invite even if the url fails
                inviteFriendsAndFinish(context, plugin, inviteImage, game, null);

            }
        });
        OperationHandler.getInstance().sendOperation(referralDataUrlCreate);
    }

    private void inviteFriendsAndFinish(Context context, InvitePlugin plugin, Bitmap inviteImage, AuthGame game, final String inviteUrl) {

        // Subject and text are formatted separately, but both use the same referral URL and
        // urlEncode false, so placeholders stay unencoded for the plugin.
        final String inviteSubject = formatInviteString(context, game, inviteUrl, this.subject, plugin.getInviteSubject(), game.getInviteSubject(), false);
        final String inviteText = formatInviteString(context, game, inviteUrl, this.text, plugin.getInviteText(), game.getInviteText(), false);

        // inviteUrl is still null here when the referral request failed, even if the formatted
        // text fell back to another URL.
        plugin.inviteFriends(context, inviteSubject, inviteText, inviteUrl, inviteImage, createInviteFriendsObserver(plugin, source));
    }

    /**
     * TextUtils.isEmpty treats null and "" the same, so an empty builder value falls through to
     * the plugin value and then to the game value. The chosen string is localised before its
     * placeholders are replaced.
     */
    private static String formatInviteString(Context context, AuthGame game, String inviteUrl, String customString, String pluginString, String gameString, boolean urlEncode) {
        String inviteString;
        if (!TextUtils.isEmpty(customString)) {
            inviteString = customString;
        } else if (!TextUtils.isEmpty(pluginString)) {
            inviteString = pluginString;
        } else {
            inviteString = gameString;
        }
        inviteString = Localisation.getLocalisedString(inviteString);
        return formatInviteString(context, game, inviteUrl, inviteString, urlEncode);
    }

    /**
     * String.replace replaces every occurrence. For example, "Play [APP_NAME]!" with display name
     * "Foo" becomes "Play Foo!". When urlEncode is true, each substituted value is URL-encoded but
     * the surrounding text is not.
     */
    public static String formatInviteString(Context context, AuthGame game, String inviteUrl, String inviteString, boolean urlEncode) {
        inviteString = inviteString.replace("[APP_ICON_URL]", urlEncode ? Utilities.urlEncode(game.getAvatar()) : game.getAvatar());
        inviteString = inviteString.replace("[APP_NAME]", urlEncode ? Utilities.urlEncode(game.getDisplayName()) : game.getDisplayName());
        inviteString = inviteString.replace("[APP_PACKAGE_NAME]", urlEncode ? Utilities.urlEncode(context.getPackageName()) : context.getPackageName());
        // The session is read only when the placeholder is present, so strings without it never
        // touch the user entity.
        if (inviteString.contains("[APP_INVITE_URL]")) {
            String url = inviteUrl;
            if (url == null) {
                Session.Entity userEntity = Session.getInstance().get(Session.Entity.Type.USER);
                AuthUser user = userEntity == null ? null : (AuthUser) userEntity.getResource();
                // With no referral URL, the logged-in user's invite URL is used. If there is no
                // user entity or no user resource, the game's invite URL is used instead.
                url = user == null ? game.getInviteUrl() : user.getInviteUrl();
            }
            inviteString = inviteString.replace("[APP_INVITE_URL]", urlEncode ? Utilities.urlEncode(url) : url);
        }
        if (inviteString.contains("[USER_NAME]")) {
            Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
            // With no user entity, [USER_NAME] is left in the text as is. With an entity but a
            // null resource, it becomes an empty string.
            if (user != null) {
                AuthUser authUser = (AuthUser) user.getResource();
                String name = authUser == null ? "" : authUser.getDisplayName();
                inviteString = inviteString.replace("[USER_NAME]", urlEncode ? Utilities.urlEncode(name) : name);
            }
        }
        // Trimming removes whitespace left at either end, for example when the user name is
        // substituted as an empty string at the end of the text.
        return inviteString.trim();
    }

    private static InvitePlugin.InviteFriendsObserver createInviteFriendsObserver(final InvitePlugin plugin, PluginUtils.Source source) {
        // The provider is looked up from the plugin instance, not taken from the builder's field.
        final String provider = PluginManager.getInstance().getProviderForPlugin(plugin);
        // Every callback of this observer shares one map. Keys added by one callback ("total",
        // "error") stay in it for any later events.
        final Map<String, Object> analyticsData = new HashMap<>();
        analyticsData.put("provider", provider);
        analyticsData.put("source", source.name().toLowerCase(Locale.ENGLISH));

        return new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onClicked() {
                Analytics.getInstance().track("invite_clicked", analyticsData);
                if( GetSocial.getInstance().getInviteFriendsListener() != null){
                    GetSocial.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
                }
            }

            @Override
            public void onComplete(String inviteId, List<String> inviteUserPID) {
                // total stays -1 when the invite id is missing or the recipient list is null or
                // empty. In that case the listener receives -1, no TrackInvitesSent is sent, and
                // "invite_sent" is tracked without a "total" key.
                int total = -1;
                if (inviteId != null && inviteUserPID != null && !inviteUserPID.isEmpty()) {
                    total = inviteUserPID.size();
                    analyticsData.put("total", total);
                    TrackInvitesSent operation = new TrackInvitesSent();
                    operation.provider = provider;
                    operation.inviteId = inviteId;
                    // The recipient IDs are converted to a JSON array for the tracking request.
                    // For example, three IDs give total 3.
                    operation.inviteUserProviderIds = new JSONArray(inviteUserPID);
                    OperationHandler.getInstance().sendOperation(operation);
                }
                if( GetSocial.getInstance().getInviteFriendsListener() != null ){
                    GetSocial.getInstance().getInviteFriendsListener().onInvitedFriends(total);
                }
                // "invite_sent" is tracked on every completion, including ones with no recipients.
                Analytics.getInstance().track("invite_sent", analyticsData);
            }

            @Override
            public void onCancel() {
                Analytics.getInstance().track("invite_canceled", analyticsData);
            }

            @Override
            public void onError(Exception e) {
                analyticsData.put("error", e.getMessage());
                Analytics.getInstance().track("invite_failed", analyticsData);
            }
        };
    }

}
