/*
 * Builds the notifications screen for a signed-in user. It uses the combined Notifications view
 * when the optional chat module is present and enabled, and the plain NotificationList otherwise.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.Context;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.NotificationList;
import im.getsocial.sdk.core.UI.content.Notifications;

public class NotificationsViewBuilder extends ViewBuilder {

  public static NotificationsViewBuilder construct() {
    return new NotificationsViewBuilder();
  }

  protected NotificationsViewBuilder() {
  }

  @Override
  protected boolean needsAuthenticatedUser() {
    return true;
  }

  @Override
  protected ContentView getContentView(final Context context) {
    // The chat module is optional, so it is looked up reflectively
    try {
      final Class<?> chatClass = Class.forName("im.getsocial.sdk.chat.GetSocialChat");
      final Object instance = chatClass.getMethod("getInstance").invoke(null);
      final boolean chatEnabled = (Boolean) chatClass.getMethod("isEnabled").invoke(instance);

      // Any failure above falls into the catch and yields the plain list, for example a missing
      // class or method, or a null result from isEnabled that breaks the Boolean unboxing.
      return (chatEnabled) ? new Notifications(context) : new NotificationList(context);
    } catch (Exception e) {
      return new NotificationList(context);
    }
  }
}
