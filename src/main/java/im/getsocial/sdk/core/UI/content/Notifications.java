/*
 * Supplies the notifications view by reusing NotificationList unchanged; the constructor only
 * passes the Context up.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;

/**
 * The notifications view when the optional chat module is on. This repository has no chat
 * module, so it holds the same list as NotificationList.
 */
public class Notifications extends NotificationList {
    public Notifications(Context context) {
        super(context);
    }
}
