/*
 * Hosts three legend sub-lists chosen by a radio group, keyed by the codes "10", "20" and "30"
 * held in sType. The starting code can come from the "type" entry of a bundle's "MapData".
 * initViews checks the matching radio button and shows the child, and a radio change maps the
 * button back to a code and swaps the child again. showFragment builds a LegendChallengeFragment
 * for "10" and a LegendPickFragment with mode 0 or 1 for "20" and "30", and replaceFragment puts
 * it into llContainer. Two further controls open a web page in an external viewer and open
 * MyListActivity.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.MyListActivity;
import zaltanex.zillersong.mobile.activity.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LegendFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LegendFragment extends BaseFragment {

    private HashMap<String,String> mapData;
    private ArrayList<HashMap<String,String>> listData;

    /**
     * Sub-list code: "10" for challenges, "20" for the pick list (mode 0), "30" for the now list
     * (mode 1); it starts at "10".
     */
    private String sType = "10";
    private RadioGroup rgMenu;
    private Button btnMyList;

    private FrameLayout frSubmit;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public LegendFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings under param1 and param2, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static LegendFragment newInstance(String param1, String param2) {
        LegendFragment fragment = new LegendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_legend, container, false);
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets no arguments, so onCreate leaves mParam1 and mParam2 null.
     */
    public static LegendFragment newInstance() {
        LegendFragment fragment = new LegendFragment();
        return fragment;
    }

    @Override
    protected void onArgumentReceive(Bundle bundle) {
        // The bundle must carry "MapData", because its "type" entry is read right after.
        mapData = (HashMap<String,String>) bundle.getSerializable("MapData");
        listData = (ArrayList<HashMap<String,String>>) bundle.getSerializable("ListData");

        // A missing or empty type keeps "10"; any other unknown code is stored and then matches no
        // case, so no radio is checked and no child is shown.
        if(!TextUtils.isEmpty(mapData.get("type"))){
            sType = mapData.get("type");
        }
    }

    @Override
    protected void initViews() {
        frSubmit = findViewById(R.id.frSubmit);
        rgMenu = findViewById(R.id.rgMenu);
        btnMyList = findViewById(R.id.btnMyList);

        switch (sType) {
            case "10":
                rgMenu.check(R.id.rbChallenge);
                break;
            case "20":
                rgMenu.check(R.id.rbPick);
                break;
            case "30":
                rgMenu.check(R.id.rbNow);
                break;
            default:
                break;
        }

        showFragment();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initEventListener() {
        rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons keeps the previous code, and showFragment then
                // puts in a new child for that same code.
                switch (checkedId) {
                    case R.id.rbChallenge:
                        sType = "10";
                        break;
                    case R.id.rbPick:
                        sType = "20";
                        break;
                    case R.id.rbNow:
                        sType = "30";
                        break;
                }
                showFragment();
            }
        });

        // Hands the address to whichever app handles ACTION_VIEW.
        frSubmit.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example:8652/ProcessGateway.do?specId=0"));
            startActivity(intent);
        });

        btnMyList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes null and the button itself to MyListActivity.startActivity.
                MyListActivity.startActivity(LegendFragment.this.getActivity(), null, btnMyList);
            }
        });
    }

    @Override
    protected void initMembers() {


    }

    /**
     * Each call builds a new child instance, so the chosen list starts over with its own paging
     * state.
     */
    private void showFragment() {
        BaseFragment notiSubFragment = null;
        switch (sType) {
            case "10":
                notiSubFragment = LegendChallengeFragment.newInstance();
                break;
            case "20":
                notiSubFragment = LegendPickFragment.newInstance(0);
                break;
            case "30":
                notiSubFragment = LegendPickFragment.newInstance(1);
                break;
            // An unknown code leaves the child null, which replaceFragment ignores, so the current
            // child stays.
            default:
                break;
        }
        replaceFragment(notiSubFragment);
    }


    private void replaceFragment(Fragment newFragment) {
        if (newFragment == null) {
            return;
        }

        // Uses this fragment's child fragment manager, so the child belongs to this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replace removes whatever child is in llContainer before adding the new one, so only one
        // sub-list is attached at a time.
        transaction.replace(R.id.llContainer, newFragment);
        // commit schedules the transaction rather than running it at once, so the new child
        // appears after this method returns.
        transaction.commit();
    }
}
