/*
 * Extends ListView with a header whose height follows a pull gesture and a footer used to request
 * more rows. onTouchEvent grows the header while the list is at the top. On release, the header
 * either holds at refreshHeight and onRefresh is called, or it collapses. The scroll callbacks
 * call startLoadMore when the last row comes into view. The refreshing and loading flags block new
 * requests until stopRefresh or stopLoadMore clears them, and noMore blocks load-more until a
 * refresh or a call to setPullLoadEnable.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

/**
 * A ListView with pull-to-refresh at the top and load-more at the bottom. Pulling the top down
 * past the header's height and letting go asks the listener to refresh until {@link #stopRefresh};
 * reaching the end (or tapping the footer, with click-load-more) asks it to load more until
 * {@link #stopLoadMore}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is halved before it changes the header height, so the header grows at half
     * the finger's speed.
     */
    private static final float PULL_RESISTANCE = 2f;

    private final TextView header;
    private final TextView footer;
    /**
     * This is 56 dp in pixels. It is both the header height past which a release starts a refresh
     * and the footer's minimum height.
     */
    private final int refreshHeight;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean clickLoadMore;
    /**
     * These mirror whether the header and footer are currently in the list, so adding and removing
     * are never repeated.
     */
    private boolean headerInList = true;
    private boolean footerInList;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private boolean headTextHidden;
    private boolean scrolling;
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        header = hint(R.string.xlistview_header_hint_normal);
        // The header starts collapsed and is added as an item that cannot be selected.
        setHeaderHeight(0);
        addHeaderView(header, null, false);
        footer = hint(R.string.xlistview_footer_hint_normal);
        footer.setMinHeight(refreshHeight);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scrolling; super is called directly to install the listener.
        super.setOnScrollListener(this);
    }

    private TextView hint(int text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the adapter; withFooter adds the load-more footer under the rows.
     */
    public void setAdapter(ListAdapter adapter, boolean withFooter) {
        // Adds or removes the footer to match withFooter before the adapter is set.
        if (withFooter && !footerInList) {
            addFooterView(footer, null, false);
            footerInList = true;
        } else if (!withFooter && footerInList) {
            removeFooterView(footer);
            footerInList = false;
        }
        setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Changing this option clears any no-more state and restores the normal footer text.
        noMore = false;
        footer.setText(R.string.xlistview_footer_hint_normal);
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * True: more is loaded only by tapping the footer, not on reaching the end.
     */
    public void setClickLoadMore(boolean clickLoadMore) {
        this.clickLoadMore = clickLoadMore;
    }

    public void hideHeadText() {
        headTextHidden = true;
        header.setText("");
    }

    /**
     * Takes the pull-to-refresh header out of the list.
     */
    public void removeInnerHeaderView() {
        if (headerInList) {
            removeHeaderView(header);
            headerInList = false;
        }
    }

    public void setBottomGone() {
        footer.setVisibility(GONE);
    }

    public void setBottomVisible() {
        footer.setVisibility(VISIBLE);
    }

    public void stopRefresh() {
        refreshing = false;
        // A refresh also clears noMore, so reaching the end of the list can load again.
        noMore = false;
        setHeaderHeight(0);
    }

    /**
     * Ends a load; noMore shows that there is nothing more and stops loading on reaching the end.
     */
    public void stopLoadMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        footer.setText(noMore ? R.string.xlistview_footer_nodata : R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.max(0, height)));
        // While refreshing, the loading text is kept. Otherwise the hint switches to the ready
        // text once the pull reaches refreshHeight.
        if (!refreshing && !headTextHidden) {
            header.setText(height >= refreshHeight ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
        }
    }

    private void startLoadMore() {
        // Only one request runs at a time. Nothing happens while loading or refreshing, after
        // noMore, with load disabled, or with no listener.
        if (pullLoadEnable && !loading && !refreshing && !noMore && listener != null) {
            loading = true;
            footer.setText(R.string.xlistview_header_hint_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With pull disabled, no header in the list, or a refresh running, the list behaves as a
        // plain ListView.
        if (!pullRefreshEnable || !headerInList || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A second finger resets lastY, so the next move measures from its own position
                // instead of jumping.
                lastY = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float delta = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = header.getLayoutParams() == null ? 0 : header.getLayoutParams().height;
                // The header grows while the top row is visible and the finger moves down, and
                // shrinks back while it is open; a 40 px move adds 20 px. setSelection(0) keeps
                // the list pinned at the top, and returning true keeps the list from scrolling.
                if (getFirstVisiblePosition() == 0 && (delta > 0 || current > 0)) {
                    setHeaderHeight(current + (int) (delta / PULL_RESISTANCE));
                    setSelection(0);
                    return true;
                }
                break;
            // Up and cancel land here. A header at least refreshHeight tall starts a refresh and
            // stays at exactly that height; a shorter one collapses.
            default:
                lastY = -1;
                int height = header.getLayoutParams() == null ? 0 : header.getLayoutParams().height;
                if (height >= refreshHeight && listener != null) {
                    refreshing = true;
                    if (!headTextHidden) {
                        header.setText(R.string.xlistview_header_hint_loading);
                    }
                    setHeaderHeight(refreshHeight);
                    listener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Tracks whether the list is scrolling or flinging, so reaching the end loads more only
        // during such motion and not when onScroll runs at rest.
        scrolling = scrollState != SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last item is in view during a scroll, only with the footer in the list
        // and not in tap-only mode.
        if (!clickLoadMore && scrolling && footerInList && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
