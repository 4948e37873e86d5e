/*
 * Builds a scrolling row of text tabs for a ViewPager, with a sliding indicator under the current
 * tab. setViewPager creates one tab per adapter page and registers a page listener. Pager scrolls
 * reach moveTo, and so do tab clicks, which go through setCurrentItem. moveTo stores the position
 * and fractional offset in the strip, redraws it and scrolls the row. The strip's onDraw reads
 * those two fields to place the indicator. setDistributeEvenly affects only the tabs built by a
 * later setViewPager call.
 */
package com.nortatec.app.Libraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of tabs for a ViewPager, titled by the adapter, with an indicator under the selected tab. */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    /**
     * Lets onPageSelected tell an idle pager from one that is being dragged or is settling, whose
     * onPageScrolled calls already move the indicator.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // The offset runs from 0 to 1 toward the next page: position 2 with offset 0.5 puts
            // the indicator halfway between tabs 2 and 3.
            moveTo(position, offset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only an idle pager is moved here; during a scroll this would snap the indicator
            // ahead of the swipe.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                moveTo(position, 0);
            }
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        strip.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(final ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        // Tabs are rebuilt from scratch, so a second call does not duplicate them. The pager must
        // already have its adapter.
        strip.removeAllViews();
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(padding, padding, padding, padding);
            // When spread evenly, a width of zero with weight 1 splits the row equally; otherwise
            // each tab wraps its text and the row may scroll.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tab.setSelected(i == pager.getCurrentItem());
            strip.addView(tab, params);
        }
        moveTo(pager.getCurrentItem(), 0);
    }

    private void moveTo(int position, float offset) {
        strip.position = position;
        strip.offset = offset;
        strip.invalidate();
        View tab = strip.getChildAt(position);
        if (tab != null) {
            // Keeps the tab's left edge, advanced by offset times its width, 24 dp in from the
            // left. For example, left 300 px, width 200, offset 0.5 and density 2 give 300 + 100 -
            // 48 = 352. The result is clamped at 0 for the first tabs.
            scrollTo(Math.max(0, tab.getLeft() + (int) (offset * tab.getWidth()) - dp(24)), 0);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int thickness;
        TabColorizer colorizer;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw unless this flag is cleared, and without it the indicator
            // would never paint.
            setWillNotDraw(false);
            thickness = (int) (3 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            // Both edges slide toward the next tab's edges: a tab at 0..100 px, a next tab at
            // 100..250 and offset 0.4 give 40..160.
            if (offset > 0 && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(colorizer != null ? colorizer.getIndicatorColor(position) : Color.WHITE);
            canvas.drawRect(left, getHeight() - thickness, right, getHeight(), paint);
        }
    }
}
