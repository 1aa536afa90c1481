// Stand-in for the XBanner library: a banner view (a ViewPager and a page counter) with one page per item, made
// from the caller's item layout and filled by its XBannerAdapter; taps, page changes, auto play and hand loop.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.xbanner.entity.SimpleBannerInfo;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends RelativeLayout {

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    /** How long a page stays before auto play turns to the next one. */
    private static final int AUTO_PLAY_MS = 5000;
    /** With hand loop the pager holds this many rounds of the items and starts in the middle one. */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager pager;
    private final TextView indicator;
    private Pages pages;
    private XBannerAdapter adapter;
    private OnItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean autoPlay = true;
    private boolean handLoop = true;
    private boolean showIndicatorOnlyOne = true;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.getCount());
            schedule();
        }
    };

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        indicator.setTextColor(Color.WHITE);
        indicator.setBackgroundColor(0x99000000);
        indicator.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null)
                    pageChangeListener.onPageScrolled(pages.index(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                showIndicator();
                if (pageChangeListener != null) pageChangeListener.onPageSelected(pages.index(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A page in the user's hand stops auto play; it goes on once the pager is still.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) removeCallbacks(next);
                else if (state == ViewPager.SCROLL_STATE_IDLE) schedule();
                if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setPageTransformer(Transformer transformer) {
        // Transformer.Default is the pager's own slide.
        pager.setPageTransformer(false, null);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void loadImage(XBannerAdapter adapter) {
        this.adapter = adapter;
    }

    /** Whether the user can swipe on past the last page to the first (and back); takes effect at setBannerData. */
    public void setHandLoop(boolean handLoop) {
        this.handLoop = handLoop;
    }

    /** Whether the page counter shows when there is a single page. */
    public void setShowIndicatorOnlyOne(boolean show) {
        showIndicatorOnlyOne = show;
        showIndicator();
    }

    public void setAutoPlayAble(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
    }

    /** Carousel mode: the neighbouring pages show at the sides of the current one. */
    public void setIsClipChildrenMode(boolean on) {
        int side = on ? (int) (30 * getResources().getDisplayMetrics().density) : 0;
        pager.setPadding(side, 0, side, 0);
        pager.setClipToPadding(!on);
        pager.setPageMargin(side / 3);
    }

    public void setBannerData(@LayoutRes int layoutResId, List<? extends SimpleBannerInfo> models) {
        pages = new Pages(layoutResId, new ArrayList<Object>(models), handLoop && models.size() > 1);
        pager.setAdapter(pages);
        pager.setCurrentItem(pages.loop ? models.size() * (LOOP_ROUNDS / 2) : 0, false);
        showIndicator();
        schedule();
    }

    /** Shows the item at position (an index into the data) at once. */
    public void setBannerCurrentItem(int position) {
        if (pages == null) return; // no data yet: no page to show
        int current = pager.getCurrentItem();
        pager.setCurrentItem(current - pages.index(current) + position, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        removeCallbacks(next);
        if (autoPlay && pages != null && pages.items.size() > 1 && isAttachedToWindow())
            postDelayed(next, AUTO_PLAY_MS);
    }

    private void showIndicator() {
        int count = pages == null ? 0 : pages.items.size();
        indicator.setVisibility(count > 1 || (count == 1 && showIndicatorOnlyOne) ? VISIBLE : GONE);
        if (count > 0) indicator.setText((pages.index(pager.getCurrentItem()) + 1) + "/" + count);
    }

    /** The pages of one setBannerData: each made from the item layout and filled by the XBannerAdapter. */
    private class Pages extends PagerAdapter {
        final int layoutResId;
        final List<Object> items;
        final boolean loop;

        Pages(int layoutResId, List<Object> items, boolean loop) {
            this.layoutResId = layoutResId;
            this.items = items;
            this.loop = loop;
        }

        int index(int position) {
            return items.isEmpty() ? 0 : position % items.size();
        }

        @Override
        public int getCount() {
            return loop ? items.size() * LOOP_ROUNDS : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = index(position);
            View page = LayoutInflater.from(getContext()).inflate(layoutResId, container, false);
            if (adapter != null) adapter.loadBanner(XBanner.this, items.get(index), page, index);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.onItemClick(XBanner.this, items.get(index), v, index);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
