/*
 * Shows the signed-in user's notifications in a list that is fetched on the first resume and drawn
 * by an inline adapter. Each row shows who acted, what they did and how long ago, on a read or
 * unread background. A tap updates the local read state at once, tells the server, then opens a
 * post or user screen for the notification's subject.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.operations.GetNotifications;
import im.getsocial.sdk.core.operations.ReadNotification;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * The signed-in user's notifications, newest first, read and unread ones in their own colours. A
 * tap marks one read and opens its subject: a post, or a user's profile.
 */
public class NotificationList extends ContentView {
    private final ResourceFactory<Notification> notifications = new ResourceFactory<>(Notification.class);
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return notifications.size();
        }

        public Notification getItem(int position) {
            return notifications.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are plain text views, reused when the list passes one back.
            TextView row = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            Notification notification = getItem(position);
            Utilities.setTextStyle(row, GetSocial.getConfiguration().getTextStyle("content.text-style"));
            row.setPadding(scale(12), scale(12), scale(12), scale(12));
            // The first line names the actor and the action, and the second gives the relative
            // age.
            row.setText(notification.getOrigin().getDisplayName() + " " + describe(notification.getType()) + "\n"
                    + Utilities.getRelativeTime(notification.getCreated_date() * 1000L, System.currentTimeMillis()));
            // The colour keys depend on read state, so open's local status change shows at the
            // next redraw.
            row.setBackgroundColor(GetSocial.getConfiguration().getColor(notification.isRead() ? "list-item.bg-color-read" : "list-item.bg-color-unread"));
            return row;
        }
    };
    private boolean loaded;

    public NotificationList(Context context) {
        super(context);
        setTitle(Localisation.getStrings().NotificationsTitle);
        ListView list = new ListView(context);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(notifications.get(position));
            }
        });
        addStaticView(list);
    }

    /**
     * The match ignores case. Any type other than like or comment, unknown ones included, is
     * described as a follow.
     */
    private static String describe(String type) {
        Localisation.Strings strings = Localisation.getStrings();
        return type.equalsIgnoreCase(Notification.Type.LIKE.name()) ? strings.NotificationLike
                : type.equalsIgnoreCase(Notification.Type.COMMENT.name()) ? strings.NotificationComment : strings.NotificationFollow;
    }

    private void open(Notification notification) {
        if (!notification.isRead()) {
            // The local status is changed and the list redrawn before the request is sent, so the
            // row shows as read without waiting for the server.
            notification.setStatus("1");
            adapter.notifyDataSetChanged();
            ReadNotification readNotification = new ReadNotification();
            readNotification.guid = notification.getGuid();
            // The read request runs only for unread notifications, so tapping a read one sends
            // nothing.
            operationHandler.sendOperation(readNotification);
        }
        Resource subject = notification.getSubject();
        if (subject instanceof im.getsocial.sdk.core.resources.entities.Activity) {
            // false opens the post without scrolling the comments to the bottom.
            next(new Activity(getContext(), (im.getsocial.sdk.core.resources.entities.Activity) subject, false));
        } else if (subject instanceof User) {
            // A subject that is neither a post nor a user opens nothing, though it is still marked
            // read.
            next(new UserProfile(getContext(), (User) subject));
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (loaded) {
            return;
        }
        // Set before loading, so later resumes never fetch again and the list is not duplicated.
        loaded = true;
        final GetNotifications getNotifications = new GetNotifications();
        load(getNotifications, new Runnable() {
            public void run() {
                notifications.append(getNotifications.notifications);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
