/*
 * Backs a ListView with one row per SystemInfo entry, each shown by a SystemInfoItem view that is
 * reused when the list recycles it. setDatas replaces all rows at once and refreshes the list.
 */
package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.SystemInfoItem;
import me.torrenor.mobileedu.adapter.item.SystemInfoItem_;
import me.torrenor.mobileedu.model.SystemInfo;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Name and value rows of the app's and device's state.
 */
@EBean
public class SystemInfoAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private final List<SystemInfo> datas = new ArrayList<>();

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void setDatas(List<SystemInfo> infos) {
        datas.clear();
        datas.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public SystemInfo getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException here.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast back, so only views made by this adapter may be handed back; the
        // position is passed to the row along with its entry.
        SystemInfoItem item = convertView == null ? SystemInfoItem_.build(context) : (SystemInfoItem) convertView;
        item.bind(position, datas.get(position));
        return item;
    }
}
