/*
 * Builds a vertical layout of a zero-height header TextView over a RecyclerView that fills the
 * rest. onInterceptTouchEvent takes over a gesture that moves downward while the list is at its
 * top. From then on, onTouchEvent grows the header by half the finger's travel. On release it
 * either holds the header at the refresh height and calls the listener, or closes it. The fields
 * lastY, pulling and refreshing are shared by both touch methods and setHeaderHeight, and no new
 * pull starts until onRefreshComplete clears refreshing.
 */
package me.torrenor.mobileedu.views.refresh;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;

/**
 * A RecyclerView (see {@link #getRefreshableView}) under a pull-to-refresh header: when the list
 * is at its top, pulling it down past the header's height and letting go tells the listener to
 * refresh (e.g. load older messages) until {@link #onRefreshComplete}.
 */
public class PullToRefreshRecyclerView extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Finger travel is divided by this, so a 100 px drag opens the header by 50 px.
     */
    private static final float PULL_RESISTANCE = 2f;

    private final RecyclerView recyclerView;
    private final TextView header;
    /**
     * 48dp in pixels, e.g. 144 px at density 3: the height a release must reach to refresh, and
     * the height held while refreshing.
     */
    private final int refreshHeight;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    /**
     * Y of the last event used, so each move adds only the distance travelled since then.
     */
    private float lastY;
    /**
     * Set by a downward move at the top; it makes intercept return true and lets onTouchEvent
     * drive the header.
     */
    private boolean pulling;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        // Height 0 hides the header; its height is the pull's current length.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Height 0 with weight 1 gives the list all space the header does not take.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public RecyclerView getRefreshableView() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) header.getLayoutParams();
        // Clamped at 0 so dragging back up past the start cannot give a negative height; the label
        // shows refreshing, then release once at or past refreshHeight, else pull.
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
        header.setText(refreshing ? R.string.pull_to_refresh_refreshing_label
                : height >= refreshHeight ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
    }

    private boolean atTop() {
        // Direction -1 asks about scrolling up, so false means the list shows its first item at
        // the top.
        return !recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener or during a refresh nothing is intercepted, so the list scrolls
        // normally.
        if (refreshing || onRefreshListener == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastY is reset here, so the header grows from where the pull began rather than
                // from the down event.
                if (ev.getY() - lastY > 0 && atTop()) {
                    pulling = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // True takes the rest of the gesture from the RecyclerView and sends it to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // E.g. header 40 px, finger 30 px lower: 40 + 15 = 55; moving back up gives a
                // negative step that shrinks it.
                int height = header.getLayoutParams().height + (int) ((ev.getY() - lastY) / PULL_RESISTANCE);
                lastY = ev.getY();
                setHeaderHeight(height);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // refreshing is set before setHeaderHeight so the refreshing label shows; the
                // listener is present because pulling is only set while it is.
                if (header.getLayoutParams().height >= refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    onRefreshListener.onRefresh();
                } else {
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        // Every event of a pull is consumed.
        return true;
    }
}
