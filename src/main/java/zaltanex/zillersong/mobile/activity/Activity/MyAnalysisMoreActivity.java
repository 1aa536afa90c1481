/*
 * Fills an analysis screen from one server request and shows a randomly chosen character image.
 * initViews binds every view, then starts the request and picks the image, so the data loads once
 * per creation and not on each resume. The success callback fills two matching groups of three
 * rows, one from the genre result set and one from the PS result set, and hides rows the server
 * did not return. Each filled row keeps a small map in its view tag. The click listeners read that
 * tag back and open a bottom sheet with it, so a row ignores taps until the response has tagged
 * it.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Fragment.BottomAnalysisFragment;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;
import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

/**
 * The layout named in ActivityConfig must contain every id looked up in initViews; a missing id
 * leaves that field null and the later setText or setOnClickListener call on it throws.
 */
@ActivityConfig(R.layout.activity_my_analysis_more)
public class MyAnalysisMoreActivity extends BaseActivity {

    private String TAG = "MyAnalysisMoreActivity";

    private ApiClient apiClient;
    private ImageView ivBack;
    private ImageView ivCharacter;
    private TextView tvTjMeet;
    private TextView tvTotalSong;
    private LinearLayout llGenre;
    private LinearLayout llSinger;
    private TextView tvTitle;
    private TextView tvTitle2;
    private TextView tvMy01;

    /**
     * First row group, suffixes 01 to 03, filled from the genre result set; each row is a
     * clickable container, a label, a progress bar and a percent text.
     */
    private LinearLayout llMy01;
    private ProgressBar pbMy01;
    private TextView tvPercent01;
    private LinearLayout llMy02;
    private TextView tvMy02;
    private ProgressBar pbMy02;
    private TextView tvPercent02;
    private LinearLayout llMy03;
    private TextView tvMy03;
    private ProgressBar pbMy03;
    private TextView tvPercent03;

    /**
     * Second row group, suffixes 012, 022 and 032, mirrors the first but is filled from the PS
     * result set; the tags on these rows carry no genreCode.
     */
    private LinearLayout llMy012;
    private TextView tvMy012;
    private ProgressBar pbMy012;
    private TextView tvPercent012;
    private LinearLayout llMy022;
    private TextView tvMy022;
    private ProgressBar pbMy022;
    private TextView tvPercent022;
    private LinearLayout llMy032;
    private TextView tvMy032;
    private ProgressBar pbMy032;
    private TextView tvPercent032;

    public MyAnalysisMoreActivity() {    }

    public static void startActivity(Context context, HashMap<String, String> params) {


        Intent it = new Intent(context, MyAnalysisMoreActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity))
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(it);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initMembers()
    {

    }

