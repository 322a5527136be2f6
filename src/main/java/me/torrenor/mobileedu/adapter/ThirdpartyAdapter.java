/*
 * Lists invite channels as ThirdpartyViewItem rows. init creates the list, addAll appends to it,
 * and getView binds each row and shows its divider on all but the last. getCount answers 0 before
 * init, but addAll and getView need the list that init creates.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.ThirdpartyViewItem;
import me.torrenor.mobileedu.adapter.item.ThirdpartyViewItem_;
import me.torrenor.mobileedu.bean.ThirdPartyItem;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The channels to invite friends through (address book, WeChat, QQ, ...); the last row has no
 * divider.
 */
@EBean
public class ThirdpartyAdapter extends BaseAdapter {

    @RootContext
    Context context;

    /**
     * Null until init runs.
     */
    private List<ThirdPartyItem> datas;

    /**
     * Must run before the other methods.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    public void addAll(List<ThirdPartyItem> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards the null list so the ListView can ask for a count before init.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public ThirdPartyItem getItem(int position) {
        return position >= 0 && position < getCount() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThirdpartyViewItem item = convertView == null
                ? ThirdpartyViewItem_.build(context) : (ThirdpartyViewItem) convertView;
        item.bind(datas.get(position));
        // Checked on every bind because rows are recycled: a view that was last before addAll grew
        // the list must get its divider back.
        if (position == datas.size() - 1) {
            item.hideDivider();
        } else {
            item.showDivider();
        }
        return item;
    }
}
