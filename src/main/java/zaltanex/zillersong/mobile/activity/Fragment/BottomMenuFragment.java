/*
 * Shows a transparent bottom sheet of actions for one song, built from a string map passed in the
 * arguments under "songinfo", and reports each choice to a BottomSheetCallback as a copy of that
 * map with a "cmd" key. The map's "type" value decides which action buttons setUI shows. The play,
 * reserve, reserve-first and like actions need a logged-in user; without one they open the login
 * screen and close the sheet. Reserving writes to PlayListPreference, and the like toggle changes
 * the icon at once, calls the server through setLikeSongUpdate and undoes the change on failure.
 * Playing goes through the static getProductInfo, which refreshes the user's product data before
 * starting the player or an ad.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Activity.LoginActivity;
import zaltanex.zillersong.mobile.activity.Activity.MainActivity;
import zaltanex.zillersong.mobile.activity.Activity.RealSongPlayerActivity;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.Preference.PlayListPreference;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

public class BottomMenuFragment extends BottomSheetDialogFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String TAG = "BottomMenuFragment";

    private String mParam1;
    private String mParam2;

    private ImageView ivAlbum;
    private TextView tvTitle, tvSinger;
    private FrameLayout frStart;
    private ImageView ivStart;
    private FrameLayout frReserve;
    private ImageView ivReserve;
    private FrameLayout frReserveFirst;
    private ImageView ivReserveFirst;
    private FrameLayout frLikeSong;
    private ImageView ivLikeSong;
    private FrameLayout frLyrics;
    private ImageView ivLyrics;
    private FrameLayout frDelete;
    private ImageView ivDelete;

    /**
     * Filled from the song map in onCreate; the singer text comes from the map's "song" key, not a
     * "singer" key.
     */
    private String title = "", singer = "", pro = "", imgUrl = "";

    /**
     * Receives every action as a map; it is null when the sheet is built through the empty
     * constructor or newInstance, and then the null-checked actions simply skip the notification.
     */
    private BottomSheetCallback callback;

    /**
     * Screen type from the map's "type" key, or "SEARCH" when that key is missing or empty; setUI
     * switches on it.
     */
    private String sType;

    private PlayListPreference playListPreference;

    private ApiClient apiClient;
    /**
     * mapData is the map passed in and is changed in place by the like toggle; cmdMap is a
     * separate copy, and the same cmdMap instance is passed to the callback on each action, so its
     * "cmd" entry is overwritten every time.
     */
    private HashMap<String, String> mapData, cmdMap;
    /**
     * Lets the anonymous click listeners pass this fragment to the static getProductInfo.
     */
    private BottomMenuFragment bmf;

    BroadcastReceiver broadcastReceiver;

    public BottomMenuFragment() {
        // Required empty public constructor
    }

    /**
     * The callback is kept only in this field, so a sheet rebuilt by the system through the empty
     * constructor has no callback.
     */
    public BottomMenuFragment(BottomSheetCallback callback) {
        this.callback = callback;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BottomMenuFragment.
     */
    public static BottomMenuFragment newInstance(String param1, String param2) {
        BottomMenuFragment fragment = new BottomMenuFragment();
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
            // Callers must put a HashMap<String, String> under "songinfo" in the arguments;
            // newInstance puts only the two param strings.
            mapData = (HashMap<String, String>) getArguments().getSerializable("songinfo");
            title = mapData.get("title");
            singer = mapData.get("song");
            pro = mapData.get("pro");
            imgUrl = mapData.get("imgUrl");

            if(!TextUtils.isEmpty(mapData.get("type"))) sType = mapData.get("type");
            else sType = "SEARCH";
        }

        // Because cmdMap is a copy, its "cmd" entries never reach mapData, which getProductInfo
        // hands to the player and ad screens; later changes to mapData, such as the like flag, are
        // not copied into cmdMap either.
        cmdMap = new HashMap<>();
        cmdMap.putAll(mapData);
        bmf = this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The window and the library's design_bottom_sheet container are both made transparent so
        // only the layout's own background shows; the container is looked up when the dialog
        // shows, after its views are in place.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_menu, container, false);
        ivAlbum = view.findViewById(R.id.ivAlbum);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSinger = view.findViewById(R.id.tvSinger);

        frStart = view.findViewById(R.id.frStart);
        ivStart = view.findViewById(R.id.ivStart);
        frReserve = view.findViewById(R.id.frReserve);
        ivReserve = view.findViewById(R.id.ivReserve);
        frReserveFirst = view.findViewById(R.id.frReserveFirst);
        ivReserveFirst = view.findViewById(R.id.ivReserveFirst);
        frLikeSong = view.findViewById(R.id.frLikeSong);
        ivLikeSong = view.findViewById(R.id.ivLikeSong);
        frLyrics = view.findViewById(R.id.frLyrics);
        ivLyrics = view.findViewById(R.id.ivLyrics);
        frDelete = view.findViewById(R.id.frDelete);
        ivDelete = view.findViewById(R.id.ivDelete);

        tvTitle.setText(title);
        tvSinger.setText(singer);

        // 재생 버튼 클릭
        frStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a login, the login screen opens and the sheet closes without playing
                // anything.
                if(!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                    finishFragment();
                } else {
                    // When getPlaying() returns 1, commerce users first get a confirm dialog and
                    // then go through getProductInfo; other users get the stop broadcast and an ad
                    // straight away.
                    if (App.getApp().getPlaying() == 1) {
                        if (App.userInfo.isCommerseUser()) {
                            CustomDialog.showDialogOneText(getContext(), "재생 중인 노래를 중단 후\n선택하신 곡을 재생하시겠습니까?", "확인", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On confirm the sheet stays open until getProductInfo
                                    // succeeds and closes it; cancel only dismisses the dialog and
                                    // leaves the sheet open.
                                    CustomDialog.mDialog.dismiss();
                                    // 광고 후 재생
                                    getProductInfo(getActivity(), bmf);
                                }
                            }, "취소", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CustomDialog.mDialog.dismiss();
                                }
                            });
                        } else {
                            // 현재 플레이 정지
                            boolean reStart = false;

                            // A local broadcast with action "stop" reaches only receivers
                            // registered through LocalBroadcastManager in this process; it is sent
                            // before showAd2, which gets reStart as false.
                            Intent stopBroadcastIntent = new Intent("stop");
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(stopBroadcastIntent);

                            MainActivity.activityMain.showAd2(getContext(), mapData, reStart);
                            finishFragment();
                        }
                    } else {
                        // 광고 후 재생
                        getProductInfo(getActivity(), bmf);
                    }
                }
            }
        });

        // 예약 버튼 클릭
        frReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                    finishFragment();
                } else {
                    // The callback is told before the song is appended to the saved play list; the
                    // reserve-first button below does these two steps in the opposite order.
                    cmdMap.put("cmd", "R");
                    if (callback != null) callback.onClickWithMap(cmdMap);

                    // PlayListPreference is created on first use and then shared by both reserve
                    // buttons.
                    if (playListPreference == null) playListPreference = new PlayListPreference(getActivity());
                    playListPreference.addToLast(cmdMap);

                    App.showToast("예약되었습니다.");
                    finishFragment();
                }
            }
        });

        // 우선예약 버튼 클릭
        frReserveFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                    finishFragment();
                } else {
                    cmdMap.put("cmd", "F");

                    if (playListPreference == null)
                        playListPreference = new PlayListPreference(getActivity());
                    playListPreference.addToFirst(cmdMap);

                    if (callback != null) callback.onClickWithMap(cmdMap);
                    App.showToast("우선예약되었습니다.");
                    finishFragment();
                }
            }
        });

        // 애창곡 버튼 클릭
        frLikeSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!App.userInfo.isLogin()) {
                    LoginActivity.startActivity(getActivity(), null);
                    finishFragment();
                } else {
                    // 애창곡
                    if ("Y".equals(mapData.get("fsYn"))) {
                        // Liked ("Y"): mapData and the icon switch to not liked at once, before
                        // the server answers, and onFailure in setLikeSongUpdate puts them back.
                        mapData.put("fsYn", "N");
                        ivLikeSong.setBackgroundResource(R.drawable.ios_list_menubar_likesong);
                        cmdMap.put("cmd", "D");

                        if (callback != null) callback.onClickWithMap(cmdMap);

                        // The "flag" entry tells setLikeSongUpdate which toast to show and what to
                        // undo on failure; it is written into mapData itself, so the whole map,
                        // flag included, goes to the API call.
                        mapData.put("flag", "DEL");
                        setLikeSongUpdate(mapData);
                    } else {
                        // Any other value, including a missing "fsYn", counts as not liked, so the
                        // tap adds the song.
                        mapData.put("fsYn", "Y");
                        ivLikeSong.setBackgroundResource(R.drawable.ios_list_menubar_likesong_on);
                        cmdMap.put("cmd", "A");

                        if (callback != null) callback.onClickWithMap(cmdMap);

                        mapData.put("flag", "ADD");
                        setLikeSongUpdate(mapData);
                    }
                }
            }
        });

        // 가사 버튼 클릭
        frLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lyrics needs no login and leaves the sheet open; it only sends "L" to the
                // callback.
                cmdMap.put("cmd", "L");
                if (callback != null) callback.onClickWithMap(cmdMap);
            }
        });

        // 삭제 버튼 클릭
        frDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete needs no login either; the sheet itself removes nothing, it only sends
                // "DD" to the callback, shows the toast and closes.
                cmdMap.put("cmd", "DD");
                if (callback != null) callback.onClickWithMap(cmdMap);
                App.showToast("삭제되었습니다.");
                finishFragment();
            }
        });


        // Needs sType set in onCreate, because a switch on a null string throws.
        setUI();

        // With no "fsYn" value the icon keeps whatever background the layout gives it.
        if(!TextUtils.isEmpty(mapData.get("fsYn"))) {
            if (mapData.get("fsYn").equals("Y")) {
                ivLikeSong.setBackgroundResource(R.drawable.ios_list_menubar_likesong_on);
            } else {
                ivLikeSong.setBackgroundResource(R.drawable.ios_list_menubar_likesong);
            }
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Search-like types show play, reserve, reserve-first and like; RESERVE shows play,
     * reserve-first and delete; RECENT shows play and both reserves; LIKE shows those plus delete.
     * Lyrics is hidden for every listed type, and an unlisted type keeps the layout's visibility
     * apart from delete, hidden first.
     */
    private void setUI() {

        frDelete.setVisibility(View.GONE);

        switch (sType) {
            case "SEARCH" :
            case "GS" :
            case "RD" :
            case "NS" :
            case "NS2" :
            case "PS" :
            case "MRS" :
                frStart.setVisibility(View.VISIBLE);
                frReserve.setVisibility(View.VISIBLE);
                frReserveFirst.setVisibility(View.VISIBLE);
                frLikeSong.setVisibility(View.VISIBLE);
                frLyrics.setVisibility(View.GONE);
                frDelete.setVisibility(View.GONE);
                break;
            case "RESERVE" :
                frStart.setVisibility(View.VISIBLE);
                frReserve.setVisibility(View.GONE);
                frReserveFirst.setVisibility(View.VISIBLE);
                frLikeSong.setVisibility(View.GONE);
                frLyrics.setVisibility(View.GONE);
                frDelete.setVisibility(View.VISIBLE);
                break;
            case "RECENT" :
                frStart.setVisibility(View.VISIBLE);
                frReserve.setVisibility(View.VISIBLE);
                frReserveFirst.setVisibility(View.VISIBLE);
                frLikeSong.setVisibility(View.GONE);
                frLyrics.setVisibility(View.GONE);
                frDelete.setVisibility(View.GONE);
                break;
            case "LIKE" :
                frStart.setVisibility(View.VISIBLE);
                frReserve.setVisibility(View.VISIBLE);
                frReserveFirst.setVisibility(View.VISIBLE);
                frLikeSong.setVisibility(View.GONE);
                frLyrics.setVisibility(View.GONE);
                frDelete.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void finishFragment() {

        // When the fragment is already detached, such as when an API callback returns late,
        // getActivity() is null and MainActivity.activityMain is used instead.
        FragmentActivity owner = getActivity();
        if(owner == null) owner = MainActivity.activityMain;

        FragmentManager fm = owner.getSupportFragmentManager();

        if (fm == null) {
            return;
        }
        // The removal is committed first, then popBackStack pops the top back-stack entry if there
        // is one.
        fm.beginTransaction().remove(this).commit();
        fm.popBackStack();
    }

    private void setLikeSongUpdate(HashMap<String, String> map) {

        // Created from the application context on the first like tap and reused after that.
        if(apiClient == null) apiClient = new ApiClient(getActivity().getApplicationContext());

        apiClient.setLikeSongUpdate(map, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> items = result.getResult(0);
                int resultCount = result.getResultCount();

                // The flag set before the call picks which of the two toasts is shown: "DEL" gives
                // one, anything else the other.
                if (map.get("flag").equals("DEL")) {
                    App.showToast("취소되었습니다.");
                } else {
                    App.showToast("등록되었습니다.");
                }
            }

            @Override
            public void onFailure(ApiResult result, String code, String message) {
                // Undoes the optimistic toggle: a failed DEL restores "Y", the on icon and an "A"
                // command to the callback; a failed ADD restores "N", the off icon and "D". The
                // "flag" entry stays in the map.
                boolean wasDel = "DEL".equals(map.get("flag"));
                map.put("fsYn", wasDel ? "Y" : "N");
                ivLikeSong.setBackgroundResource(wasDel ? R.drawable.ios_list_menubar_likesong_on : R.drawable.ios_list_menubar_likesong);
                cmdMap.put("cmd", wasDel ? "A" : "D");
                if (callback != null) callback.onClickWithMap(cmdMap);
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                // Errors are only logged, so the icon keeps the toggled state.
                Logger.e(e);
            }
        });
    }

    /**
     * It reads bs.mapData, bs.cmdMap and bs.callback and closes bs on success, so bs must still
     * hold its song map when the response arrives.
     */
    public static void getProductInfo(Context context, BottomMenuFragment bs) {
        ApiClient apiClient = new ApiClient(context);

        String sessId = App.userInfo.getSessId();


        // For this session id no request is made and nothing else happens, so the sheet stays
        // open.
        if("10000".equals(sessId)) {
            return;
        }

        apiClient.getProductInfo(sessId, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult result) {
                ArrayList<HashMap<String, String>> items = result.getResult(0);
                // An empty result leaves both the user info and the sheet unchanged.
                if (items.size() > 0) {
                    try {
                        App.userInfo.custNo = items.get(0).get("custNo");
                        App.userInfo.autoSettleSts = items.get(0).get("autoSettleSts");
                        App.userInfo.ishm = items.get(0).get("ishm");

                        // remainDay is parsed only when present: "30" becomes 30 and is saved back
                        // as "30". A non-numeric value throws, the catch below logs it, and the
                        // later steps, including playback, are skipped; an empty value keeps the
                        // old remainDay, which is still saved.
                        if(!TextUtils.isEmpty(items.get(0).get("remainDay")))
                            App.userInfo.remainDay = Integer.valueOf(items.get(0).get("remainDay"));

                        App.userInfo.isinapp = items.get(0).get("isinapp");

                        // 유저 정보 등록
                        App.userInfo.setUserInfo(context, "custNo", App.userInfo.custNo);
                        App.userInfo.setUserInfo(context, "autoSettleSts", App.userInfo.autoSettleSts);
                        App.userInfo.setIsHm(context, "ishm", App.userInfo.ishm);
                        App.userInfo.setUserInfo(context, "remainDay", Integer.toString(App.userInfo.remainDay));
                        App.userInfo.setUserInfo(context, "isinapp", App.userInfo.isinapp);

                        // Commerce users go straight to the player with the song map, and the
                        // callback gets "P"; others go to MainActivity.showAd with the same map.
                        // Both paths then close the sheet.
                        if (App.userInfo.isCommerseUser()) {
                            RealSongPlayerActivity.startActivity(context, bs.mapData);

                            bs.cmdMap.put("cmd", "P");
                            bs.callback.onClickWithMap(bs.cmdMap);
                            bs.finishFragment();
                        } else {
                            MainActivity.activityMain.showAd(bs.getContext(), bs.mapData);
                            bs.finishFragment();
                        }
                    } catch (Exception ex) {
                        Logger.e(ex);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult result, String code, String message) {
                // On failure the server message is shown and the sheet stays open.
                App.showToast(message);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
    }
}
