/*
 * Binds a list of TabText items to tab rows, each with a title and an indicator line, and tracks
 * one selected index. The styling in RecyclingTabView's UiConfig decides how selected and
 * unselected rows look. A click reports onTabClicked and then goes through selectTab, which
 * reports onTabSelected only when the index changes and rebinds just the old and new rows.
 * updateData replaces the list and resets the selection to 0, or to -1 when a selection is not
 * always required.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.DimensionUtil;

/**
 * tab adapter
 */

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private RecyclingTabView.Callback callback;
    private RecyclingTabView.UiConfig uiConfig;
    private Context context;
    /**
     * -1 means no tab is selected; that value is only set at creation and reset time, and only
     * when isAlwaysSelected is false.
     */
    private int selectedIndex;

    private ArrayList<TabText> listTab;

    TabAdapter(Context context, RecyclingTabView.Callback callback, RecyclingTabView.UiConfig uiConfig) {
        this.context = context;
        this.selectedIndex = 0;
        this.callback = callback;
        this.uiConfig = uiConfig;
        this.listTab = new ArrayList<>();
        if (!this.uiConfig.isAlwaysSelected()) this.selectedIndex = -1;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        // Every property is set on every bind because holders are recycled; a row last bound as
        // selected would otherwise keep its bold text or visible indicator.
        holder.itemView.setBackgroundResource(uiConfig.getTabBackgroundId());
        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uiConfig.getTabTextSizeDp());

        // The indicator height comes from the dp setting and the side margins are fixed at 10dp;
        // the int casts drop any fraction of a pixel.
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) DimensionUtil.dpToPx(context, uiConfig.getTabIndicatorHeightDp()));
        indicatorParams.leftMargin = (int) DimensionUtil.dpToPx(context, 10.0F);
        indicatorParams.rightMargin = (int) DimensionUtil.dpToPx(context, 10.0F);
        holder.vIndicator.setBackgroundColor(uiConfig.getTabIndicatorColor());
        holder.vIndicator.setLayoutParams(indicatorParams);

        // A selected index of -1 never matches a position, so every row renders unselected.
        boolean isSelected = position == selectedIndex;

        if (isSelected) {
            if (uiConfig.isSelectedTabTextBold() && uiConfig.isSelectedTabTextItalic()) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (uiConfig.isSelectedTabTextBold()) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            } else if (uiConfig.isSelectedTabTextItalic()) {
                holder.tvTitle.setTypeface(null, Typeface.ITALIC);
            } else {
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            }
            holder.vIndicator.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(uiConfig.getTabSelectedTextColor());
        } else {
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            holder.vIndicator.setVisibility(View.GONE);
            holder.tvTitle.setTextColor(uiConfig.getTabTextColor());
        }

        // Clears the recycled row's previous text before the new text is applied.
        holder.tvTitle.setText("");

        TabText tabText = listTab.get(position);
        // The spannable text is fetched for the row's selection state, so a selection change
        // rebinds it with the matching spans.
        if(tabText.isSpannableEnable()) {
            holder.tvTitle.setText(tabText.getSpannableStringBuilder(isSelected), TextView.BufferType.SPANNABLE);
        } else {
            holder.tvTitle.setText(tabText.getText(), TextView.BufferType.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        if (listTab == null)
            return 0;
        else
            return listTab.size();
    }

    public void updateData(ArrayList<TabText> listTab) {
        // Any new list resets the selection, so an index chosen before the update is not kept.
        selectedIndex = 0;
        if (!uiConfig.isAlwaysSelected()) selectedIndex = -1;
        if (listTab == null) listTab = new ArrayList<>();
        if (this.listTab == null) this.listTab = new ArrayList<>();
        // The caller's items are copied into the adapter's own list, so later changes to the
        // caller's list do not affect the tabs until the next update; a null argument gives an
        // empty tab strip.
        this.listTab.clear();
        this.listTab.addAll(listTab);
        notifyDataSetChanged();
    }

    public void selectTab(int index) {
        int preIndex = selectedIndex;
        selectedIndex = index;
        // Reselecting the current tab does nothing. Otherwise both rows are rebound, e.g. moving
        // from 2 to 5 notifies rows 2 and 5; -1 on either side is skipped since no row has that
        // position.
        if (preIndex != selectedIndex) {
            if (callback != null) callback.onTabSelected(index);
            if (preIndex != -1) notifyItemChanged(preIndex);
            if (selectedIndex != -1) notifyItemChanged(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private View vIndicator;

        TabViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            vIndicator = itemView.findViewById(R.id.vIndicator);
            // onTabClicked fires on every click, including on the already selected tab, while
            // onTabSelected fires only from selectTab when the index actually changes.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onTabClicked(getAdapterPosition());
                    selectTab(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null) callback.onTabLongClicked(getAdapterPosition());
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

    }

}
