/*
 * The game implements login, which receives a Context, the observer to report to, and whether user
 * interaction is allowed.
 */
package im.getsocial.sdk.core.plugins;

import android.content.Context;

import im.getsocial.sdk.core.GetSocial;

/**
 * Signs the user in to another service, such as a social network. The game hands it in through
 * PluginManager.
 */
public interface LoginPlugin {
    void login(Context context, GetSocial.LoginObserver loginObserver, boolean allowUserInteraction);
}
