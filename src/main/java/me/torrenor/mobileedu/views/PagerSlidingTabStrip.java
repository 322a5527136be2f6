/*
 * Keeps a horizontal row of tab TextViews in step with a ViewPager. setViewPager must be called
 * first: it checks the adapter, subscribes to page changes and builds the tabs through
 * notifyDataSetChanged. The page listener stores the scroll position and offset for onDraw and
 * refreshes the selected state on page selection. onDraw blends the indicator between the current
 * tab and the next one. The style setters restyle the existing tabs at once.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row over a ViewPager: one tab per page titled by the pager adapter's page titles, the
 * tabs sharing the width, a line under the current tab that follows the swipe. Tapping a tab shows
 * its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child, holding one TextView per page.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager pager;
    /**
     * The page on the left of a swipe and how far, from 0 to 1, the swipe has moved toward the
     * next page; onPageScrolled writes them and onDraw reads them.
     */
    private int currentPosition;
    private float currentOffset;
    private int textSize;
    private int tabBackground;
    private final int textColor = Color.DKGRAY;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // fillViewport lets the weighted tabs fill the width. setWillNotDraw(false) is needed
        // because ViewGroups skip onDraw by default, and without it no indicator would appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3 dp in pixels, so a density of 2.0 gives a 6 px indicator.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF1E88E5);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager is stored before the adapter check, so a failing call still replaces it.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Redraws on every scroll step so the indicator follows the finger.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Only the styles and the selected state change here; the indicator already moves
                // through onPageScrolled.
                updateTabStyles();
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Builds the tabs again from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        // Every tab is rebuilt, so this must be called again after the adapter's page count or
        // titles change.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives the tabs equal shares: four tabs on 400 px are 100
            // px each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Takes the pager's current page so the indicator is placed correctly before any scroll
        // event arrives.
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(textColor);
            tab.setBackgroundResource(tabBackground);
            // Selected marks only the current page's tab, which a selector background can use to
            // highlight it.
            tab.setSelected(pager != null && i == pager.getCurrentItem());
        }
    }

    /**
     * The tabs' text size in pixels.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    /**
     * A drawable resource for each tab's background; 0 for none.
     */
    public void setTabBackground(int resId) {
        this.tabBackground = resId;
        updateTabStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabsContainer.getChildCount() == 0) {
            return;
        }
        // Clamped to the last tab, in case currentPosition is beyond the tabs after a rebuild with
        // fewer pages.
        View tab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Blends toward the next tab: with the current tab at 100–200, the next at 200–300 and an
        // offset of 0.25, the line spans 125–225.
        if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1 - currentOffset) * left;
            right = currentOffset * next.getRight() + (1 - currentOffset) * right;
        }
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
