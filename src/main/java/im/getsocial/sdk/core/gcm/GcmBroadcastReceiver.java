/*
 * Entry point for push broadcasts. A registration broadcast that carries an id queues a POST to
 * devices with the platform and the token. Every other intent is treated as a message and posted
 * as a notification, whose tap broadcasts im.getsocial.sdk.intent.RECEIVE to GetSocialReceiver.
 */
package im.getsocial.sdk.core.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import im.getsocial.sdk.core.GetSocialReceiver;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;

import org.json.JSONObject;

/**
 * Handles the push service's broadcasts: a registration's "registration_id" is sent to the server
 * for this device, and a received message ("title", "message") becomes an Android notification
 * whose tap comes back to GetSocialReceiver as im.getsocial.sdk.intent.RECEIVE.
 */
public class GcmBroadcastReceiver {
    private static final String CHANNEL = "getsocial";

    public static void onIntentReceived(Context context, Intent intent) {
        // The action is compared ignoring case, and a registration without an id is dropped
        // without ever reaching the notification code.
        if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(intent.getAction())) {
            final String registrationId = intent.getStringExtra("registration_id");
            if (registrationId != null) {
                OperationHandler.getInstance().sendOperation(new OperationBase() {
                    @Override
                    protected boolean execute() throws Exception {
                        JSONObject body = new JSONObject().put("platform", "android").put("token", registrationId);
                        return run(new GetSocialCommunication(Communication.Method.POST, "devices", body.toString()));
                    }
                });
            }
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 on, a notification needs a channel, and recreating an existing channel id
        // doesn't add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = new Intent("im.getsocial.sdk.intent.RECEIVE").setClass(context, GetSocialReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent.
        PendingIntent tap = PendingIntent.getBroadcast(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Falls back to a system icon when the app declares none, because a notification needs a
        // small icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        builder.setSmallIcon(icon)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("message"))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // The current time, truncated to int, gives each message its own id, so a new notification
        // doesn't replace the last one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
