package me.torrenor.mobileedu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Pages given as views, shown in order.
 */
@EBean
public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    /**
     * Must run before the other methods.
     */
    public void init() {
        views = new ArrayList<>();
    }

    public void addAll(List<View> pages) {
        views.addAll(pages);
        notifyDataSetChanged();
    }

    public void removeAll() {
        views.clear();
        notifyDataSetChanged();
    }

    /**
     * The page at position, or null outside the list.
     */
    public View getView(int position) {
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    /**
     * Pages are dropped and added again whole, so the pager rebuilds every page on a change.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
