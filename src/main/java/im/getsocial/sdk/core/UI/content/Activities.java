/*
 * Runs the feed screen: an input at the top for posting, a list that loads pages around anchor
 * posts, and an empty message that replaces the list when nothing is loaded. New pages are placed
 * at the front or the back of a shared resource store that the adapter reads from. The list's
 * refresh and load-more callbacks send new loads anchored on the first or last post. The static
 * post method is also used by the single post screen to send comments.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.UI.components.EmptyView;
import im.getsocial.sdk.core.UI.components.Input;
import im.getsocial.sdk.core.UI.components.LoadMoreListView;
import im.getsocial.sdk.core.error.ErrorManager;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetActivities;
import im.getsocial.sdk.core.operations.PostActivity;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.Authenticator;

/**
 * A feed, newest first: the game's, or a group's filtered by comma-joined tags. The signed-in user
 * posts from the input above it; older posts load at its end and newer ones on refresh.
 */
public class Activities extends ContentView implements LoadMoreListView.OnRefreshListener {
    /**
     * Both group and tags may be null, as in the one-argument constructor, which shows the game's
     * feed.
     */
    private final String group;
    private final String tags;
    /**
     * Shared with the adapter, so a change here shows after notifyDataSetChanged. Index 0 is the
     * newest post.
     */
    private final ResourceFactory<Activity> activities = new ResourceFactory<>(Activity.class);
    private final ActivitiesAdapter adapter;
    private final LoadMoreListView list;
    private final EmptyView emptyView;

    public Activities(Context context) {
        this(context, null, null);
    }

    public Activities(Context context, String group, String tags) {
        super(context);
        this.group = group;
        this.tags = tags;
        setTitle(Localisation.getStrings().ActivitiesTitle);

        Input input = new Input(context, Localisation.getStrings().ActivitiesInputPlaceholder, new Input.OnSubmitListener() {
            public void onSubmit(Input input, String text) {
                post(input, text);
            }
        });
        input.showBottomDivider();
        addStaticView(input);

        list = new LoadMoreListView(context);
        list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        adapter = new ActivitiesAdapter(this, activities);
        list.setAdapter(adapter);
        list.setonRefreshListener(this);
        addStaticView(list);

        emptyView = new EmptyView(context);
        emptyView.setEmptyTitle(Localisation.getStrings().ActivitiesEmptyTitle);
        emptyView.setEmptyText(Localisation.getStrings().ActivitiesEmptyText);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        emptyView.setVisibility(View.GONE);
        addStaticView(emptyView);

        // The first load has no anchor and asks for the newest posts.
        load(null, true);
    }

    /**
     * The anchor is the GUID of the post to page from. newer says whether to fetch posts above it
     * or below it.
     */
    private void load(String anchorGuid, final boolean newer) {
        final GetActivities getActivities = new GetActivities(group, tags, anchorGuid, newer);
        load(getActivities, new Runnable() {
            public void run() {
                if (newer) {
                    // Newer posts go in front and older ones behind, which keeps the store newest
                    // first.
                    activities.prepend(getActivities.activities);
                } else {
                    activities.append(getActivities.activities);
                }
                done();
            }
        });
    }

    @Override
    protected void onLoadFailed() {
        // Ends the list's pending request even when a load fails, so it can ask again.
        list.requestComplete();
    }

    private void done() {
        adapter.notifyDataSetChanged();
        // The check runs after each load, so the list comes back once the first post arrives.
        boolean empty = activities.size() == 0;
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        list.requestComplete();
    }

    private void post(Input input, String text) {
        PostActivity postActivity = new PostActivity();
        postActivity.group = group;
        postActivity.tags = tags;
        postActivity.text = text;
        post(input, postActivity, new Runnable() {
            public void run() {
                // After a post succeeds, a refresh for newer posts brings it into the feed.
                onLoadNewer();
            }
        });
    }

    /**
     * Sends a post or comment with non-blank text once there is a signed-in user; once it is
     * posted the input is cleared and onPosted runs.
     */
    static void post(final Input input, final PostActivity postActivity, final Runnable onPosted) {
        // Returns without a sign-in prompt or any request when the input does not allow posting.
        if (!input.isPostEnabled()) {
            return;
        }
        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            public void onAuthenticatedUser() {
                postActivity.setObserver(new OperationObserver(true) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        // The input is cleared only on success, so the text stays for another try
                        // after a failure.
                        input.clear();
                        onPosted.run();
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        ErrorManager.error(input.getContext(), ErrorManager.Error.GenericErrorOccurred);
                    }
                });
                OperationHandler.getInstance().sendOperation(postActivity);
            }
        });
    }

    public void onLoadNewer() {
        // Anchors on the newest post, or sends no anchor when the feed is empty, which loads the
        // first page again.
        load(activities.size() == 0 ? null : activities.get(0).getGuid(), true);
    }

    public void onLoadOlder() {
        if (activities.size() == 0) {
            // With nothing loaded there is no post to anchor on, so the request is simply ended.
            list.requestComplete();
        } else {
            // Anchors on the last, oldest post. For example, with 20 posts it pages from index 19.
            load(activities.get(activities.size() - 1).getGuid(), false);
        }
    }

    public void onLoadMoreClicked() {
        onLoadOlder();
    }

    public void onLoadMoreFinished() {
    }

    public void onRequestComplete() {
    }
}
