/*
 * RecyclerView adapter that shows a row of text tabs built from TabText items and keeps track of
 * one selected position. Binding styles every tab from the UiConfig; only the selected row gets
 * the bold/italic flags and a fixed highlight color. A tap first reports onTabClicked and then
 * goes through selectTab, which moves the selection, reports onTabSelected and rebinds just the
 * old and new rows. A selectedIndex of -1 means no tab is highlighted, which is the starting state
 * whenever UiConfig is not always-selected; updateData resets the selection the same way.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.graphics.Color;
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

public class TabNewAdapter extends RecyclerView.Adapter<TabNewAdapter.TabViewHolder> {
    private Context context;

    private RecyclingTabView.Callback callback;
    /**
     * Position in listTab of the highlighted tab, or -1 when none is highlighted.
     */
    private int selectedIndex;
    private RecyclingTabView.UiConfig uiConfig;
    private ArrayList<TabText> listTab;

    TabNewAdapter(Context context, RecyclingTabView.Callback callback,RecyclingTabView.UiConfig uiConfig) {
        this.context = context;
        this.selectedIndex = 0;
        this.callback = callback;
        this.uiConfig = uiConfig;
        listTab = new ArrayList<TabText>();

        // Without the always-selected option, no tab starts highlighted.
        if(!this.uiConfig.isAlwaysSelected())
            selectedIndex = -1;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params resolve.
        return new TabViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tab_new, parent, false));
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        // background, font size
        holder.itemView.setBackgroundResource(uiConfig.getTabBackgroundId());
        // The size is given in dp, so the text scales with screen density rather than being a raw
        // pixel count.
        holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, uiConfig.getTabTextSizeDp());

        // tab content inside
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DimensionUtil.dpToPx(context, uiConfig.getTabIndicatorHeightDp()));
        layoutParams.leftMargin = (int) DimensionUtil.dpToPx(context, 10);
        layoutParams.rightMargin = (int) DimensionUtil.dpToPx(context, 10);

        // the selected tab is highlighted
        if (position == selectedIndex) {
            // Both flags give BOLD_ITALIC, and each flag alone gives its own style; with neither,
            // the selected tab differs only by color.
            if (uiConfig.isSelectedTabTextBold() && uiConfig.isSelectedTabTextItalic()) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (uiConfig.isSelectedTabTextBold()) {
                holder.tvTitle.setTypeface(null, Typeface.BOLD);
            } else if (uiConfig.isSelectedTabTextItalic()) {
                holder.tvTitle.setTypeface(null, Typeface.ITALIC);
            } else {
                holder.tvTitle.setTypeface(null, Typeface.NORMAL);
            }

                holder.tvTitle.setTextColor(Color.parseColor("#b71e4e"));
        } else {
            // Rows are recycled, so a holder that was once selected would stay bold and tinted
            // unless the typeface and color were reset here.
            holder.tvTitle.setTypeface(null, Typeface.NORMAL);
                holder.tvTitle.setTextColor(uiConfig.getTabTextColor());
        }

        // change content
        holder.tvTitle.setText("");

            // position is always below listTab.size(), because getItemCount reports that size.
            TabText item = listTab.get(position);
            holder.tvTitle.setText(item.getText());

    }

    @Override
    public int getItemCount() {
        return listTab == null ? 0 : listTab.size();
    }

    // set new model data, reset tab selected at the first tab
    public void updateData(ArrayList<TabText> listData) {
        // The selection is reset before notifying, so every row rebinds against the new index and
        // no stale highlight carries over to the new data.
        selectedIndex = 0;
        if(!this.uiConfig.isAlwaysSelected())
            selectedIndex = -1;

        // A null list is treated as empty; its items are copied into the adapter's own list
        // instead of keeping the caller's list.
        if(listData == null)
            listData = new ArrayList<>();

        if(listTab == null)
            listTab = new ArrayList<>();

        listTab.clear();
        listTab.addAll(listData);

        // A full refresh is used because both the item count and the contents may have changed.
        notifyDataSetChanged();
    }

    // tab clicked
    public void selectTab(int position) {
        int prevSelectedIndex = selectedIndex;
        selectedIndex = position;

        // Tapping the already selected tab does nothing here. For example, with 2 selected, a tap
        // on 5 calls onTabSelected(5) and rebinds rows 2 and 5; going from -1 to 3 rebinds only
        // row 3.
        if (prevSelectedIndex != selectedIndex) {
            if (callback != null) {
                callback.onTabSelected(position);
            }

            if (prevSelectedIndex != -1)
                notifyItemChanged(prevSelectedIndex);

            if(selectedIndex != -1)
                notifyItemChanged(selectedIndex);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        TabViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onTabClicked fires on every tap, repeats included, and always before
                    // onTabSelected.
                    if (callback != null)
                        callback.onTabClicked(getAdapterPosition());
                    selectTab(getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (callback != null)
                        callback.onTabLongClicked(getAdapterPosition());
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click for it.
                    return true;
                }
            });
        }
    }
}
