/*
 * One loading flag gates both directions. Reaching the last item while idle asks for older items,
 * and an upward touch overscroll at the first item asks for newer ones. The flag stays set until
 * the owner calls requestComplete, which clears it and tells the listener; until then further
 * scrolls and refreshes are ignored.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that asks its listener for older items when it is scrolled to its end, and for newer ones
 * when it is pulled down at its top (refresh). One request runs at a time, until requestComplete.
 */
public class LoadMoreListView extends ListView {
    private OnRefreshListener onRefreshListener;
    private boolean loading;

    public interface OnRefreshListener {
        void onLoadMoreFinished();

        void onLoadNewer();

        void onLoadOlder();

        void onLoadMoreClicked();

        void onRequestComplete();
    }

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 20 items, the first visible at 12 and 8 showing, 12 + 8 ≥ 20 fires once. An
                // empty list never fires.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && onRefreshListener != null) {
                    loading = true;
                    onRefreshListener.onLoadOlder();
                }
            }
        });
    }

    /**
     * With no listener set, neither direction fires, and loading stays false.
     */
    public void setonRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void refresh() {
        if (!loading && onRefreshListener != null) {
            loading = true;
            onRefreshListener.onLoadNewer();
        }
    }

    public void requestComplete() {
        loading = false;
        if (onRefreshListener != null) {
            onRefreshListener.onRequestComplete();
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // A negative deltaY at position 0 is a pull past the top. Only touch-driven overscroll
        // counts, not a fling.
        if (isTouchEvent && deltaY < 0 && getFirstVisiblePosition() == 0) {
            refresh();
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
