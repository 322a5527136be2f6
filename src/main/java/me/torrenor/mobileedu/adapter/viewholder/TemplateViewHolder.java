package me.torrenor.mobileedu.adapter.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.listener.NormalCallback;
import me.torrenor.mobileedu.model.TemplateData;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.views.IconFontTextView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewHolder;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * One beauty template in the template strip: its colour, its icon-font glyph and its name. The
 * selected template shows a border, and a cover greys the templates out while beauty is off.
 */
@EViewHolder
public class TemplateViewHolder extends RecyclerView.ViewHolder {

    /**
     * The strip shows this many templates across the screen.
     */
    private static final int TEMPLATES_PER_SCREEN = 5;

    @Pref
    ScreenSP_ screenSP;

    @ViewById(R.id.img_template)
    ImageView imgTemplate;

    @ViewById(R.id.img_template_content)
    IconFontTextView imgTemplateContent;

    @ViewById(R.id.img_border)
    ImageView imgTemplateBorder;

    @ViewById(R.id.img_template_cover)
    ImageView imgTemplateCover;

    @ViewById(R.id.rl_root)
    RelativeLayout rlRoot;

    @ViewById(R.id.txt_name)
    TextView txtName;

    @App
    MainApp app;

    @RootContext
    Context context;

    public TemplateViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * A tap on an enabled template calls onClick; a disabled one ignores taps.
     */
    public void bind(final TemplateData data, final NormalCallback onClick) {
        int screenWidth = screenSP.width().get();
        if (screenWidth > 0) {
            rlRoot.setMinimumWidth(screenWidth / TEMPLATES_PER_SCREEN);
        }
        txtName.setText(data.getName());
        imgTemplate.setBackgroundColor(data.getColor());
        int glyph = context.getResources().getIdentifier(data.getFontName(), "string", context.getPackageName());
        imgTemplateContent.setText(glyph != 0 ? context.getString(glyph) : "");
        imgTemplateBorder.setVisibility(data.isSelect() ? View.VISIBLE : View.INVISIBLE);
        imgTemplateCover.setVisibility(data.isEnable() ? View.GONE : View.VISIBLE);
        rlRoot.setOnClickListener(v -> {
            if (data.isEnable() && onClick != null) {
                onClick.onCallback();
            }
        });
    }
}
