/*
 * Shows an activity followed by its comments in a load-more list and fetches the comments page by
 * page. The activity sits at index 0 of a ResourceFactory that the ActivitiesAdapter reads, and
 * fetched comments go after it. loadMore sends a GetComments operation keyed on the newest or
 * oldest comment guid. Its observer merges the result, recomputes both guids and posts an adapter
 * refresh. Newer pages come from the first load and the refresh callback; older ones come from the
 * load-more click and the LOAD_MORE_COMMENTS bus event.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;

import im.getsocial.sdk.core.UI.content.ActivitiesAdapter;
import im.getsocial.sdk.core.events.Bus;
import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.observers.EventObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetComments;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

@SuppressLint("ViewConstructor")
public class CommentList extends LoadMoreListView implements LoadMoreListView.OnRefreshListener{
    private ResourceFactory<Activity> activities;
    private ActivitiesAdapter adapter;
    /**
     * Paging cursors: the guid of the last comment and of the first comment (index 1). Both stay
     * null until a load returns at least one comment, so the constructor's first request goes out
     * with a null cursor.
     */
    private String newestID;
    private String oldestID;
    private boolean loading = false;
    private Activity activity;

    public CommentList(final Context context, im.getsocial.sdk.core.UI.content.Activity contentView, Activity activity, boolean scrollToBottom) {
        super(context);

        this.activity = activity;
        activities = new ResourceFactory<>(Activity.class);
        activities.add(activity);

        setonRefreshListener(this);

        adapter = new ActivitiesAdapter(contentView, activities);
        adapter.setCommentViewBehaviour(true);
        setAdapter(adapter);

        loadMore(true, scrollToBottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Older comments are loaded in response to the bus event as well as to the load-more
        // click, while the list is in the window.
        Bus.getInstance().addObserverFor(new Event.Type[]{Event.Type.LOAD_MORE_COMMENTS}, loadMoreCommentsObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bus.getInstance().removeObserver(loadMoreCommentsObserver);
    }

    public void loadMore(final boolean newer, final boolean scrollToBottom) {
        // Only one request runs at a time: a call made while another is in flight is dropped, not
        // queued. The flag is cleared in both onSuccess and onFailure.
        if (loading) {
            return;
        }

        loading = true;
        final GetComments getComments = new GetComments(activity.getGuid(), (newer) ? newestID : oldestID, newer);

        getComments.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                loading = false;
                if (newer) {
                    activities.append(((GetComments) operation).comments);
                }
                else {
                    // Older comments are inserted at index 1, after the parent activity. Example:
                    // [A, c1, c2] plus [x, y] gives [A, x, y, c1, c2], so oldestID becomes x and
                    // newestID stays c2.
                    activities.addAll(1, ((GetComments) operation).comments);
                }
                // A size of 1 means only the parent activity is present, so the cursors keep their
                // previous values.
                if (activities.size() > 1) {
                    newestID = activities.get(activities.size() - 1).getGuid();
                    oldestID = activities.get(1).getGuid();
                }
                loading = false;
                requestComplete();

                // Both runnables go on the same view queue in this order, so the scroll to the
                // last row runs after notifyDataSetChanged and sees the new count.
                post(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });

                if (scrollToBottom) {
                    post(new Runnable() {
                        public void run() {
                            setSelection(getAdapter().getCount() - 1);
                        }
                    });
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
                loading = false;
            }
        });

        OperationHandler.getInstance().sendOperation(getComments);
    }

    public void onLoadMoreFinished() {
    }

    public void onLoadNewer() {
        loadMore(true, false);
    }

    public void onLoadOlder() {
    }

    public void onLoadMoreClicked() {
        loadMore(false, false);
    }

    public void onRequestComplete() {
    }

    private EventObserver loadMoreCommentsObserver = new EventObserver(true) {
        public void onReceive(Event.Type eventType, Object data) {
            loadMore(false, false);
        }
    };
}
