/*
 * Supplies spinner rows from a list of maps, showing each map's "title" in white and highlighting
 * the row at index nSelected. setSelect moves the highlight and redraws every row.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;

public class BaseSpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String,String>> list;
    private int nSelected;

    public BaseSpinnerAdapter(Context context,ArrayList<HashMap<String,String>> _list,int nSelect){
        this.mContext = context;
        this.list = _list;
        this.nSelected = nSelect;
    }

    @Override
    public int getCount() {
        if(list!=null){
            return list.size();
        }
        else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertViewNew = convertView;
        if (convertViewNew == null) {
            convertViewNew = LayoutInflater.from(mContext).inflate(R.layout.item_base_spinner, parent, false);
        }
        TextView tvTitle = convertViewNew.findViewById(R.id.tvTitle);
        tvTitle.setText(list.get(position).get("title"));
        tvTitle.setTextColor(Color.WHITE);
        // The background is set in both branches because convertView may be a recycled row that
        // was highlighted before.
        if(nSelected==position){
            convertViewNew.setBackgroundResource(R.drawable.rect_solid_f23568);
        }
        else{
            convertViewNew.setBackgroundResource(R.drawable.selector_spinner_row);
        }
        View vDividerV = convertViewNew.findViewById(R.id.vDividerVertical);
        if(vDividerV!=null){
            vDividerV.setVisibility(View.GONE);
        }

        View vDividerH = convertViewNew.findViewById(R.id.vDividerHorizontal);
        if(vDividerH!=null){
            // The last row hides its horizontal divider with INVISIBLE, which keeps the row's
            // height. The vertical divider is always gone.
            if(position==getCount()-1){
                vDividerH.setVisibility(View.INVISIBLE);
            }
            else{
                vDividerH.setVisibility(View.VISIBLE);
            }
        }
        return convertViewNew;
    }


    public void setSelect(int position){
        nSelected = position;
        notifyDataSetChanged();
    }
}
