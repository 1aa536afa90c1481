/*
 * Shows the service terms and the privacy policy in two WebViews, and gates a sign-up step behind
 * three checkbox rows. Each row click flips its boolean flag, swaps the check icon and calls
 * setUI. setUI enables tvAgree from the two agree flags only. bCheckOver14 is checked only when
 * tvAgree is tapped: if it is false, a one-button dialog appears; otherwise WebViewActivity opens
 * and this screen finishes.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;

@ActivityConfig(R.layout.activity_term_of_service)
public class TermOfServiceActivity extends BaseActivity {


    private String TAG = "TermOfServiceActivity";

    private LinearLayout llAgree, llAgree2,llOver14,llBack;

    private ImageView ivAgree, ivAgree2,ivOver14;
    private TextView tvAgree;

    /**
     * All three flags start false, so every row begins unchecked and setUI first leaves tvAgree
     * disabled.
     */
    private boolean bCheckAgree = false,bCheckAgree2 = false,bCheckOver14 = false;
    private WebView wvService,wvPersonal;
    @Override
    protected void initMembers() {

    }

    @Override
    protected void onReceiveIntent(Intent intent) {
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
    protected void initViews() {
        llAgree = findViewById(R.id.llAgree);
        ivAgree = findViewById(R.id.ivAgree);

        llAgree2 = findViewById(R.id.llAgree2);
        ivAgree2 = findViewById(R.id.ivAgree2);

        llOver14 = findViewById(R.id.llOver14);
        ivOver14 = findViewById(R.id.ivOver14);

        tvAgree = findViewById(R.id.tvAgree);

        llBack = findViewById(R.id.llBack);

        wvService = findViewById(R.id.wvService);
        wvPersonal = findViewById(R.id.wvPersonal);
        wvService.loadUrl("https://www.karaoke-service.example/common/html/terms.html");
        wvPersonal.loadUrl("https://www.karaoke-service.example/common/html/privacy.html");
        wvService.getSettings().setTextZoom(85);
        wvPersonal.getSettings().setTextZoom(85);
        // This first call sets tvAgree to its grey, disabled state before any row is tapped, so
        // tvAgree must already be looked up above.
        setUI();
    }

    @Override
    protected void initEventListener() {
        llAgree.setOnClickListener(v -> {

            // The icon is chosen from the flag's value before the flip, so a checked row switches
            // to the default icon, and an unchecked one to the selected icon.
            if(bCheckAgree){
                ivAgree.setBackgroundResource(R.drawable.checkbox_default);
            }else{
                ivAgree.setBackgroundResource(R.drawable.checkbox_selected);
            }
            bCheckAgree = !bCheckAgree;

            setUI();
        });
        llAgree2.setOnClickListener(v -> {

            if(bCheckAgree2){
                ivAgree2.setBackgroundResource(R.drawable.checkbox_default);
            }else{
                ivAgree2.setBackgroundResource(R.drawable.checkbox_selected);
            }
            bCheckAgree2 = !bCheckAgree2;

            setUI();
        });

        llOver14.setOnClickListener(v -> {

            // Unlike the two agree rows, the unchecked state here uses the
            // checkbox_selected_disabled drawable, not checkbox_default.
            if(bCheckOver14){
                ivOver14.setBackgroundResource(R.drawable.checkbox_selected_disabled);
            }else{
                ivOver14.setBackgroundResource(R.drawable.checkbox_selected);
            }
            bCheckOver14 = !bCheckOver14;

            setUI();
        });

        wvService.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops ancestor views from intercepting this gesture, so the WebView can scroll
                // its own page. Returning false leaves the event to the WebView's normal handling.
                wvService.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        wvPersonal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                wvPersonal.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        llBack.setOnClickListener(v -> {
            finish();
        });

        tvAgree.setOnClickListener(v -> {
            // tvAgree is clickable only once both agree flags are set, so bCheckOver14 is tested
            // separately here. When it is false, a single-button dialog is shown and the flow
            // stops.
            if(bCheckOver14 == false){
                CustomDialog.showDialogOneTextOneBtn(this, "만 14세 미만 회원가입은\n고객센터로 문의해주세요.\n*고객센터 : 0000-0000", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
                return;
            }
            WebViewActivity.startActivity(this,"https://www.karaoke-service.example/common/kmc_mobile/kmc_step01.jsp","gubun=join&os=ANDROID","", true);
            // Finishing after the launch takes this screen off the back stack, so going back from
            // the sign-up page does not return here.
            finish();
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The agree button is enabled only when both required terms are checked
    private void setUI() {
        // Counts the set agree flags, and only a count of 2 enables the button. For example, one
        // checked row gives 1, which keeps it grey and disabled.
        int iCheck = 0;
        if(bCheckAgree){
            iCheck+=1;
        }
        if(bCheckAgree2){
            iCheck+=1;
        }
        if(iCheck == 2){
            tvAgree.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvAgree.setEnabled(true);
        }else{
            tvAgree.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvAgree.setEnabled(false);

        }
    }
}
