/*
 * Collects an inquiry made of an email, a title and a message, and submits it through
 * ApiClient.sendQna. The initMembers, initViews and initEventListener overrides create the client,
 * bind the views with the email prefilled from App.userInfo, and attach the listeners. Every text
 * change in the three fields reruns setUI, which enables the save button only when all three
 * fields are non-empty, and the click handler checks this again before calling sendQna. A reply
 * other than the "email_empty" code opens a one-button dialog whose button closes both the dialog
 * and the activity.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Comp.CustomDialog;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_qna)
public class QnaActivity extends BaseActivity {

    private String TAG = QnaActivity.class.getSimpleName();

    private LinearLayout llBack;
    private EditText etEmail, etTitle, etMsg;
    private TextView tvSave;
    private ImageView ivEmailX, ivTitleX;

    private ApiClient apiClient;

    @Override
    protected void onReceiveIntent(Intent data) {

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
    protected void initMembers() {
        // sendQna rebuilds the client with the activity as context if this field is still null
        // when a send starts.
        apiClient = new ApiClient(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        etEmail = findViewById(R.id.etEmail);
        ivEmailX = findViewById(R.id.ivEmailX);
        etTitle = findViewById(R.id.etTitle);
        ivTitleX = findViewById(R.id.ivTitleX);
        etMsg = findViewById(R.id.etMsg);
        tvSave = findViewById(R.id.tvSave);

        // TextUtils.isEmpty covers both null and "", so the field is filled only when a stored
        // address exists and is otherwise left as laid out.
        if(!TextUtils.isEmpty(App.userInfo.getEmailAddr()))
            etEmail.setText(App.userInfo.getEmailAddr());
    }

    @Override
    protected void initEventListener() {
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged also fires for programmatic setText, so the clear buttons below
                // update the save button too.
                setUI();
            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setUI();
            }
        });
        etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setUI();
            }
        });

        // Repeats setUI's emptiness test at click time; length counts whitespace, so a title of
        // only spaces passes both checks.
        tvSave.setOnClickListener(v -> {
            if(etEmail.getText().length() == 0 || etTitle.getText().length() == 0 || etMsg.getText().length() == 0)
                return;
            sendQna();
        });

        llBack.setOnClickListener(v -> {
            finish();
        });

        // Clearing the text fires the email watcher, which greys out and disables the save button.
        ivEmailX.setOnClickListener(v -> {
            etEmail.setText("");
        });

        ivTitleX.setOnClickListener(v -> {
            etTitle.setText("");
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Counts the non-empty fields and enables saving only at 3, e.g. email and title filled but
     * message empty gives check 2, so the button is grey and disabled.
     */
    private void setUI(){
        int check = 0;
        if(etEmail.length() > 0)
            check++;
        if(etTitle.length() > 0)
            check++;
        if(etMsg.length() > 0)
            check++;

        if(check == 3){
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvSave.setEnabled(true);
        } else {
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvSave.setEnabled(false);
        }
    }

    //문의 접수
    private void sendQna() {
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to a new client built with the activity if initMembers has not set one.
        if (apiClient == null) {
            apiClient = new ApiClient(QnaActivity.this);
        }
        // Only the email is trimmed; the title and message are sent exactly as typed, including
        // surrounding spaces.
        apiClient.sendQna(etEmail.getText().toString().trim(), etTitle.getText().toString(), etMsg.getText().toString(), new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }
            @Override
            public void onSuccess(ApiResult result) {
                // The server code "email_empty" is shown as a toast and keeps the form open; any
                // other return code is treated as an accepted inquiry.
                if(result.getReturnCode().equals("email_empty")){
                    App.showToast(result.getReturnMsg());
                } else {
                    // The button dismisses the shared CustomDialog.mDialog first and then finishes
                    // this activity.
                    CustomDialog.showDialogOneTextOneBtn(QnaActivity.this, "문의가 등록되었습니다.\n잠시만 기다려주세요.", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialog.mDialog.dismiss();
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onFailure(ApiResult result, String errorCode, String errorMsg) {
                // Failure only shows the server's message, so the form keeps its text and can be
                // resent.
                App.showToast(errorMsg);
            }

            @Override
            public void onError(Exception e) {
                // An exception is only logged; the user sees no message and the form stays as it
                // was.
                Logger.e(e);
            }

        });
    }

    /**
     * One-button dialog whose button only dismisses it and leaves the activity open.
     */
    private void showMsg(String msg) {
        CustomDialog.showDialogOneTextOneBtn(QnaActivity.this, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.mDialog.dismiss();
            }
        });
    }
}
