/*
 * Ignores context and allowUserInteraction, and completes before login returns.
 */
package im.getsocial.stub;

import android.content.Context;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.plugins.LoginPlugin;

/**
 * STAND-IN for the Facebook sign-in service, which is not rebuilt: a login plug-in that reports
 * success at once, so that the SDK's sign-up screen can be run end to end.
 */
public class FacebookLoginStandIn implements LoginPlugin {
    @Override
    public void login(Context context, GetSocial.LoginObserver loginObserver, boolean allowUserInteraction) {
        loginObserver.onComplete();
    }
}
