/*
 * Bottom sheet with two 12-cell color grids, frColorPicker and frLyricsColorPicker, of which only
 * one is shown. onCreate reads type and idx from an optional "type" map in the arguments.
 * onCreateView wires every cell to this fragment's onClick, shows the grid matching type, and
 * makes visible only the selection view at position idx. A tap records its index, sends nBgIdx,
 * nBgMode, nLyricsColorIdx and type through the callback when one exists, and then removes the
 * fragment.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;

public class BottomColorFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private String TAG = "BottomColorFragment";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Tappable cells of the frColorPicker grid, in two rows of six: v10–v15 map to indices 0–5 and
     * v20–v25 to 6–11, both in onClick and in the selection lists.
     */
    View v10,v11,v12,v13,v14,v15, v20,v21,v22,v23,v24,v25;
    /**
     * Companion views toggled in onCreateView: the one at position idx, in the same 0–11 order, is
     * VISIBLE and the rest are GONE.
     */
    View v10s,v11s,v12s,v13s,v14s,v15s, v20s,v21s,v22s,v23s,v24s,v25s;

    /**
     * Same two-row layout for the frLyricsColorPicker grid, feeding nLyricsColorIdx instead.
     */
    View vl10,vl11,vl12,vl13,vl14,vl15, vl20,vl21,vl22,vl23,vl24,vl25;
    View vl10s,vl11s,vl12s,vl13s,vl14s,vl15s, vl20s,vl21s,vl22s,vl23s,vl24s,vl25s;

    FrameLayout frColorPicker, frLyricsColorPicker;

    private BottomSheetCallback callback;
    /**
     * "B" is used only when no type map was given in the arguments.
     */
    private String type="B";

    /**
     * Index of the last tapped frColorPicker cell; it stays 0 when the tap was on the other grid.
     */
    private int nBgIdx = 0;
    /**
     * 0 for the first cell v10 and 1 for every other frColorPicker cell; for example, v13 gives
     * nBgIdx 3 and nBgMode 1.
     */
    private int nBgMode = 0;
    /**
     * Index 0–11 of the tapped frLyricsColorPicker cell.
     */
    private int nLyricsColorIdx = 0;
    /**
     * Kept as a string and parsed with Integer.valueOf on every pass of the selection loop.
     */
    private String idx="0";

    public BottomColorFragment() {
        // Required empty public constructor
    }

    /**
     * This constructor is the one that sets callback. Without it, onClick reports nothing and
     * only closes the sheet.
     */
    public BottomColorFragment(BottomSheetCallback callback) {
        this.callback = callback;
    }

    public static BottomColorFragment newInstance(String param1, String param2) {
        BottomColorFragment fragment = new BottomColorFragment();
        Bundle args = new Bundle();
        // Stores the two strings under param1 and param2 for onCreate to read back into mParam1
        // and mParam2; this path sets no callback.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Both the window and the design_bottom_sheet frame are made transparent, leaving only
        // fragment_bottom_color's own drawing visible; drag and collapse behavior stay at their
        // defaults.
        bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {

                    bottomSheet.setBackgroundColor(Color.TRANSPARENT);

                }
            }
        });

        return bottomSheetDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (activity recreated), the sheet has lost its callback: close it
        // rather than take a choice that goes nowhere.
        if (callback == null && savedInstanceState != null) {
            dismiss();
        }
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // The arguments may hold a HashMap under "type" with the keys "type" and "idx". idx
            // is a decimal string from 0 to 11 marking the current choice.
            HashMap<String,String> map = (HashMap)getArguments().getSerializable("type");
            if (map != null) {
                type = map.get("type");
                idx = map.get("idx");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bottom_color, container, false);
        frColorPicker = v.findViewById(R.id.frColorPicker);
        v10 = v.findViewById(R.id.v10);
        v11 = v.findViewById(R.id.v11);
        v12 = v.findViewById(R.id.v12);
        v13 = v.findViewById(R.id.v13);
        v14 = v.findViewById(R.id.v14);
        v15 = v.findViewById(R.id.v15);
        v10s = v.findViewById(R.id.v10s);
        v11s = v.findViewById(R.id.v11s);
        v12s = v.findViewById(R.id.v12s);
        v13s = v.findViewById(R.id.v13s);
        v14s = v.findViewById(R.id.v14s);
        v15s = v.findViewById(R.id.v15s);

        v20 = v.findViewById(R.id.v20);
        v21 = v.findViewById(R.id.v21);
        v22 = v.findViewById(R.id.v22);
        v23 = v.findViewById(R.id.v23);
        v24 = v.findViewById(R.id.v24);
        v25 = v.findViewById(R.id.v25);
        v20s = v.findViewById(R.id.v20s);
        v21s = v.findViewById(R.id.v21s);
        v22s = v.findViewById(R.id.v22s);
        v23s = v.findViewById(R.id.v23s);
        v24s = v.findViewById(R.id.v24s);
        v25s = v.findViewById(R.id.v25s);


        frLyricsColorPicker = v.findViewById(R.id.frLyricsColorPicker);
        vl10 = v.findViewById(R.id.vl10);
        vl11 = v.findViewById(R.id.vl11);
        vl12 = v.findViewById(R.id.vl12);
        vl13 = v.findViewById(R.id.vl13);
        vl14 = v.findViewById(R.id.vl14);
        vl15 = v.findViewById(R.id.vl15);
        vl10s = v.findViewById(R.id.vl10s);
        vl11s = v.findViewById(R.id.vl11s);
        vl12s = v.findViewById(R.id.vl12s);
        vl13s = v.findViewById(R.id.vl13s);
        vl14s = v.findViewById(R.id.vl14s);
        vl15s = v.findViewById(R.id.vl15s);

        vl20 = v.findViewById(R.id.vl20);
        vl21 = v.findViewById(R.id.vl21);
        vl22 = v.findViewById(R.id.vl22);
        vl23 = v.findViewById(R.id.vl23);
        vl24 = v.findViewById(R.id.vl24);
        vl25 = v.findViewById(R.id.vl25);
        vl20s = v.findViewById(R.id.vl20s);
        vl21s = v.findViewById(R.id.vl21s);
        vl22s = v.findViewById(R.id.vl22s);
        vl23s = v.findViewById(R.id.vl23s);
        vl24s = v.findViewById(R.id.vl24s);
        vl25s = v.findViewById(R.id.vl25s);

        v10.setOnClickListener(this);
        v11.setOnClickListener(this);
        v12.setOnClickListener(this);
        v13.setOnClickListener(this);
        v14.setOnClickListener(this);
        v15.setOnClickListener(this);

        v20.setOnClickListener(this);
        v21.setOnClickListener(this);
        v22.setOnClickListener(this);
        v23.setOnClickListener(this);
        v24.setOnClickListener(this);
        v25.setOnClickListener(this);

        vl10.setOnClickListener(this);
        vl11.setOnClickListener(this);
        vl12.setOnClickListener(this);
        vl13.setOnClickListener(this);
        vl14.setOnClickListener(this);
        vl15.setOnClickListener(this);

        vl20.setOnClickListener(this);
        vl21.setOnClickListener(this);
        vl22.setOnClickListener(this);
        vl23.setOnClickListener(this);
        vl24.setOnClickListener(this);
        vl25.setOnClickListener(this);


        // Any type other than "B" shows the frLyricsColorPicker grid instead.
        if(type.equals("B")){
            frColorPicker.setVisibility(View.VISIBLE);
            frLyricsColorPicker.setVisibility(View.GONE);
            // List order matches onClick's numbering, so the selection view at position idx
            // belongs to the cell whose tap would report that index.
            ArrayList<View> list = new ArrayList<>();
            list.add(v10s);
            list.add(v11s);
            list.add(v12s);
            list.add(v13s);
            list.add(v14s);
            list.add(v15s);
            list.add(v20s);
            list.add(v21s);
            list.add(v22s);
            list.add(v23s);
            list.add(v24s);
            list.add(v25s);

            // idx must parse as a decimal integer, or Integer.valueOf throws
            // NumberFormatException; a number outside 0–11 leaves every selection view GONE. For
            // example, idx "7" shows v21s only.
            for(int i=0; i<12; i++){
                if(Integer.valueOf(idx) == i){
                    list.get(i).setVisibility(View.VISIBLE);
                }else{
                    list.get(i).setVisibility(View.GONE);
                }
            }


        }else{
            frColorPicker.setVisibility(View.GONE);
            frLyricsColorPicker.setVisibility(View.VISIBLE);
            ArrayList<View> list = new ArrayList<>();
            list.add(vl10s);
            list.add(vl11s);
            list.add(vl12s);
            list.add(vl13s);
            list.add(vl14s);
            list.add(vl15s);
            list.add(vl20s);
            list.add(vl21s);
            list.add(vl22s);
            list.add(vl23s);
            list.add(vl24s);
            list.add(vl25s);

            // Same rule for the lyrics grid: for example, idx "0" shows vl10s only.
            for(int i=0; i<12; i++){
                if(Integer.valueOf(idx) == i){
                    list.get(i).setVisibility(View.VISIBLE);
                }else{
                    list.get(i).setVisibility(View.GONE);
                }
            }


        }



        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void finishFragment() {
        // getActivity() is dereferenced, so the fragment must still be attached; the removal and
        // the back-stack pop are both queued on the activity's support FragmentManager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .remove(this)
                .commit();
        fragmentManager.popBackStack();
    }


    public void onButtonPressed(Uri uri) {

    }

    @Override
    public void onClick(View view) {
        // A view id not listed here leaves all three indices unchanged, and the response is still
        // sent.
        switch (view.getId()) {
            // The first frColorPicker cell is the only one that sets nBgMode to 0.
            case R.id.v10:
                nBgIdx = 0;
                nBgMode = 0;
                break;
            case R.id.v11:
                nBgIdx = 1;
                nBgMode = 1;
                break;
            case R.id.v12:
                nBgIdx = 2;
                nBgMode = 1;
                break;
            case R.id.v13:
                nBgIdx = 3;
                nBgMode = 1;
                break;
            case R.id.v14:
                nBgIdx = 4;
                nBgMode = 1;
                break;
            case R.id.v15:
                nBgIdx = 5;
                nBgMode = 1;
                break;
            case R.id.v20:
                nBgIdx = 6;
                nBgMode = 1;
                break;
            case R.id.v21:
                nBgIdx = 7;
                nBgMode = 1;
                break;
            case R.id.v22:
                nBgIdx = 8;
                nBgMode = 1;
                break;
            case R.id.v23:
                nBgIdx = 9;
                nBgMode = 1;
                break;
            case R.id.v24:
                nBgIdx = 10;
                nBgMode = 1;
                break;
            case R.id.v25:
                nBgIdx = 11;
                nBgMode = 1;
                break;

            // Lyrics taps change only nLyricsColorIdx; nBgIdx and nBgMode keep their previous
            // values, which are 0 on a fresh instance.
            case R.id.vl10:
                nLyricsColorIdx = 0;
                break;
            case R.id.vl11:
                nLyricsColorIdx = 1;
                break;
            case R.id.vl12:
                nLyricsColorIdx = 2;
                break;
            case R.id.vl13:
                nLyricsColorIdx = 3;
                break;
            case R.id.vl14:
                nLyricsColorIdx = 4;
                break;
            case R.id.vl15:
                nLyricsColorIdx = 5;
                break;
            case R.id.vl20:
                nLyricsColorIdx = 6;
                break;
            case R.id.vl21:
                nLyricsColorIdx = 7;
                break;
            case R.id.vl22:
                nLyricsColorIdx = 8;
                break;
            case R.id.vl23:
                nLyricsColorIdx = 9;
                break;
            case R.id.vl24:
                nLyricsColorIdx = 10;
                break;
            case R.id.vl25:
                nLyricsColorIdx = 11;
                break;
        }
        // Example: a tap on v13 with type "B" sends nBgIdx "3", nBgMode "1", nLyricsColorIdx "0"
        // and type "B"; every value is a string.
        HashMap<String,String> response = null;
        response = new HashMap<>();
        response.put("nBgIdx", Integer.toString(nBgIdx));
        response.put("nBgMode", Integer.toString(nBgMode));
        response.put("nLyricsColorIdx", Integer.toString(nLyricsColorIdx));
        response.put("type", type);
        if (callback != null) {
            callback.onClickWithMap(response);
        }
        // Runs after the callback has returned, so the callback still sees the sheet attached.
        finishFragment();
    }
}
