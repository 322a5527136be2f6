package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The options of a list dialog, one text row each. Every row but the first has a divider above
 * it; the first has one too when a title sits above the list.
 */
@EBean
public class DialogListAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private final List<String> datas = new ArrayList<>();
    private boolean needTitle;

    /**
     * Clears the options; needTitle tells whether the dialog shows a title above them.
     */
    public void init(boolean needTitle) {
        this.needTitle = needTitle;
        datas.clear();
    }

    public void addAll(List<String> options) {
        datas.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public String getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dialog_list, parent, false);
        }
        TextView txt = (TextView) view.findViewById(R.id.txt_item);
        txt.setText(datas.get(position));
        View split = view.findViewById(R.id.view_split);
        split.setVisibility(position == 0 && !needTitle ? View.GONE : View.VISIBLE);
        return view;
    }
}
