/*
 * Builds one equal-width text tab per page title of a ViewPager and keeps the tab of the current
 * page selected and bold. The tabs are made once, from the adapter's count when setViewPager runs,
 * so the pager needs its adapter by then. Page changes reach the indicator through onPageSelected,
 * and taps on a tab go back to the pager through setCurrentItem.
 */
package com.sf.sdk.ui.widget.indicator;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page title of a ViewPager. The current page's tab is marked (selected,
 * bold); tapping a tab shows its page.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives zero tabs; setCurrent then loops over no children.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Converts 12dp to pixels, e.g. at density 2.0 the padding is 24px on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabPageIndicator.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the row, e.g. a third each
            // with three pages.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the initial page here because onPageSelected fires only on later changes.
        setCurrent(viewPager.getCurrentItem());
    }

    private void setCurrent(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Casts every child to TextView, so any other child view added to this layout would
            // throw here.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Required by the listener interface; scrolling does not change the marked tab.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
