/*
 * Lists the user's groups in MyGroupsViewItem rows, which getView builds or recycles and then
 * binds with the group and whether it is the last row. init must run first, since setData writes
 * into the list it creates; only getCount tolerates a missing list, returning 0.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.MyGroupsViewItem;
import me.torrenor.mobileedu.adapter.item.MyGroupsViewItem_;
import me.torrenor.mobileedu.database.entity.DuduGroup;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The user's groups, one row each; the last row has no divider.
 */
@EBean
public class MyGroupsAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private List<DuduGroup> datas;

    /**
     * Must run before the other methods.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    /**
     * Replaces the groups with a copy of the given list.
     */
    public void setData(List<DuduGroup> groups) {
        // Copying means later edits to the caller's list do not reach the rows until setData is
        // called again.
        datas.clear();
        datas.addAll(groups);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public DuduGroup getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGroupsViewItem item;
        if (convertView == null) {
            item = MyGroupsViewItem_.build(context);
        } else {
            item = (MyGroupsViewItem) convertView;
        }
        // With five groups only position 4 is bound as last, so only that row goes without a
        // divider.
        item.bind(datas.get(position), position == datas.size() - 1);
        return item;
    }
}
