/*
 * Builds the single post screen: a comment list filling the space, and an input under it.
 * Submitting the input makes a comment tied to the post's GUID and sends it through the feed's
 * shared post method. Once it succeeds, the comment list is asked to load more.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.CommentList;
import im.getsocial.sdk.core.UI.components.Input;
import im.getsocial.sdk.core.operations.PostActivity;
import im.getsocial.sdk.core.strings.Localisation;

/**
 * A post with its comments, and an input for the signed-in user's comment. scrollToBottom shows
 * the newest comments first.
 */
public class Activity extends ContentView {
    public Activity(Context context, final im.getsocial.sdk.core.resources.entities.Activity activity, boolean scrollToBottom) {
        super(context);
        setTitle(Localisation.getStrings().ActivityTitle);

        final CommentList commentList = new CommentList(context, this, activity, scrollToBottom);
        // Zero height with weight 1 lets the list fill what the input leaves.
        commentList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        addStaticView(commentList);

        Input input = new Input(context, Localisation.getStrings().CommentsInputPlaceholder, new Input.OnSubmitListener() {
            public void onSubmit(Input input, String text) {
                PostActivity comment = new PostActivity();
                // Setting activityGuid instead of group and tags makes this post a comment on the
                // shown post.
                comment.activityGuid = activity.getGuid();
                comment.text = text;
                Activities.post(input, comment, new Runnable() {
                    public void run() {
                        // Runs only after the comment posts successfully. On failure the shared
                        // method shows an error instead.
                        commentList.loadMore(true, true);
                    }
                });
            }
        });
        // A top divider, since this input sits below the list, not above it as in the feed.
        input.showTopDivider();
        addStaticView(input);
    }
}
