/*
 * Shows a horizontal, scrollable strip of tabs. setUp builds the style config, creates two
 * adapters that share it, attaches one of them depending on useSpannable and loads the tab list
 * into it. Both adapters report events through wrappers that forward to whatever Callback is set
 * at that moment. selectTab and scrollToPosition smooth-scroll the chosen tab to the start of the
 * strip and mark it selected in the attached adapter. updateTabData and getSelectedIndex do
 * nothing useful until setUp has run.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * recycling TabView
 */

public class RecyclingTabView extends RecyclerView {
    /**
     * Adapter for plain tabs; also serves as the marker that setUp has run, since both adapters
     * are created there together.
     */
    private TabAdapter tabAdapter;
    /**
     * Adapter attached instead of tabAdapter when setUp gets useSpannable set to true.
     */
    private TabNewAdapter tabNewAdapter;
    private LinearLayoutManager layoutManager;
    private UiConfig uiConfig;
    /**
     * The listener set by the host; it may be null, and then events are dropped.
     */
    private Callback callback;

    public RecyclingTabView(Context context) {
        this(context, null);
    }

    public RecyclingTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecyclingTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Horizontal and not reversed, so position 0 is the leftmost tab.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With no item animator, rebinding the old and new selected tabs is not shown as an
        // animated change.
        setItemAnimator(null);
    }

    public  void setUp(ArrayList<TabText> listTab, UiConfig.Builder uiConfigBuilder, boolean useSpannable) {
        this.uiConfig = uiConfigBuilder.build();
        // The wrapper reads the callback field at the time of each event, so setCallback may be
        // called before or after setUp.
        tabAdapter = new TabAdapter(getContext(), new Callback() {
            @Override
            public void onTabClicked(int tabIndex) {
                if (callback != null) callback.onTabClicked(tabIndex);
            }

            @Override
            public void onTabSelected(int tabIndex) {
                if (callback != null) callback.onTabSelected(tabIndex);
            }

            @Override
            public void onTabLongClicked(int tabIndex) {
                if (callback != null) callback.onTabLongClicked(tabIndex);
            }
        }, uiConfig);
        tabNewAdapter = new TabNewAdapter(getContext(), new Callback() {
            @Override
            public void onTabClicked(int tabIndex) {
                if (callback != null) callback.onTabClicked(tabIndex);
            }

            @Override
            public void onTabSelected(int tabIndex) {
                if (callback != null) callback.onTabSelected(tabIndex);
            }

            @Override
            public void onTabLongClicked(int tabIndex) {
                if (callback != null) callback.onTabLongClicked(tabIndex);
            }
        }, uiConfig);
        // Only one adapter is attached; the other one is built but receives no data from this
        // call.
        if (useSpannable)
            setAdapter(tabNewAdapter);
        else
            setAdapter(tabAdapter);
        // Loads the tabs into the adapter that matches the flag, which is the one just attached.
        updateTabData(listTab, useSpannable);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void scrollToPosition(int position) {
        // This replaces the instant jump with a smooth scroll that aligns the tab's start with the
        // list's start. The selection is applied to the attached adapter.
        StartSmoothScroller smoothScroller = new StartSmoothScroller(getContext());
        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
        // Comparing with the attached adapter picks which one holds the selection; when
        // tabNewAdapter is not attached, the plain adapter is updated.
        if (tabNewAdapter != null && getAdapter() == tabNewAdapter) {
            tabNewAdapter.selectTab(position);
        } else if (tabAdapter != null) {
            tabAdapter.selectTab(position);
        }
    }

    public void selectTab(int position) {
        scrollToPosition(position);
    }

    public void updateTabData(ArrayList<TabText> listTab, boolean useSpannable) {
        // A null tabAdapter means setUp has not run yet, and the data is dropped. Otherwise the
        // flag chooses the receiving adapter without regard to which one is attached.
        if (tabAdapter == null) return;
        if (useSpannable)
            tabNewAdapter.updateData(listTab);
        else
            tabAdapter.updateData(listTab);
    }

    public int getSelectedIndex() {
        // Returns -1 before setUp; afterwards the attached adapter decides.
        if (tabAdapter == null) return -1;
        if (getAdapter() == tabNewAdapter) return tabNewAdapter.getSelectedIndex();
        return tabAdapter.getSelectedIndex();
    }

    public static interface Callback {
        public void onTabClicked(int tabIndex);

        public void onTabSelected(int tabIndex);

        public void onTabLongClicked(int tabIndex);
    }

    /**
     * Style settings shared by both adapters; the private constructor means instances only come
     * from Builder.build, and nothing outside the class can change them.
     */
    public static class UiConfig {
        private int tabSelectedTextColor = Color.parseColor("#ffffff");
        private int tabTextColor = Color.parseColor("#bdffffff");
        private float tabTextSizeDp = 17;

        private float tabIndicatorHeightDp = 2;
        private int tabIndicatorColor = Color.parseColor("#ffffff");
        /**
         * 0 means no background resource; TabAdapter passes it to setBackgroundResource, which
         * then clears the item background.
         */
        private int tabBackgroundId = 0;

        private boolean isSelectedTabTextBold = true;
        private boolean isSelectedTabTextItalic = false;

        /**
         * When false, TabAdapter starts and resets with no tab selected (index -1) instead of the
         * first tab.
         */
        private boolean isAlwaysSelected = true;

        private UiConfig() {
        }

        public int getTabSelectedTextColor() {
            return tabSelectedTextColor;
        }

        public int getTabTextColor() {
            return tabTextColor;
        }

        public float getTabTextSizeDp() {
            return tabTextSizeDp;
        }

        public float getTabIndicatorHeightDp() {
            return tabIndicatorHeightDp;
        }

        public int getTabIndicatorColor() {
            return tabIndicatorColor;
        }

        public int getTabBackgroundId() {
            return tabBackgroundId;
        }

        public boolean isSelectedTabTextBold() {
            return isSelectedTabTextBold;
        }

        public boolean isSelectedTabTextItalic() {
            return isSelectedTabTextItalic;
        }

        public boolean isAlwaysSelected() {
            return isAlwaysSelected;
        }

        /**
         * Holds the same defaults as UiConfig, so any setting left out of the chain keeps its
         * default.
         */
        public static class Builder {
            private int tabSelectedTextColor = Color.parseColor("#ffffff");
            private int tabTextColor = Color.parseColor("#bdffffff");
            private float tabTextSizeDp = 17;

            private float tabIndicatorHeightDp = 2;
            private int tabIndicatorColor = Color.parseColor("#ffffff");
            private int tabBackgroundId = 0;

            private boolean isSelectedTabTextBold = true;
            private boolean isSelectedTabTextItalic = false;

            private boolean isAlwaysSelected = true;


            public Builder tabSelectedTextColor(int tabSelectedTextColor) {
                this.tabSelectedTextColor = tabSelectedTextColor;
                return this;
            }

            public Builder tabSelectedTextColor(String colorString) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a bad color fails here in the chain, not at build time.
                this.tabSelectedTextColor = Color.parseColor(colorString);
                return this;
            }

            public Builder tabTextColor(int tabTextColor) {
                this.tabTextColor = tabTextColor;
                return this;
            }

            public Builder tabTextColor(String colorString) {
                this.tabTextColor = Color.parseColor(colorString);
                return this;
            }

            public Builder tabTextSizeDp(float tabTextSizeDp) {
                this.tabTextSizeDp = tabTextSizeDp;
                return this;
            }

            public Builder tabIndicatorHeightDp(float tabIndicatorHeightDp) {
                this.tabIndicatorHeightDp = tabIndicatorHeightDp;
                return this;
            }

            public Builder tabIndicatorColor(int tabIndicatorColor) {
                this.tabIndicatorColor = tabIndicatorColor;
                return this;
            }

            public Builder tabIndicatorColor(String colorString) {
                this.tabIndicatorColor = Color.parseColor(colorString);
                return this;
            }

            public Builder tabBackgroundId(int tabBackgroundId) {
                this.tabBackgroundId = tabBackgroundId;
                return this;
            }

            public Builder isSelectedTabTextBold(boolean isSelectedTabTextBold) {
                this.isSelectedTabTextBold = isSelectedTabTextBold;
                return this;
            }

            public Builder isSelectedTabTextItalic(boolean isSelectedTabTextItalic) {
                this.isSelectedTabTextItalic = isSelectedTabTextItalic;
                return this;
            }

            public Builder isAlwaysSelected(boolean isAlwaysSelected) {
                this.isAlwaysSelected = isAlwaysSelected;
                return this;
            }

            public UiConfig build() {
                // Each build returns a new UiConfig holding the values set so far, so the same
                // builder can produce several configs.
                UiConfig uiConfig = new UiConfig();
                uiConfig.tabSelectedTextColor = tabSelectedTextColor;
                uiConfig.tabTextColor = tabTextColor;
                uiConfig.tabTextSizeDp = tabTextSizeDp;

                uiConfig.tabIndicatorHeightDp = tabIndicatorHeightDp;
                uiConfig.tabIndicatorColor = tabIndicatorColor;
                uiConfig.tabBackgroundId = tabBackgroundId;
                uiConfig.isSelectedTabTextBold = isSelectedTabTextBold;
                uiConfig.isSelectedTabTextItalic = isSelectedTabTextItalic;
                uiConfig.isAlwaysSelected = isAlwaysSelected;

                return uiConfig;
            }

        }
    }

    // Scrolls the target tab so that its start aligns with the start of the list.
    private static class StartSmoothScroller extends LinearSmoothScroller {
        StartSmoothScroller(Context context) {
            super(context);
        }

        /**
         * The snap preference is ignored: the distance always moves the view's start onto the
         * list's start. For a tab at viewStart 300 with boxStart 0 the result is -300, a shift of
         * 300 pixels toward the start.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                    int snapPreference) {
            return (boxStart - viewStart);
        }
    }

}
