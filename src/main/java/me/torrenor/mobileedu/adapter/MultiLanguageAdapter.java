package me.torrenor.mobileedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.adapter.item.MultiLanguageViewItem;
import me.torrenor.mobileedu.adapter.item.MultiLanguageViewItem_;
import me.torrenor.mobileedu.bean.MultiLanguageItem;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The languages the app offers; the selected one shows a check mark.
 */
@EBean
public class MultiLanguageAdapter extends BaseAdapter {

    @RootContext
    Context context;

    private List<MultiLanguageItem> datas;

    /**
     * Must run before the other methods.
     */
    public void init() {
        datas = new ArrayList<>();
    }

    public void addAll(List<MultiLanguageItem> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Marks this item (the same object) as the only selected one. The caller refreshes the list.
     */
    public void setSelectedItem(MultiLanguageItem selected) {
        for (MultiLanguageItem item : datas) {
            item.setSelected(item == selected);
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public MultiLanguageItem getItem(int position) {
        return position >= 0 && position < getCount() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiLanguageViewItem item;
        if (convertView == null) {
            item = MultiLanguageViewItem_.build(context);
        } else {
            item = (MultiLanguageViewItem) convertView;
        }
        item.bind(datas.get(position));
        return item;
    }
}
