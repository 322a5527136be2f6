/*
 * Cover view that takes taps on its own area and, in afterViews, moves its tip box toward the
 * start edge by a margin computed from dimension resources. When the start icon is tapped, it
 * tells the registered listener and then clears the guide-cover flag through the config handler.
 */
package me.torrenor.mobileedu.activity.view;

import android.content.Context;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_ppt_guide_cover)
public class PPTGuideCoverView extends RelativeLayout {

    @App
    MainApp app;

    @Bean(ConfigHandler.class)
    IConfig configHandler;

    @ViewById(R.id.rl_ppt_start_tip)
    RelativeLayout rlPptTips;

    private PPTStartIconListener listener;

    public PPTGuideCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPTGuideCoverView(Context context) {
        super(context);
    }

    @AfterViews
    void afterViews() {
        // Being clickable makes the cover take taps on its own area, so they do not reach views
        // beneath it.
        setClickable(true);
        // Half the tip width minus half the call radius minus the item margin, each taken in
        // pixels, with integer halving. For example, 200, 48 and 16 px give 100 − 24 − 16 = 60, so
        // the tip's start margin becomes −60.
        int detal = app.getPxFromDp(R.dimen.ppt_rl_guide_tips_w) / 2 - app.getPxFromDp(R.dimen.chat_bottom_more_call_radius) / 2 - app.getPxFromDp(R.dimen.function_item_margin);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlPptTips.getLayoutParams();
        MarginLayoutParamsCompat.setMarginStart(params, -detal);
    }

    /**
     * A listener must be set before the icon is tapped, since it is called without a null check.
     * The flag is cleared only if the listener returns normally.
     */
    @Click(R.id.ic_ppt_start)
    void startPPTIconClick(){
        listener.onPPTStartIconClick();
        configHandler.setPPTGuideCoverTip(false);
    }

    public void setPPTStartIconClickListener(PPTStartIconListener listener) {
        this.listener = listener;
    }

    public interface PPTStartIconListener {
        void onPPTStartIconClick();
    }
}
