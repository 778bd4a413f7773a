/*
 * Builds a scrolling list of invite choices for the authenticated game. Providers without a
 * registered invite plug-in are dropped, the rest are sorted by displayOrder, and each becomes a
 * styled text row. A tap hands the subject, text, image, referral data and source captured by the
 * constructor to InviteBuilder for that provider, then sends the invite. The rows are built once,
 * in the constructor, so providers or plug-ins registered later only appear in a newly created
 * view.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.plugins.InvitePlugin;
import im.getsocial.sdk.core.plugins.PluginManager;
import im.getsocial.sdk.core.plugins.utils.InviteBuilder;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.resources.InviteProvider;
import im.getsocial.sdk.core.resources.entities.AuthGame;
import im.getsocial.sdk.core.strings.Localisation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The game's invite providers that have a registered plug-in, in display order. Choosing one sends
 * the invite through it.
 */
public class SmartInvite extends ContentView {
    public SmartInvite(final Context context, final String subject, final String text, final Bitmap image, final Map<String, String> referralData, final PluginUtils.Source source) {
        super(context);
        setTitle(Localisation.getStrings().InviteFriendsTitle);

        List<InviteProvider> providers = new ArrayList<>();
        // The session's game resource is cast to AuthGame, so the game entity must already hold an
        // authenticated game when this view is built.
        for (InviteProvider inviteProvider : ((AuthGame) session.get(im.getsocial.sdk.core.Session.Entity.Type.GAME).getResource()).getInviteProviders()) {
            if (PluginManager.getInstance().findPluginForProvider(inviteProvider.provider, InvitePlugin.class) != null) {
                providers.add(inviteProvider);
            }
        }
        // Sorts by ascending displayOrder, so a provider with order 1 is listed above one with
        // order 3.
        Collections.sort(providers, new Comparator<InviteProvider>() {
            public int compare(InviteProvider a, InviteProvider b) {
                return a.displayOrder - b.displayOrder;
            }
        });

        for (final InviteProvider inviteProvider : providers) {
            TextView row = new TextView(context);
            Utilities.setTextStyle(row, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
            row.setText(Localisation.getLocalisedString(inviteProvider.title));
            row.setPadding(scale(16), scale(12), scale(16), scale(12));
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each row captures its own provider, so a tap always sends through the
                    // provider shown on that row.
                    InviteBuilder.construct(context, inviteProvider.provider).setSubject(subject).setText(text).setImage(image)
                            .setReferralData(referralData).setSource(source).send();
                }
            });
            addScrollingView(row);
        }
    }
}
