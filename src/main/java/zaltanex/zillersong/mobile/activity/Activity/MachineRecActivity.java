/*
 * Information screen about recordings. It shows a notice with one phrase styled, a section that
 * expands and collapses when llFold is tapped, and a guide dialog with the storage path colored.
 * initViews binds the views and builds the notice text. initEventListener wires the fold toggle
 * and builds the guide text once, and every tap on llGuide reuses it.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

@ActivityConfig(R.layout.activity_machine_rec)
public class MachineRecActivity extends BaseActivity {

    //view
    private LinearLayout llBack;
    private LinearLayout llGuide;
    private TextView tvNotice;
    private LinearLayout llFold;
    private ImageView ivFold;
    private LinearLayout llFoldArea;
    private TextView tvMsg;
    private EditText etPhone;
    private TextView tvAuth;
    private RecyclerView rv;

    /**
     * Uses the same launcher pattern as LoginActivity: FLAG_ACTIVITY_NEW_TASK is added only when
     * starting from a non-Activity context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MachineRecActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        llGuide = findViewById(R.id.llGuide);
        tvNotice = findViewById(R.id.tvNotice);
        llFold = findViewById(R.id.llFold);
        ivFold = findViewById(R.id.ivFold);
        llFoldArea = findViewById(R.id.llFoldArea);
        tvMsg = findViewById(R.id.tvMsg);
        etPhone = findViewById(R.id.etPhone);
        tvAuth = findViewById(R.id.tvAuth);
        rv = findViewById(R.id.rv);


        // The phrase about 15-day temporary storage inside the notice is passed to addSpan with
        // white, the accent color #f23568 and the BOLD span type, then apply produces the text set
        // on tvNotice.
        tvNotice.setText(MultipleSpannableBuilder.create("TJ 노래방 반주기 녹음곡은 15일 동안 임시 보관되며\n저장하지 않은 녹음곡은 15일 이후 영구 삭제됩니다.")
                .addSpan("15일 동안 임시 보관", Color.WHITE, "#f23568", null,
                        new MultipleSpannableBuilder.SpanType[]{MultipleSpannableBuilder.SpanType.BOLD})
                .apply());

    }

    @Override
    protected void onReceiveIntent(Intent intent) {

    }

    @Override
    protected void initEventListener() {

        // Only GONE counts as collapsed. Any other state, including INVISIBLE, collapses on tap.
        // The icon shows expand_less while the section is open and expand_more while it is closed.
        llFold.setOnClickListener(view -> {
            if (llFoldArea.getVisibility() == View.GONE) {
                llFoldArea.setVisibility(View.VISIBLE);
                ivFold.setBackgroundResource(R.drawable.navigation_ic_expand_less);
            } else {
                llFoldArea.setVisibility(View.GONE);
                ivFold.setBackgroundResource(R.drawable.navigation_ic_expand_more);
            }
        });

        String msg = "저장한 녹음파일은\n" +
                "내 파일 앱 > 내장메모리 >\n" +
                "Music / Movie > TJ REC에서\n" +
                "확인 가능합니다.";
        // word must match msg exactly, including the embedded newline. If it did not, indexOf
        // would return -1 and setSpan would get a negative start and throw
        // IndexOutOfBoundsException.
        String word = "내 파일 앱 > 내장메모리 >\nMusic / Movie > TJ REC";
        int start = msg.indexOf(word);
        // end is start plus the length of word, so the color covers exactly the path and none of
        // the text after it.
        int end = start + word.length();

        SpannableString spannableString = new SpannableString(msg);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f23568")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span is built once, outside the listener, so each tap passes the same
        // SpannableString to the dialog. The dialog's only button dismisses it.
        llGuide.setOnClickListener(view -> {
            CustomDialog.showDialogOneTextOneBtn(this, spannableString, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomDialog.mDialog.dismiss();
                }
            });
        });
    }
}
