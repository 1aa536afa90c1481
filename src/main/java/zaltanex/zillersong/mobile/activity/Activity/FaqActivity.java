/*
 * Shows fifteen question-and-answer rows as an accordion in which opening one answer closes the
 * one opened before. initViews binds five views for each item: the header row, arrow icon,
 * divider, answer container and answer text. It also fills each answer text with selected phrases
 * styled bold and white. initEventListener routes every header click to onClick, which toggles the
 * clicked item. The shared field nPrevIdx holds the view id of the open item, or 0 when none is
 * open, and onClick uses it to close the previous item through foldFaq.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

/**
 * The layout given here must contain every clFaq, ivFaq, vFaq, llFaqa and tvFaqa id from 1 to 15,
 * because initViews looks each one up and then uses it with no null check.
 */
@ActivityConfig(R.layout.activity_faq)
public class FaqActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "FaqActivity";

    /**
     * Entry point for opening the screen from any Context; the intent carries no extras, which
     * matches onReceiveIntent reading none.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, FaqActivity.class);
        // A Context that is not an Activity, such as an application or service context, has no
        // task of its own to add the screen to, so Android requires FLAG_ACTIVITY_NEW_TASK there;
        // from an Activity the screen joins the caller's back stack.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * No intent data is read; the screen shows the same content however it is launched.
     */
    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    /**
     * This and the following lifecycle overrides only call through to the superclass and add no
     * behaviour of their own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Nothing to set up here: the only mutable state, nPrevIdx, is initialised at its declaration.
     */
    @Override
    protected void initMembers() {

    }

    /**
     * Header rows, one per question and matched by number to the other view groups below; each is
     * a click target, and its background shows whether its answer is open (rounded drawable) or
     * folded (plain black).
     */
    private ConstraintLayout clFaq1, clFaq2, clFaq3, clFaq4, clFaq5, clFaq6, clFaq7, clFaq8, clFaq9;
    private ConstraintLayout clFaq10, clFaq11, clFaq12, clFaq13, clFaq14, clFaq15;

    /**
     * Arrow icons: expand_less while the matching answer is open, expand_more when it is folded.
     */
    private ImageView ivFaq1, ivFaq2, ivFaq3, ivFaq4, ivFaq5, ivFaq6, ivFaq7, ivFaq8, ivFaq9;
    private ImageView ivFaq10, ivFaq11, ivFaq12, ivFaq13, ivFaq14, ivFaq15;

    /**
     * Answer text views, filled once in initViews with styled text and not changed afterwards.
     */
    private TextView tvFaqa1, tvFaqa2, tvFaqa3, tvFaqa4, tvFaqa5, tvFaqa6, tvFaqa7, tvFaqa8, tvFaqa9;
    private TextView tvFaqa10, tvFaqa11, tvFaqa12, tvFaqa13, tvFaqa14, tvFaqa15;

    /**
     * Containers around each answer. Their visibility, VISIBLE or GONE, is the state onClick reads
     * to decide whether an item is open, so nothing else should change it.
     */
    private LinearLayout llFaqa1, llFaqa2, llFaqa3, llFaqa4, llFaqa5, llFaqa6, llFaqa7, llFaqa8, llFaqa9;
    private LinearLayout llFaqa10, llFaqa11, llFaqa12, llFaqa13, llFaqa14, llFaqa15;

    /**
     * Divider views under each header, hidden while that item is open and shown again when it
     * folds.
     */
    private View vFaq1, vFaq2, vFaq3, vFaq4, vFaq5, vFaq6, vFaq7, vFaq8, vFaq9;
    private View vFaq10, vFaq11, vFaq12, vFaq13, vFaq14, vFaq15;

    /**
     * Binds all 75 views by id and then builds the fifteen answer texts. Every later method
     * dereferences these fields, so this must have run before any click is handled.
     */
    @Override
    protected void initViews() {
        clFaq1 = findViewById(R.id.clFaq1);
        clFaq2 = findViewById(R.id.clFaq2);
        clFaq3 = findViewById(R.id.clFaq3);
        clFaq4 = findViewById(R.id.clFaq4);
        clFaq5 = findViewById(R.id.clFaq5);
        clFaq6 = findViewById(R.id.clFaq6);
        clFaq7 = findViewById(R.id.clFaq7);
        clFaq8 = findViewById(R.id.clFaq8);
        clFaq9 = findViewById(R.id.clFaq9);
        clFaq10 = findViewById(R.id.clFaq10);
        clFaq11 = findViewById(R.id.clFaq11);
        clFaq12 = findViewById(R.id.clFaq12);
        clFaq13 = findViewById(R.id.clFaq13);
        clFaq14 = findViewById(R.id.clFaq14);
        clFaq15 = findViewById(R.id.clFaq15);

        ivFaq1 = findViewById(R.id.ivFaq1);
        ivFaq2 = findViewById(R.id.ivFaq2);
        ivFaq3 = findViewById(R.id.ivFaq3);
        ivFaq4 = findViewById(R.id.ivFaq4);
        ivFaq5 = findViewById(R.id.ivFaq5);
        ivFaq6 = findViewById(R.id.ivFaq6);
        ivFaq7 = findViewById(R.id.ivFaq7);
        ivFaq8 = findViewById(R.id.ivFaq8);
        ivFaq9 = findViewById(R.id.ivFaq9);
        ivFaq10 = findViewById(R.id.ivFaq10);
        ivFaq11 = findViewById(R.id.ivFaq11);
        ivFaq12 = findViewById(R.id.ivFaq12);
        ivFaq13 = findViewById(R.id.ivFaq13);
        ivFaq14 = findViewById(R.id.ivFaq14);
        ivFaq15 = findViewById(R.id.ivFaq15);

        vFaq1 = findViewById(R.id.vFaq1);
        vFaq2 = findViewById(R.id.vFaq2);
        vFaq3 = findViewById(R.id.vFaq3);
        vFaq4 = findViewById(R.id.vFaq4);
        vFaq5 = findViewById(R.id.vFaq5);
        vFaq6 = findViewById(R.id.vFaq6);
        vFaq7 = findViewById(R.id.vFaq7);
        vFaq8 = findViewById(R.id.vFaq8);
        vFaq9 = findViewById(R.id.vFaq9);
        vFaq10 = findViewById(R.id.vFaq10);
        vFaq11 = findViewById(R.id.vFaq11);
        vFaq12 = findViewById(R.id.vFaq12);
        vFaq13 = findViewById(R.id.vFaq13);
        vFaq14 = findViewById(R.id.vFaq14);
        vFaq15 = findViewById(R.id.vFaq15);

        llFaqa1 = findViewById(R.id.llFaqa1);
        llFaqa2 = findViewById(R.id.llFaqa2);
        llFaqa3 = findViewById(R.id.llFaqa3);
        llFaqa4 = findViewById(R.id.llFaqa4);
        llFaqa5 = findViewById(R.id.llFaqa5);
        llFaqa6 = findViewById(R.id.llFaqa6);
        llFaqa7 = findViewById(R.id.llFaqa7);
        llFaqa8 = findViewById(R.id.llFaqa8);
        llFaqa9 = findViewById(R.id.llFaqa9);
        llFaqa10 = findViewById(R.id.llFaqa10);
        llFaqa11 = findViewById(R.id.llFaqa11);
        llFaqa12 = findViewById(R.id.llFaqa12);
        llFaqa13 = findViewById(R.id.llFaqa13);
        llFaqa14 = findViewById(R.id.llFaqa14);
        llFaqa15 = findViewById(R.id.llFaqa15);

        tvFaqa1 = findViewById(R.id.tvFaqa1);
        tvFaqa2 = findViewById(R.id.tvFaqa2);
        tvFaqa3 = findViewById(R.id.tvFaqa3);
        tvFaqa4 = findViewById(R.id.tvFaqa4);
        tvFaqa5 = findViewById(R.id.tvFaqa5);
        tvFaqa6 = findViewById(R.id.tvFaqa6);
        tvFaqa7 = findViewById(R.id.tvFaqa7);
        tvFaqa8 = findViewById(R.id.tvFaqa8);
        tvFaqa9 = findViewById(R.id.tvFaqa9);
        tvFaqa10 = findViewById(R.id.tvFaqa10);
        tvFaqa11 = findViewById(R.id.tvFaqa11);
        tvFaqa12 = findViewById(R.id.tvFaqa12);
        tvFaqa13 = findViewById(R.id.tvFaqa13);
        tvFaqa14 = findViewById(R.id.tvFaqa14);
        tvFaqa15 = findViewById(R.id.tvFaqa15);

        // Each answer's text comes from the string resources faqa1 to faqa15; strFaqa is reused
        // for each in turn and only passed to the builder.
        String strFaqa = getResources().getString(R.string.faqa1);

        // Each addSpan passes a literal phrase with Color.WHITE, the matching hex string, null and
        // SpanType.BOLD, and apply() yields the text handed to setText. The phrases are given as
        // text rather than offsets, so they are written against the current wording of faqa1; edit
        // the resource and the phrase together.
        tvFaqa1.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("스마트폰과 태블릿", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa2);

        // Same pattern as answer 1 with a single phrase taken from faqa2.
        tvFaqa2.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("반주기 업데이트 다음날부터", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa3);

        // Several spans can be chained on one builder; answer 3 marks four separate phrases of
        // faqa3.
        tvFaqa3.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("검색", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("검색창을 터치", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("키패드 내 우측(또는 우측 하단)의 돋보기", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("또는엔터(↵)", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa4);

        // Answer 4 marks two phrases; the first includes a '>' path separator, passed as part of
        // one phrase.
        tvFaqa4.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("앱 접속 > 검색 또는 더보기 리스트", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("온라인(앱 서비스)으로는 곡 서비스가 불가", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa5);

        tvFaqa5.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("유선 이어폰 마이크를 연결하여 녹음/녹화", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa6);

        // Same phrase as answer 5; if faqa6 is reworded on its own, this argument has to follow
        // it.
        tvFaqa6.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("유선 이어폰 마이크를 연결하여 녹음/녹화", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa7);

        // Three phrases for answer 7, including a folder path written with '/' and '>' inside a
        // single phrase.
        tvFaqa7.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("내 파일", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("내장 저장공간", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("Music/Movie> TJ 폴더", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa8);

        // A whole menu path, spaces and '>' separators included, is passed as one phrase.
        tvFaqa8.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("Play 스토어 앱> 우측 상단 프로필 > 결제 및 정기 결제 > 결제 수단", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa9);

        tvFaqa9.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("위의 방법으로 설정 후에도 이용권이 없다고 표시된다면", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("아이디가 달라서", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa10);

        // Same style of menu path as answer 8, ending in a different last step.
        tvFaqa10.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("Play 스토어 앱> 우측 상단 프로필 > 결제 및 정기 결제 > 정기 결제", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa11);

        // Answer 11 chains the most spans, five phrases from faqa11.
        tvFaqa11.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("프로필 사진", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("결제 및 정기 결제 > 예산 및 내역", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("문제 신고", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("옵션을 선택", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .addSpan("환불을 원한다는 메모", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa12);

        tvFaqa12.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("더보기> 내 계정 > 기본 정보 수정", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa13);

        // The path phrase includes the '(≡)' symbol and must keep it to stay aligned with faqa13.
        tvFaqa13.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("더보기(≡)> 이용권 구매> 쿠폰 등록", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa14);

        tvFaqa14.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("각각 다른 상품으로 취급", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());

        strFaqa = getResources().getString(R.string.faqa15);

        // Last answer text; after this every answer view holds its final styled content.
        tvFaqa15.setText(MultipleSpannableBuilder.create(strFaqa)
                .addSpan("판매하거나 제공하지 않습니다.", Color.WHITE, "#ffffff", null, MultipleSpannableBuilder.SpanType.BOLD)
                .apply());
    }

    /**
     * Registers this activity as the click listener of all fifteen header rows. It needs initViews
     * to have assigned the clFaq fields first; otherwise setOnClickListener is called on null.
     */
    @Override
    protected void initEventListener() {
        clFaq1.setOnClickListener(this);
        clFaq2.setOnClickListener(this);
        clFaq3.setOnClickListener(this);
        clFaq4.setOnClickListener(this);
        clFaq5.setOnClickListener(this);
        clFaq6.setOnClickListener(this);
        clFaq7.setOnClickListener(this);
        clFaq8.setOnClickListener(this);
        clFaq9.setOnClickListener(this);
        clFaq10.setOnClickListener(this);
        clFaq11.setOnClickListener(this);
        clFaq12.setOnClickListener(this);
        clFaq13.setOnClickListener(this);
        clFaq14.setOnClickListener(this);
        clFaq15.setOnClickListener(this);
    }

    /**
     * View id of the header whose answer is open, or 0 when none is. It is a resource id, not a
     * position: foldFaq switches on the R.id.clFaq constants, and 0 matches none of them, so
     * folding with nothing open does nothing.
     */
    private int nPrevIdx = 0;
    // Collapses the item that is currently expanded (tracked by nPrevIdx)
    private void foldFaq(int nIndex)
    {
        // The switch reads the field nPrevIdx, so a caller must fold before overwriting nPrevIdx;
        // onClick keeps that order.
        switch (nPrevIdx)
        {
            // Folding undoes what onClick did on opening: black background instead of the rounded
            // drawable, divider shown, icon back to expand_more, answer hidden. Cases clFaq2 to
            // clFaq15 repeat this for their own index.
            case R.id.clFaq1:
                // setBackgroundColor installs a plain colour drawable in place of the rounded
                // background set on open, so the folded row loses the rounded shape as well as the
                // colour. parseColor turns the hex string into opaque black on every fold.
                clFaq1.setBackgroundColor(Color.parseColor("#000000"));
                vFaq1.setVisibility(View.VISIBLE);
                ivFaq1.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa1.setVisibility(View.GONE);
                break;

            case R.id.clFaq2:
                clFaq2.setBackgroundColor(Color.parseColor("#000000"));
                vFaq2.setVisibility(View.VISIBLE);
                ivFaq2.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa2.setVisibility(View.GONE);
                break;

            case R.id.clFaq3:
                clFaq3.setBackgroundColor(Color.parseColor("#000000"));
                vFaq3.setVisibility(View.VISIBLE);
                ivFaq3.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa3.setVisibility(View.GONE);
                break;

            case R.id.clFaq4:
                clFaq4.setBackgroundColor(Color.parseColor("#000000"));
                vFaq4.setVisibility(View.VISIBLE);
                ivFaq4.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa4.setVisibility(View.GONE);
                break;

            case R.id.clFaq5:
                clFaq5.setBackgroundColor(Color.parseColor("#000000"));
                vFaq5.setVisibility(View.VISIBLE);
                ivFaq5.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa5.setVisibility(View.GONE);
                break;

            case R.id.clFaq6:
                clFaq6.setBackgroundColor(Color.parseColor("#000000"));
                vFaq6.setVisibility(View.VISIBLE);
                ivFaq6.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa6.setVisibility(View.GONE);
                break;

            case R.id.clFaq7:
                clFaq7.setBackgroundColor(Color.parseColor("#000000"));
                vFaq7.setVisibility(View.VISIBLE);
                ivFaq7.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa7.setVisibility(View.GONE);
                break;

            case R.id.clFaq8:
                clFaq8.setBackgroundColor(Color.parseColor("#000000"));
                vFaq8.setVisibility(View.VISIBLE);
                ivFaq8.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa8.setVisibility(View.GONE);
                break;

            case R.id.clFaq9:
                clFaq9.setBackgroundColor(Color.parseColor("#000000"));
                vFaq9.setVisibility(View.VISIBLE);
                ivFaq9.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa9.setVisibility(View.GONE);
                break;

            case R.id.clFaq10:
                clFaq10.setBackgroundColor(Color.parseColor("#000000"));
                vFaq10.setVisibility(View.VISIBLE);
                ivFaq10.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa10.setVisibility(View.GONE);
                break;

            case R.id.clFaq11:
                clFaq11.setBackgroundColor(Color.parseColor("#000000"));
                vFaq11.setVisibility(View.VISIBLE);
                ivFaq11.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa11.setVisibility(View.GONE);
                break;

            case R.id.clFaq12:
                clFaq12.setBackgroundColor(Color.parseColor("#000000"));
                vFaq12.setVisibility(View.VISIBLE);
                ivFaq12.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa12.setVisibility(View.GONE);
                break;

            case R.id.clFaq13:
                clFaq13.setBackgroundColor(Color.parseColor("#000000"));
                vFaq13.setVisibility(View.VISIBLE);
                ivFaq13.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa13.setVisibility(View.GONE);
                break;

            case R.id.clFaq14:
                clFaq14.setBackgroundColor(Color.parseColor("#000000"));
                vFaq14.setVisibility(View.VISIBLE);
                ivFaq14.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa14.setVisibility(View.GONE);
                break;

            // Last item; a value outside clFaq1 to clFaq15 leaves the switch without changing any
            // view.
            case R.id.clFaq15:
                clFaq15.setBackgroundColor(Color.parseColor("#000000"));
                vFaq15.setVisibility(View.VISIBLE);
                ivFaq15.setImageResource(R.drawable.navigation_ic_expand_more_medium_20_px);
                llFaqa15.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Dispatches on the clicked header's id. Each case toggles its own item and does the same
     * bookkeeping on nPrevIdx.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.clFaq1:
                // An item counts as closed when its answer container is GONE, so the visibility
                // set in the layout decides each item's first state.
                if (llFaqa1.getVisibility() == View.GONE) {
                    // Opening: rounded highlight background, divider hidden, icon flipped to
                    // expand_less, answer shown.
                    clFaq1.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq1.setVisibility(View.GONE);
                    ivFaq1.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa1.setVisibility(View.VISIBLE);
                    // Fold the previous item before recording the new one, because foldFaq reads
                    // nPrevIdx; swapping the two statements would fold the item just opened.
                    // Example: with item 3 open (nPrevIdx = R.id.clFaq3), tapping item 1 opens 1,
                    // folds 3, then sets nPrevIdx to R.id.clFaq1. With nothing open, nPrevIdx is 0
                    // and foldFaq matches no case.
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    // Closing: foldFaq folds whichever item nPrevIdx records, which is this item
                    // while only one answer is open. Resetting to 0 marks that nothing is open, so
                    // the next open has nothing to fold.
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq2:
                // Cases clFaq2 to clFaq15 repeat the clFaq1 logic with their own views; any change
                // to the toggle has to be made in every case and mirrored in foldFaq.
                if (llFaqa2.getVisibility() == View.GONE) {
                    clFaq2.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq2.setVisibility(View.GONE);
                    ivFaq2.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa2.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq3:
                if (llFaqa3.getVisibility() == View.GONE) {
                    clFaq3.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq3.setVisibility(View.GONE);
                    ivFaq3.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa3.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq4:
                if (llFaqa4.getVisibility() == View.GONE) {
                    clFaq4.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq4.setVisibility(View.GONE);
                    ivFaq4.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa4.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq5:
                if (llFaqa5.getVisibility() == View.GONE) {
                    clFaq5.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq5.setVisibility(View.GONE);
                    ivFaq5.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa5.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq6:
                if (llFaqa6.getVisibility() == View.GONE) {
                    clFaq6.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq6.setVisibility(View.GONE);
                    ivFaq6.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa6.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq7:
                if (llFaqa7.getVisibility() == View.GONE) {
                    clFaq7.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq7.setVisibility(View.GONE);
                    ivFaq7.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa7.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq8:
                if (llFaqa8.getVisibility() == View.GONE) {
                    clFaq8.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq8.setVisibility(View.GONE);
                    ivFaq8.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa8.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq9:
                if (llFaqa9.getVisibility() == View.GONE) {
                    clFaq9.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq9.setVisibility(View.GONE);
                    ivFaq9.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa9.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq10:
                if (llFaqa10.getVisibility() == View.GONE) {
                    clFaq10.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq10.setVisibility(View.GONE);
                    ivFaq10.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa10.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq11:
                if (llFaqa11.getVisibility() == View.GONE) {
                    clFaq11.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq11.setVisibility(View.GONE);
                    ivFaq11.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa11.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq12:
                if (llFaqa12.getVisibility() == View.GONE) {
                    clFaq12.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq12.setVisibility(View.GONE);
                    ivFaq12.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa12.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq13:
                if (llFaqa13.getVisibility() == View.GONE) {
                    clFaq13.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq13.setVisibility(View.GONE);
                    ivFaq13.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa13.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            case R.id.clFaq14:
                if (llFaqa14.getVisibility() == View.GONE) {
                    clFaq14.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq14.setVisibility(View.GONE);
                    ivFaq14.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa14.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;

            // Last case; a click on a view whose id is not one of the fifteen headers falls
            // through the switch and changes nothing.
            case R.id.clFaq15:
                if (llFaqa15.getVisibility() == View.GONE) {
                    clFaq15.setBackgroundResource(R.drawable.rect_radius_8_solid_f23568);
                    vFaq15.setVisibility(View.GONE);
                    ivFaq15.setImageResource(R.drawable.navigation_ic_expand_less_medium_20_px);
                    llFaqa15.setVisibility(View.VISIBLE);
                    if (nPrevIdx != v.getId())
                        foldFaq(nPrevIdx);
                    nPrevIdx = v.getId();
                }
                else {
                    foldFaq(nPrevIdx);
                    nPrevIdx = 0;
                }
                break;
        }
    }
}
