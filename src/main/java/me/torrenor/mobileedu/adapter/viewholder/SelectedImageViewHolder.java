/*
 * Shows one selected image as a small panel with the screen's proportions, and lets it be tapped
 * and dragged. bind sizes the panel first, at a fixed height and the screen's aspect ratio. It
 * then derives the image's top and bottom margins from that new panel height and loads the image
 * at the panel's size. The order matters, because the margin and resize steps read the layout
 * params that initPanel has just written. setDrag lifts and enlarges the whole item while it is
 * being dragged.
 */
package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.imagepipeline.common.ResizeOptions;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.adapter.SelectedImageAdapter;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.ConfigHandler;
import me.torrenor.mobileedu.handler.interfaces.IConfig;
import me.torrenor.mobileedu.model.ImageCell;
import me.torrenor.mobileedu.util.UtilsImpl;
import me.torrenor.mobileedu.util.interfaces.IUtils;
import me.torrenor.mobileedu.views.CGImageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;

@EViewHolder
public class SelectedImageViewHolder extends BaseItemTouchViewHolder {

    @Bean(ConfigHandler.class)
    IConfig config;

    @Bean(UtilsImpl.class)
    IUtils utils;

    @App
    MainApp app;

    @RootContext
    Context context;

    @ViewById(R.id.rl_selected_image_root)
    RelativeLayout rootLayout;

    @ViewById(R.id.rl_selected_img)
    RelativeLayout panelLayout;

    @ViewById(R.id.img_selected_border)
    ImageView imageBorder;

    @ViewById(R.id.img_selected)
    CGImageView imageViewSelected;


    public SelectedImageViewHolder(View itemView) {
        super(itemView);
    }


    /**
     * initPanel must come first: calculateImageBorderHeight reads the panel height it sets, and
     * the image load reads the panel's width and height as resize bounds.
     */
    public void bind(final ImageCell data, final SelectedImageAdapter.OnItemClickListener onItemClickListener) {
        initPanel();
        initImageBorder(data, onItemClickListener);
    }


    private void initImageBorder(final ImageCell data, final SelectedImageAdapter.OnItemClickListener onItemClickListener) {
        // The returned Point carries the top margin in x and the bottom margin in y, not a
        // position.
        Point margins = calculateImageBorderHeight();
        initView(imageViewSelected, margins);
        initView(imageBorder, margins);

        CGImageView.OptionParams optionParams = new CGImageView.OptionParams();
        optionParams.autoPlayAnimation = false;

        ViewGroup.LayoutParams panelParams = panelLayout.getLayoutParams();
        // The decode is bounded by the panel's pixel size set in initPanel, so a large original is
        // not decoded at full resolution for a small thumbnail.
        imageViewSelected.load(data.getPath(), ImageLoadType.ORIGINAL, 0, new ResizeOptions(panelParams.width, panelParams.height), optionParams);
        imageViewSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener the click is accepted but does nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(data);
                }
            }
        });
    }


    private void initView(View view, Point margins) {


        ViewGroup.LayoutParams imageParams = view.getLayoutParams();
        // Margins are only applied when the parent gives RelativeLayout params; any other params
        // type leaves the view unchanged.
        if (imageParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) imageParams).topMargin = margins.x;
            ((RelativeLayout.LayoutParams) imageParams).bottomMargin = margins.y;
        }
    }


    private void initPanel() {
        Point panelWH = calculatePanelHeight();
        ViewGroup.LayoutParams panelParams = panelLayout.getLayoutParams();
        panelParams.height = panelWH.y;
        panelParams.width = panelWH.x;
    }


    private Point calculatePanelHeight() {
        int screenWidth = config.getScreenWidth();
        int screenHeight = config.getScreenHeight();
        int panelHeight = app.getPxFromDp(R.dimen.img_selected_height);

        // Keeps the screen's aspect ratio at the fixed panel height: a 1080x1920 screen with a
        // 192px panel gives 1080*192/1920 = 108px wide. Multiplying before dividing keeps
        // precision, and the result is truncated.
        int panelWidth = screenWidth * panelHeight / screenHeight;

        return new Point(panelWidth, panelHeight);
    }

    private Point calculateImageBorderHeight() {
        int bottomHeight = app.getPxFromDp(R.dimen.ppt_bottom_height);
        int panelHeight = panelLayout.getLayoutParams().height;

        int screenHeight = config.getScreenHeight();
        // Both bands are scaled by panelHeight/screenHeight so the image sits where it would on
        // screen: a 300px preview, 192px panel and 1920px screen give a top margin of 300*192/1920
        // = 30px.
        int top = utils.getVideoPreviewHeight() * panelHeight / screenHeight;
        int bottom = bottomHeight * panelHeight / screenHeight;

        return new Point(top, bottom);
    }


    @Override
    public void setDrag(boolean isDrag) {
        // While dragged the panel gets four dp of elevation and the item grows by 5%; both return
        // to zero elevation and scale 1 when dragging stops.
        ViewCompat.setElevation(panelLayout, isDrag ? app.getPxFromDp(R.dimen.one_dp) * 4 : 0);
        rootLayout.setScaleX(isDrag ? 1.05f : 1f);
        rootLayout.setScaleY(isDrag ? 1.05f : 1f);
    }
}
