/*
 * Shows a transparent bottom sheet for choosing the camera side and orientation before recording.
 * Tapping the record row packs the two radio choices into a map with "camera" and "direction"
 * keys, passes it to the BottomSheetCallback and closes the sheet. The close icon only closes it.
 * Without a callback, the record row also just closes the sheet.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.R;

public class BottomSettingVideoFragment extends BottomSheetDialogFragment {
    private String TAG = "BottomSettingVideoFragment";

    /**
     * Set only through the second constructor; null when built by newInstance or rebuilt by the
     * system.
     */
    private BottomSheetCallback callback;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private HashMap<String, String> mapData;

    private ImageView ivClose;
    private RadioGroup rgDirection, rgFrontRear;
    private RadioButton rbPort, rbLand, rbFront, rbRear;
    private LinearLayout llRec;

    public BottomSettingVideoFragment() {
        // Required empty public constructor
    }

    public BottomSettingVideoFragment(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BottomSettingVideoFragment.
     */
    public static BottomSettingVideoFragment newInstance(String param1, String param2) {
        BottomSettingVideoFragment fragment = new BottomSettingVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Same setup as the song menu sheet: the window and the design_bottom_sheet container are
        // made transparent once the dialog shows.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = dialog.findViewById(zaltanex.zillersong.mobile.activity.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        return dialog;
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
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bottom_setting_video, container, false);
        ivClose = view.findViewById(R.id.ivClose);

        rgDirection = view.findViewById(R.id.rgDirection);
        rgFrontRear = view.findViewById(R.id.rgFrontRear);

        rbPort = view.findViewById(R.id.rbPort);
        rbLand = view.findViewById(R.id.rbLand);
        rbFront = view.findViewById(R.id.rbFront);
        rbRear = view.findViewById(R.id.rbRear);


        // 닫기 클릭
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        // 녹화 클릭
        llRec = view.findViewById(R.id.llRec);
        llRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callback != null) {
                    HashMap<String, String> map = new HashMap<>();
                    // Only a checked front or portrait button counts; anything else, including
                    // neither button checked, gives "rear" and "landscape". For example, front
                    // with landscape gives camera=front, direction=landscape.
                    if(rbFront.isChecked()) {
                        map.put("camera", "front");
                    } else {
                        map.put("camera", "rear");
                    }

                    if(rbPort.isChecked()) {
                        map.put("direction", "portrait");
                    } else {
                        map.put("direction", "landscape");
                    }
                    callback.onClickWithMap(map);
                }

                // The sheet closes whether or not a callback was set.
                finishFragment();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Unlike the song menu sheet, there is no fallback when getActivity() returns null, so it must
     * be called while attached; removal is committed before the back stack is popped.
     */
    private void finishFragment() {
        FragmentManager fm = getActivity().getSupportFragmentManager();


        fm.beginTransaction().remove(this).commit();
        fm.popBackStack();
    }
}
