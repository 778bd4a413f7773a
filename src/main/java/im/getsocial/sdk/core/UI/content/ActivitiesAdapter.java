/*
 * Feeds the post rows of a list from a shared activity store, reusing row views. One flag switches
 * the rows between feed behaviour and comment behaviour. The position and the post's comment count
 * decide how each row is set up.
 */
package im.getsocial.sdk.core.UI.content;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.CommentsSummary;
import im.getsocial.sdk.core.resources.entities.Activity;

/**
 * Shows activities as post rows. With the comments' behaviour the first row is the parent post,
 * with the bar for older comments while there are more than are shown, and the others are its
 * comments.
 */
public class ActivitiesAdapter extends BaseAdapter {
    private final ContentView contentView;
    private final ResourceFactory<Activity> activities;
    /**
     * False by default, which is feed behaviour.
     */
    private boolean commentViewBehaviour;

    public ActivitiesAdapter(ContentView contentView, ResourceFactory<Activity> activities) {
        this.contentView = contentView;
        this.activities = activities;
    }

    public void setCommentViewBehaviour(boolean commentViewBehaviour) {
        this.commentViewBehaviour = commentViewBehaviour;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Activity getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is only the position, so it changes when posts are prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any reused view is cast to the post row type, so this adapter must only get its own rows
        // back.
        im.getsocial.sdk.core.UI.components.Activity row = (im.getsocial.sdk.core.UI.components.Activity) convertView;
        if (row == null) {
            row = new im.getsocial.sdk.core.UI.components.Activity(parent.getContext(), contentView);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        Activity activity = getItem(position);
        row.setResource(activity);
        // The second flag marks row 0 as the parent post, and only when comment behaviour is on.
        row.setCommentsViewBehaviour(commentViewBehaviour, commentViewBehaviour && position == 0);
        // Feed rows limit their lines, and rows in the comment view show their full text.
        row.setMaxLinesLimit(!commentViewBehaviour);
        CommentsSummary comments = activity.getCommentsSummary();
        // Row 0 is the parent, so getCount() - 1 comments are shown. With 10 comments and 6 rows,
        // 10 > 5 shows the bar. With 5 comments it stays hidden.
        row.showMoreCommentsBar(commentViewBehaviour && position == 0 && comments != null && comments.getNumberOfComments() > getCount() - 1);
        return row;
    }
}
