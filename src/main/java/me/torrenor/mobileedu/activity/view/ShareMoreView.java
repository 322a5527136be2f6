/*
 * Builds the grid of share targets from one ShareMoreData. initDatas picks one of four sets of
 * parallel tables, chosen by region and by whether the data is interactive. It copies the source
 * data into one item per offered target, adds the copy and more items, and tells the inner adapter
 * to redraw from the shared items list. The adapter reads items and callback only when it binds a
 * row, so both are set before notifyDataSetChanged. bind also slides the panel up from below, and
 * hideView slides it down by its own height before running its callback.
 */
package me.torrenor.mobileedu.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.viewholder.ShareMoreViewHolder;
import me.torrenor.mobileedu.adapter.viewholder.ShareMoreViewHolder_;
import me.torrenor.mobileedu.constant.ShareMoreType;
import me.torrenor.mobileedu.constant.ThirdPartyConstants;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.ShareMoreData;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.Utils;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The panel of apps a video can be shared to. It lists the share targets of the user's region
 * (China for the +86 phone code, abroad otherwise; a shorter list for the interactive kind) whose
 * app is installed, then "copy link" and "more". Tapping an entry is handled by its
 * ShareMoreViewHolder; the callback given to bind runs after a share.
 */
@EViewGroup(R.layout.layout_share_more)
public class ShareMoreView extends RelativeLayout {

    /**
     * Grid width: six offered targets plus copy and more make eight entries, which fill two rows
     * of four.
     */
    private static final int COLUMNS = 4;
    /**
     * Milliseconds for both the slide-in of bind and the slide-out of hideView.
     */
    private static final int ANIM_DURATION = 200;

    /**
     * Assigned only after the layout is inflated, so it can still be null when initDatas runs;
     * initDatas then skips the grid setup.
     */
    @ViewById(R.id.rv_share_more)
    RecyclerView listApps;

    /**
     * Read only for the saved phone code, which picks the China or abroad tables.
     */
    @Pref
    UserInfoSP_ userInfoSp;

    /**
     * The adapter reads this list on every bind, so it is cleared and refilled in place rather
     * than replaced.
     */
    private final List<ShareMoreData> items = new ArrayList<>();
    /**
     * Passed to every row's holder on bind; each initDatas call replaces it, even when the data is
     * null.
     */
    private NormalCallback callback;
    private final ShareMoreAdapter adapter = new ShareMoreAdapter();

    public ShareMoreView(Context context) {
        super(context);
    }

    public ShareMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the panel and slides it in from the bottom.
     */
    public void bind(ShareMoreData data, NormalCallback callback) {
        // The items are built before the slide starts, so the panel arrives already filled.
        initDatas(data, callback);
        // Starts the panel shifted down by this dimension, so animating to zero slides it up into
        // place.
        setTranslationY(getResources().getDimensionPixelSize(R.dimen.video_audio_recorder_view_h));
        // The view's animator keeps its listener between animations, so clearing it stops a
        // callback left by hideView from firing again at the end of this slide-in.
        animate().translationY(0).setDuration(ANIM_DURATION).setListener(null).start();
    }

    /**
     * Rebuilds the entries for new share data, for instance once its link is known.
     */
    public void initDatas(ShareMoreData data, NormalCallback callback) {
        this.callback = callback;
        // Cleared before the null check, so null data leaves an empty grid that offers neither
        // copy nor more.
        items.clear();
        if (data != null) {
            // Both spellings of the Chinese country code count; any other stored value selects the
            // abroad tables.
            boolean china = "86".equals(userInfoSp.phoneCode().get()) || "+86".equals(userInfoSp.phoneCode().get());
            int[] types;
            String[] packages;
            int namesRes;
            // Index i in the types, packages and names tables describes the same target.
            if (data.isInteractive()) {
                types = china ? ShareMoreType.APP_TYPES_CHINA_INTERACTIVE : ShareMoreType.APP_TYPES_ABROAD_INTERACTIVE;
                packages = china ? ThirdPartyConstants.SHARE_APP_PKGS_CHINA_INTERACTIVE : ThirdPartyConstants.SHARE_APP_PKGS_ABROAD_INTERACTIVE;
                namesRes = china ? R.array.share_apps_china_interactive : R.array.share_apps_abroad_interactive;
            } else {
                types = china ? ShareMoreType.APP_TYPES_CHINA : ShareMoreType.APP_TYPES_ABROAD;
                packages = china ? ThirdPartyConstants.SHARE_APP_PKGS_CHINA : ThirdPartyConstants.SHARE_APP_PKGS_ABROAD;
                namesRes = china ? R.array.share_apps_china : R.array.share_apps_abroad;
            }
            String[] names = getResources().getStringArray(namesRes);
            // Stops at the shorter of types and packages: with 5 types and 4 packages, at most 4
            // targets are offered.
            for (int i = 0; i < types.length && i < packages.length; i++) {
                // SMS is offered whenever the phone can send one, other targets only when
                // their app is installed.
                if (types[i] == ShareMoreType.SMS || Utils.isPackageExisted(getContext(), packages[i])) {
                    // A target with no name in the string array gets an empty label rather than an
                    // index error.
                    items.add(newItem(data, types[i], i < names.length ? names[i] : ""));
                }
            }
            // Copy and more always come last and appear even when no app target was found.
            items.add(newItem(data, ShareMoreType.COPY, getResources().getString(R.string.share_more_copy)));
            items.add(newItem(data, ShareMoreType.MORE, getResources().getString(R.string.share_more)));
        }
        if (listApps != null) {
            // The layout manager and the adapter are attached only on the first call; later calls
            // just report that the list changed.
            if (listApps.getAdapter() == null) {
                listApps.setLayoutManager(new GridLayoutManager(getContext(), COLUMNS));
                listApps.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every item copies the title, description, url, thumbnail, message and interactive flag from
     * the source; only the type and the label differ.
     */
    private ShareMoreData newItem(ShareMoreData data, int type, String name) {
        ShareMoreData item = new ShareMoreData(type, data.getTitle(), data.getDesc(), data.getUrl(),
                data.getThumbPath(), data.getMessage(), data.isInteractive());
        item.setAppName(name);
        return item;
    }

    /**
     * Returns the live list, so changes made through it bypass the adapter's notification.
     */
    public List<ShareMoreData> getItems() {
        return items;
    }

    /**
     * Slides the panel out, then runs the callback.
     */
    public void hideView(final NormalCallback afterHide) {
        // Moves down by the view's current height, so the panel leaves its own bounds completely;
        // this listener stays on the animator until bind clears it.
        animate().translationY(getHeight()).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (afterHide != null) {
                    afterHide.onCallback();
                }
            }
        }).start();
    }

    private class ShareMoreAdapter extends RecyclerView.Adapter<ShareMoreViewHolder> {

        @Override
        public ShareMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching to the parent, as RecyclerView requires; the grid adds
            // the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_more, parent, false);
            return new ShareMoreViewHolder_(view);
        }

        @Override
        public void onBindViewHolder(ShareMoreViewHolder holder, int position) {
            // The position indexes items directly, which holds because getItemCount reports the
            // size of the same list.
            holder.bind(items.get(position), callback);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