    @Override
    protected void initViews() {
        ivBack = findViewById(R.id.ivBack);
        tvTjMeet = findViewById(R.id.tvTjMeet);
        tvTotalSong = findViewById(R.id.tvTotalSong);
        ivCharacter = findViewById(R.id.ivCharacter);

        llGenre = findViewById(R.id.llGenre);
        llSinger = findViewById(R.id.llSinger);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle2 = findViewById(R.id.tvTitle2);

        llMy01 = findViewById(R.id.llMy01);
        tvMy01 = findViewById(R.id.tvMy01);
        pbMy01 = findViewById(R.id.pbMy01);
        tvPercent01 = findViewById(R.id.tvPercent01);

        llMy02 = findViewById(R.id.llMy02);
        tvMy02 = findViewById(R.id.tvMy02);
        pbMy02 = findViewById(R.id.pbMy02);
        tvPercent02 = findViewById(R.id.tvPercent02);

        llMy03 = findViewById(R.id.llMy03);
        tvMy03 = findViewById(R.id.tvMy03);
        pbMy03 = findViewById(R.id.pbMy03);
        tvPercent03 = findViewById(R.id.tvPercent03);

        llMy012 = findViewById(R.id.llMy012);
        tvMy012 = findViewById(R.id.tvMy012);
        pbMy012 = findViewById(R.id.pbMy012);
        tvPercent012 = findViewById(R.id.tvPercent012);

        llMy022 = findViewById(R.id.llMy022);
        tvMy022 = findViewById(R.id.tvMy022);
        pbMy022 = findViewById(R.id.pbMy022);
        tvPercent022 = findViewById(R.id.tvPercent022);

        llMy032 = findViewById(R.id.llMy032);
        tvMy032 = findViewById(R.id.tvMy032);
        pbMy032 = findViewById(R.id.pbMy032);
        tvPercent032 = findViewById(R.id.tvPercent032);

        // The request is issued here rather than in onResume, so coming back to this screen does
        // not refresh the numbers.
        getMyAnalysis();
        showCharacter();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void initEventListener()
    {
        // Every row listener follows the same pattern: the tag is the map built in onSuccess with
        // keys taste, title and genreCode; until that runs the tag is null and the tap is ignored.
        llMy01.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        llMy02.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        llMy03.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        // For the PS rows the tag holds no genreCode entry, so item.get returns null and
        // showBottomDetail receives null for it.
        llMy012.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        llMy022.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        llMy032.setOnClickListener(v -> {
            HashMap<String,String> item = (HashMap<String,String>)v.getTag();
            if(item == null) return;
            String taste = item.get("taste");
            String categoryNm = item.get("title");
            String genreCode = item.get("genreCode");
            showBottomDetail( taste, categoryNm, genreCode);
        });

        ivBack.setOnClickListener(v->{
            finish();
        });
    }

    @Override
    protected void onReceiveIntent(Intent intent)
    {

    }


    /**
     * Packs the three values into a Bundle under the same keys the row tags use and shows a new
     * BottomAnalysisFragment on the support fragment manager; each tap creates a separate
     * instance.
     */
    private void showBottomDetail(String taste, String categoryNm, String genreCode){
        Bundle bundle = new Bundle(3);
        ArrayList<HashMap<String, String>> arrList = new ArrayList<>();
        BottomAnalysisFragment addBottomSheetDialog = new BottomAnalysisFragment();

        bundle.putString("taste", taste);
        bundle.putString("title", categoryNm);
        bundle.putString("genreCode", genreCode);

        addBottomSheetDialog.setArguments(bundle);
        addBottomSheetDialog.show(getSupportFragmentManager(), addBottomSheetDialog.getTag());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getMyAnalysis(){

        // The client is created lazily on first use, since initMembers leaves it unset.
        if(apiClient == null){
            apiClient = new ApiClient(this);
        }

        HashMap<String, String> params = new HashMap<>();

        // All view updates happen inside the callback; a failure or error leaves the layout's
        // default texts and all six rows visible.
        apiClient.getMyAnalisysList( new ApiCallback()
        {
            @Override
            public void onComplete()
            {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult)
            {
                // item is reused for every row of both loops; the clear() before each putAll stops
                // keys from an earlier row from carrying into the next one.
                HashMap<String, String> item = new HashMap<>();

                // Result sets are taken by position: 0 holds the two titles, 1 the genre rows, 2
                // the PS rows and 3 the meeting summary; each row is a map of string fields.
                ArrayList<HashMap<String, String>> arrTitle = apiResult.getResult(0);
                ArrayList<HashMap<String, String>> arrGenre = apiResult.getResult(1);
                ArrayList<HashMap<String, String>> arrPs = apiResult.getResult(2);
                ArrayList<HashMap<String, String>> arrMetting = apiResult.getResult(3);

                // Shared by both lists; only the first three rows of each are visited
                LinearLayout llContainer = null;

                // The titles are set only inside this block, so an empty genre list leaves both
                // titles and all three genre rows untouched, with none of them hidden.
                if(arrGenre.size() > 0){
                    try {
                        tvTitle.setText(arrTitle.get(0).get("title1"));
                        tvTitle2.setText(arrTitle.get(0).get("title2"));

                        HashMap<String, String> content = null;
                        int percentage = 0;
                        // At most three rows are shown; any further rows in the list are ignored.
                        for(int i = 0; i < arrGenre.size() && i < 3; i++){
                            item.clear();
                            if(i == 0){
                                item.putAll(arrGenre.get(0));
                                tvMy01.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                // tp holds a percentage string: for "45%" the sign is stripped, 45
                                // goes to the bar and the label is rebuilt as "45%". A null or
                                // non-numeric tp throws, which the catch logs, leaving the later
                                // rows unfilled and skipping the hiding step below.
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy01.setProgress(percentage);
                                tvPercent01.setText(percentage+"%");
                                llContainer = llMy01;

                            }else if(i == 1){
                                item.putAll(arrGenre.get(1));
                                tvMy02.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy02.setProgress(percentage);
                                tvPercent02.setText(percentage+"%");
                                llContainer = llMy02;

                            }else if(i == 2){
                                item.putAll(arrGenre.get(2));
                                tvMy03.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy03.setProgress(percentage);
                                tvPercent03.setText(percentage+"%");
                                llContainer = llMy03;

                            }

                            // A new map is needed for each row because setTag keeps a reference;
                            // tagging item itself would leave every row pointing at the same map,
                            // which the next iteration clears.
                            content = new HashMap<>();
                            content.put("taste", "Genre");
                            content.put("title", item.get("taste"));
                            content.put("genreCode", item.get("genreCode"));

                            if(llContainer != null)
                                llContainer.setTag(content);

                        }

                        // Hides the rows beyond the list size: with one genre row i runs from 1 to
                        // 2 and hides rows 02 and 03; with two rows only 03 is hidden. Row 01 is
                        // never hidden here.
                        if(arrGenre.size() < 3) {
                            for(int i = arrGenre.size(); i < 3; i++){
                                if(i == 1){
                                    llMy02.setVisibility(View.GONE);
                                }
                                if(i == 2){
                                    llMy03.setVisibility(View.GONE);
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        Logger.e(e);
                    }
                }

                // Same steps as the genre group, feeding the second row group; an empty PS list
                // leaves those three rows as laid out.
                if(arrPs.size() > 0){
                    try {

                        HashMap<String, String> content = null;
                        int percentage = 0;
                        for(int i = 0; i < arrPs.size() && i < 3; i++){
                            item.clear();
                            if(i == 0){
                                item.putAll(arrPs.get(0));
                                tvMy012.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy012.setProgress(percentage);
                                tvPercent012.setText(percentage+"%");
                                llContainer = llMy012;

                            }else if(i == 1){
                                item.putAll(arrPs.get(1));
                                tvMy022.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy022.setProgress(percentage);
                                tvPercent022.setText(percentage+"%");
                                llContainer = llMy022;

                            }else if(i == 2){
                                item.putAll(arrPs.get(2));
                                tvMy032.setText(item.get("taste"));
                                String strPercentage = item.get("tp");
                                percentage = Integer.parseInt(strPercentage.replace("%", ""));
                                pbMy032.setProgress(percentage);
                                tvPercent032.setText(percentage+"%");
                                llContainer = llMy032;

                            }

                            content = new HashMap<>();
                            // The tag's taste is fixed to "PS", so the bottom sheet can tell these
                            // rows from the genre rows, which carry "Genre".
                            content.put("taste", "PS");
                            content.put("title", item.get("taste"));

                            if(llContainer != null)
                                llContainer.setTag(content);

                        }

                        // With one PS row rows 022 and 032 are hidden; with two only 032 is
                        // hidden.
                        if(arrPs.size() < 3) {
                            for(int i = arrPs.size(); i < 3; i++){
                                if(i == 1){
                                    llMy022.setVisibility(View.GONE);
                                }
                                if(i == 2){
                                    llMy032.setVisibility(View.GONE);
                                }
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        Logger.e(e);
                    }
                }

                // Only the first row of the meeting result set is used.
                if(arrMetting.size() > 0){
                    try {

                        // A null togetherDate becomes the text "null" through string concatenation
                        // instead of throwing.
                        String strTogetherDate = arrMetting.get(0).get("togetherDate") + "일";
                        String strTextMet = "와 만난지 " + strTogetherDate + " 동안";
                        // The day count with its suffix is passed to the builder as the substring
                        // to mark BOLD, so it must appear unchanged inside the full sentence.
                        CharSequence sps = MultipleSpannableBuilder.create(strTextMet)
                                .addSpan(strTogetherDate, Color.WHITE, "#f27243", null,
                                        new MultipleSpannableBuilder.SpanType[]{MultipleSpannableBuilder.SpanType.BOLD})
                                .apply();
                        tvTjMeet.setText(sps);

                        // The song count is built the same way as the day count so the builder can
                        // find it inside the sentence and mark it BOLD.
                        String strSingCnt = arrMetting.get(0).get("singingCnt") + "곡";
                        String strTextSong = "지금까지 부른 노래 " + strSingCnt;
                        CharSequence sps1 = MultipleSpannableBuilder.create(strTextSong)
                                .addSpan(strSingCnt, Color.WHITE, "#f2c641", null,
                                        new MultipleSpannableBuilder.SpanType[]{MultipleSpannableBuilder.SpanType.BOLD})
                                .apply();
                        tvTotalSong.setText(sps1);

                    }catch (Exception e)
                    {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult apiResult, final String code, String msg)
            {
                // A failure reported by the server only shows its message as a toast; nothing on
                // screen is reset.
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e)
            {
                Logger.e(e);
            }
        });
    }

    /**
     * Two independent nextInt(10) rolls each map even to 1 and odd to 2, giving four equally
     * likely images. For example, rolls 4 and 7 give charac 1 and charac1 2. With strGender fixed
     * to "f", the women branch then picks character_women_1_2.
     */
    private void showCharacter()
    {
        Random rand = new Random();
        int n = rand.nextInt(10);
        int charac = 1;
        if(n % 2 == 0)
            charac = 1;
        else
            charac = 2;

        int n1 = rand.nextInt(10);
        int charac1 = 1;
        if(n1 % 2 == 0)
            charac1 = 1;
        else
            charac1 = 2;

        String strGender = "f";
        // This default is always replaced by one of the branches below, since every path assigns
        // resId.
        int resId = R.drawable.character_man_1_1;
        if(strGender.equals("f")) {
            if (charac == 1) {
                if(charac1 == 1)
                    resId = R.drawable.character_women_1_1;
                else
                    resId = R.drawable.character_women_1_2;
            } else {
                if(charac1 == 1)
                    resId = R.drawable.character_women_2_1;
                else
                    resId = R.drawable.character_women_2_2;
            }
        }else{
            if (charac == 1) {
                if(charac1 == 1)
                    resId = R.drawable.character_man_1_1;
                else
                    resId = R.drawable.character_man_1_2;
            } else {
                if(charac1 == 1)
                    resId = R.drawable.character_man_2_1;
                else
                    resId = R.drawable.character_man_2_2;
            }
        }

        ivCharacter.setBackgroundResource(resId);
    }

}
