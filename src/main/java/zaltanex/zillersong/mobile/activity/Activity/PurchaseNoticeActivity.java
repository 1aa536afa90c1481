/*
 * Shows the subscription purchase notice by taking the text already set on the notice view in the
 * layout and setting it again as a styled string. Each of five key phrases is found with indexOf
 * and given bold plus a medium-font span, and the whole text gets a hanging indent. The on-screen
 * back control and the system back button both finish the activity.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.R;

@ActivityConfig(R.layout.activity_purchase_notice)
public class PurchaseNoticeActivity extends BaseActivity {

    private String TAG = PurchaseNoticeActivity.class.getSimpleName();
    private LinearLayout llBack;

    private TextView tvNotice;


    public static void startActivity(Context context) {
        Intent i = new Intent(context, PurchaseNoticeActivity.class);
        if (!(context instanceof Activity)) {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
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
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        tvNotice = findViewById(R.id.tvNotice);


        // The styling works on whatever text the layout supplies, so each phrase searched for
        // below must appear there exactly; indexOf returns -1 for a missing phrase, and setSpan
        // then throws.
        String text = tvNotice.getText().toString();

        SpannableString spannableString = new SpannableString(text);

        int start = text.indexOf("Google Play Store의 구독 및 결제 내역");
        // end is exclusive: a phrase found at index 10 with length 5 is styled from 10 up to 15.
        // Only the first occurrence of each phrase is styled.
        int end = start + "Google Play Store의 구독 및 결제 내역".length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mediumFontSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf("모바일 노래방 고객센터(1600-0000)");
        end = start + "모바일 노래방 고객센터(1600-0000)".length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mediumFontSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf("Google을 통해서만");
        end = start + "Google을 통해서만".length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mediumFontSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf("Google에서 직접 해지");
        end = start + "Google에서 직접 해지".length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mediumFontSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        start = text.indexOf("반드시");
        end = start + "반드시".length();
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(mediumFontSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        spannableString.setSpan(new LeadingMarginSpan.Standard(20, 50), 0, text.length(), 0);



        tvNotice.setText(spannableString);
    }

    /**
     * Returns Object so the result can go straight into setSpan; on API 28 and later the span is
     * built from the bundled font resource.
     */
    private Object mediumFontSpan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new TypefaceSpan(getResources().getFont(R.font.notosans_medium));
        }
        return new TypefaceSpan(String.valueOf(R.font.notosans_medium));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initEventListener() {
        llBack.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        // Routes back through the close control's listener so both paths finish the same way.
        llBack.performClick();
    }

    @Override
    protected void initMembers() {
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
    }
}
