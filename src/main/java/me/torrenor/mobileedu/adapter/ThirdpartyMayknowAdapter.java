/*
 * Shows one ThirdpartyMayknowViewItem row per ThirdpartyBean, with the divider hidden on the last
 * row. Rows are added with addAll and dropped by platform type with removeItem, and init empties
 * the list by putting a new one in its place. Each change refreshes the list at once.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.ThirdpartyMayknowViewItem;
import me.torrenor.mobileedu.adapter.item.ThirdpartyMayknowViewItem_;
import me.torrenor.mobileedu.bean.ThirdpartyBean;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The platforms (Weibo 12, Facebook 13) whose friends can still be imported; the last row has no
 * divider.
 */
@EBean
public class ThirdpartyMayknowAdapter extends BaseAdapter {

    @RootContext
    Context context;

    /**
     * Starts empty, so the adapter can be used before init.
     */
    private List<ThirdpartyBean> datas = new ArrayList<>();

    /**
     * Clears the rows.
     */
    public void init() {
        datas = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addAll(List<ThirdpartyBean> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes the row of this platform type.
     */
    public void removeItem(int type) {
        // The iterator lets rows be removed during the walk; every row of the type goes, not just
        // the first, and a type with no row removes nothing but still refreshes.
        Iterator<ThirdpartyBean> iterator = datas.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getType() == type) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public ThirdpartyBean getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThirdpartyMayknowViewItem item = convertView == null
                ? ThirdpartyMayknowViewItem_.build(context) : (ThirdpartyMayknowViewItem) convertView;
        // The position is passed to the row along with its bean.
        item.bind(position, datas.get(position));
        // Recomputed on every bind, since after removeItem another row can become last and must
        // hide its divider.
        if (position == datas.size() - 1) {
            item.hideDivider();
        } else {
            item.showDivider();
        }
        return item;
    }
}
