/*
 * Routes incoming broadcasts. It first obtains the GetSocial instance for the application context,
 * then sends GCM registration and message intents to GcmBroadcastReceiver and the SDK's own
 * receive intent to NotificationReceiver. Any other action is ignored.
 */
package im.getsocial.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.core.gcm.GcmBroadcastReceiver;
import im.getsocial.sdk.core.gcm.NotificationReceiver;

public class GetSocialReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The instance is obtained before dispatch, even when the process was started only to
        // deliver this broadcast.
        GetSocial.getInstance(context.getApplicationContext());

        String action = intent.getAction();
        // Actions are matched ignoring case.
        if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(action) || "com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
            GcmBroadcastReceiver.onIntentReceived(context, intent);
        }
        else if ("im.getsocial.sdk.intent.RECEIVE".equalsIgnoreCase(action)) {
            NotificationReceiver.onIntentReceived(context, intent);
        }
    }
}
