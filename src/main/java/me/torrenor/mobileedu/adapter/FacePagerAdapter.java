/*
 * Backs a ViewPager with page views that the caller builds and hands in through addAll; the
 * adapter only attaches and detaches them. The page's key object is the view itself, so
 * isViewFromObject compares identity and getItemPosition finds a page by its place in the list.
 */
package me.torrenor.mobileedu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one emoji set, each a ready-made grid view.
 */
public class FacePagerAdapter extends PagerAdapter {

    private final List<View> views = new ArrayList<>();

    public void addAll(List<View> pages) {
        views.addAll(pages);
        notifyDataSetChanged();
    }

    public void removeAll() {
        views.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in the list answers POSITION_NONE, so the pager destroys it on the next
        // notifyDataSetChanged, for example after removeAll.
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
        // A page cached by another pager is taken off it first.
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
