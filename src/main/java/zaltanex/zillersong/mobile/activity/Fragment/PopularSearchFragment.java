/*
 * Shows a list of popular search terms handed in as a serializable map and list, and sends a local
 * "popularSearch" broadcast carrying the tapped item's "title". Data arrives through the
 * arguments, read in onArgumentReceive, or later through updateData. The adapter is built in
 * initMembers and attached and filled in initEventListener, so that method needs initMembers and
 * initViews to have run first.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Adapter.ItemClickListener;
import zaltanex.zillersong.mobile.activity.Adapter.PopularSearchListAdapter;
import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Decoration.VerticalSpaceDecoration;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@FragmentConfig(R.layout.fragment_popular_search)
public class PopularSearchFragment extends BaseFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private HashMap<String, String> mapData;
    private ArrayList<HashMap<String, String>> listData;

    private RecyclerView rv;
    private PopularSearchListAdapter popularSearchListAdapter;
    private PointF touchPoint;

    private ViewParent vParent;

    private String mParam1;
    private String mParam2;

    public PopularSearchFragment() {
    }

    /**
     * Stores the arguments only when map is non-null, so a list passed with a null map is dropped
     * and the fragment starts with no data.
     */
    public static PopularSearchFragment newInstance(HashMap<String, String> map, ArrayList<HashMap<String, String>> list) {
        PopularSearchFragment fragment = new PopularSearchFragment();
        Bundle args = new Bundle();
        if (map != null) {
            args.putSerializable("MapData", map);
            args.putSerializable("ListData", list);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike newInstance, this always stores both values, even null ones.
     */
    public void setData(HashMap<String, String> map, ArrayList<HashMap<String, String>> list) {
        final Bundle args = new Bundle();
        args.putSerializable("MapData", map);
        args.putSerializable("ListData", list);
        setArguments(args);
    }

    @Override
    protected void onArgumentReceive(Bundle args) {
        try {
            // Missing keys leave the fields null; a value of the wrong type is caught and logged.
            mapData = (HashMap<String, String>) args.getSerializable("MapData");
            listData = (ArrayList) args.getSerializable("ListData");
        } catch (Exception e) {
            Logger.e(e);
        }


    }

    @Override
    protected void initMembers() {

        touchPoint = new PointF();

        popularSearchListAdapter = new PopularSearchListAdapter(getContext(), new ItemClickListener<HashMap<String, String>>() {
            @Override
            public void onItemClick(View view, HashMap<String, String> item, int position) {
                // Only the item's "title" is sent; the receiver of "popularSearch" decides what to
                // do with it.
                Intent intent = new Intent("popularSearch");
                intent.putExtra("title", item.get("title"));
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        rv = findViewById(R.id.rv);
    }

    @Override
    protected void initEventListener() {
        rv.setAdapter(popularSearchListAdapter);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addItemDecoration(new VerticalSpaceDecoration(32));
        popularSearchListAdapter.updateData(listData);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void updateData(HashMap<String, String> map, ArrayList<HashMap<String, String>> list) {
        // Ignores a null or empty list and a null map, keeping the current rows. The old list is
        // cleared before it is replaced, so passing the same list object that is already shown
        // empties it.
        if (list == null || list.size() == 0) {
            return;
        }
        if (map == null) {
            return;
        }
        if (listData != null) {
            listData.clear();
        }
        this.mapData = map;
        this.listData = list;
        popularSearchListAdapter.updateData(list);
    }
}
