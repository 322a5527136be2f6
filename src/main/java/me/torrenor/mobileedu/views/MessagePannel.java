/*
 * Builds a bottom-aligned choice panel in code and adds it to a given container. One instance
 * shows at most one panel, and the fields container, panel and containerVisibility tie each show
 * to its cancel. Showing again first cancels the earlier panel. Cancelling removes the panel and
 * puts back the container's earlier visibility. Row taps go to the given item listener, and the
 * buttons go to their own click listeners.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.util.interfaces.IMessagePannel;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * A choice panel shown at the bottom of a container (usually a mask over the screen): an optional
 * first button, one row per text in its colour (the row's tag is its text), and a cancel button.
 * The container is made visible while it shows and gets its visibility back when it closes.
 */
@EBean
public class MessagePannel implements IMessagePannel {

    /**
     * Set by MessagePannel_ in init_, which copies in the context it was created with.
     */
    @RootContext
    Context context;

    private ViewGroup container;
    private View panel;
    /**
     * The container's visibility from before the panel was shown; cancelMessagePannel restores it.
     */
    private int containerVisibility;

    @Override
    public void showMessagePannel(ViewGroup view, String[] texts, int[] icons,
                                  AdapterView.OnItemClickListener listener, View.OnClickListener cancelClickListener) {
        // The short form has no first button and uses the white style.
        showMessagePannel(view, texts, icons, listener, cancelClickListener, null, null, Style.White);
    }

    @Override
    public void showMessagePannel(ViewGroup view, final String[] texts, final int[] icons,
                                  AdapterView.OnItemClickListener listener, View.OnClickListener cancelClickListener,
                                  String firstButtonMessage, View.OnClickListener firstClickListener, Style color) {
        // Clears any earlier panel first, so the saved visibility always belongs to the container
        // now in use.
        cancelMessagePannel();
        final boolean black = color == Style.Black;
        final int textColor = black ? Color.WHITE : Color.BLACK;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Black style uses a nearly opaque dark grey with white text; white style uses a white
        // background with black text.
        layout.setBackgroundColor(black ? 0xEE222222 : Color.WHITE);
        // Being clickable, the panel consumes touches on its own background, so they do not reach
        // the container behind it.
        layout.setClickable(true);
        if (firstButtonMessage != null) {
            layout.addView(button(firstButtonMessage, textColor, firstClickListener));
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, R.layout.item_message_pannel, R.id.txt_item_message_pannel, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                TextView text = (TextView) row.findViewById(R.id.txt_item_message_pannel);
                text.setGravity(Gravity.CENTER);
                // The icons entry at a row's position is used as that row's text colour. A null
                // array, or a row past its end, takes the style's colour: with 3 texts and 1 icon,
                // row 0 uses icons[0] and rows 1 and 2 use textColor.
                text.setTextColor(icons != null && position < icons.length ? icons[position] : textColor);
                // The tag lets the item click listener read the chosen text from the clicked row
                // view.
                row.setTag(texts[position]);
                return row;
            }
        });
        list.setOnItemClickListener(listener);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A cancel listener that is passed in replaces the default close. It has to call
        // cancelMessagePannel itself for the panel to go away.
        layout.addView(button(context.getString(R.string.app_cancel), textColor, cancelClickListener != null
                ? cancelClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMessagePannel();
            }
        }));

        ViewGroup.LayoutParams lp;
        // Layout params must match the container's type to place the panel at the bottom. Any
        // container other than a RelativeLayout gets FrameLayout params with bottom gravity.
        if (view instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp = rlp;
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        }
        container = view;
        // The visibility is read before it is forced to VISIBLE, so the value saved is the earlier
        // one.
        containerVisibility = view.getVisibility();
        panel = layout;
        view.addView(layout, lp);
        view.setVisibility(View.VISIBLE);
    }

    private TextView button(String text, int textColor, View.OnClickListener listener) {
        // The row layout is inflated without a parent, and its TextView is then detached from the
        // inflated row, because a view with a parent cannot be added to the panel.
        TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.item_message_pannel, null)
                .findViewById(R.id.txt_item_message_pannel);
        ((ViewGroup) button.getParent()).removeView(button);
        button.setText(text);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        // 12 dp in pixels, so a density of 2.0 gives 24 px of padding on each side.
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void cancelMessagePannel() {
        // Does nothing when no panel is showing. Clearing container makes repeated calls harmless.
        if (container != null) {
            container.removeView(panel);
            container.setVisibility(containerVisibility);
            container = null;
            panel = null;
        }
    }
}
