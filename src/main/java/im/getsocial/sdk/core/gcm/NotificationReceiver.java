/*
 * Handles a tapped notification by starting the app's launch Activity, or logs a warning when the
 * package has none.
 */
package im.getsocial.sdk.core.gcm;

import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.core.util.Log;

/**
 * A tapped push notification opens the game's launch Activity.
 */
public class NotificationReceiver {
    public static void onIntentReceived(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            Log.w("NotificationReceiver", "The game has no launch Activity");
            return;
        }
        // NEW_TASK is required to start an Activity from a context that is not an Activity.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}
