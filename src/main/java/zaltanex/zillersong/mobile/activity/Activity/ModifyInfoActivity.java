/*
 * Lets the signed-in user edit their nickname, email and phone number, and start leaving the
 * service. initViews fills the fields from App.userInfo, and the text watchers check input as it
 * is typed: the email locally, the nickname locally and then through a server duplicate check. The
 * visibility of the two check icons is the shared validation state that setUI reads to enable
 * Save, and Save sends the current values through ApiClient.modifyInfo. Leaving opens
 * ByeReasonActivity, but the withdrawal call runs only when a local "dropout" broadcast with
 * result "pass" arrives. A second local broadcast updates the shown phone number, and both
 * receivers registered in initMembers are unregistered in onDestroy.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

@ActivityConfig(R.layout.activity_modify_info)
public class ModifyInfoActivity extends BaseActivity {
    private String TAG = "ModifyInfoActivity";

    /**
     * Created in initMembers; modifyInfo and byeService rebuild it from the application context if
     * it is still null when they run.
     */
    private ApiClient apiClient;

    /**
     * Listens for the local "dropout" action; broadcastReceiver2 listens for "update_phonenum".
     * Both are unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver;
    BroadcastReceiver broadcastReceiver2;

    private LinearLayout llBack;
    private EditText etNickName, etEmail, etPhone;
    private ImageView ivCheckNickName, ivCheckEmail;
    private TextView tvNickName, tvPhone, tvSave, tvBye, tvChangePhone;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onReceiveIntent(Intent intent) { }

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
        apiClient = new ApiClient(this);

        // The withdrawal request is sent only on an exact "pass" result; any other or missing
        // result is ignored, so the account stays active.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                String result = intent.getStringExtra("result");

                if (!TextUtils.isEmpty(result) && result.equals("pass")) {
                    byeService();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("dropout"));

        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent intent) {
                String result = intent.getStringExtra("result");
                String authPhone = intent.getStringExtra("authPhone");
                String sessId = intent.getStringExtra("sessId");

                // Only the read-only phone label is updated. etPhone keeps its old text, so a
                // later save by a user whose auth type differs from "TJ" still sends the etPhone
                // value.
                if (!TextUtils.isEmpty(result) && result.equals("pass")) {
                    tvPhone.setText(authPhone);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver2,
                new IntentFilter("update_phonenum"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers must be removed here, or the LocalBroadcastManager singleton keeps a
        // reference to this finished activity and its callbacks could still fire.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver2);
    }

    @Override
    protected void initViews() {
        llBack = findViewById(R.id.llBack);
        etNickName = findViewById(R.id.etNickName);
        ivCheckNickName = findViewById(R.id.ivCheckNickName);
        tvNickName = findViewById(R.id.tvNickName);
        tvPhone = findViewById(R.id.tvPhone);
        etPhone = findViewById(R.id.etPhone);
        tvChangePhone = findViewById(R.id.tvChangePhone);
        etEmail = findViewById(R.id.etEmail);
        ivCheckEmail = findViewById(R.id.ivCheckEmail);
        tvSave = findViewById(R.id.tvSave);
        tvBye = findViewById(R.id.tvBye);

        // Stored values are shown as the starting state. A stored nickname is assumed valid and
        // shows its check icon without a server check, so Save can be enabled before any edit.
        String nickName = App.userInfo.getNickName();
        String phoneNum = App.userInfo.getphoneNum();
        String email = App.userInfo.getEmailAddr();

        if(!TextUtils.isEmpty(nickName)) {
            etNickName.setText(nickName);
            ivCheckNickName.setVisibility(View.VISIBLE);
        }

        // The phone goes into both the label and the editable field; setUI decides which of the
        // two is visible from the auth type.
        tvPhone.setText(phoneNum);
        etPhone.setText(phoneNum);

        // With no stored email, the email check icon keeps its layout default and no email will be
        // sent on save unless one is typed.
        if(!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
            if(checkEmail(email)) {
                ivCheckEmail.setVisibility(View.VISIBLE);
            }else {
                ivCheckEmail.setVisibility(View.GONE);
            }
        }

        // Computes the starting Save state and phone-field visibility from the values just filled
        // in.
        setUI();
    }

    @Override
    protected void initEventListener() {
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming here matches checkNick, the stale-reply check in checkNickDup and the
                // value saved, so " ab " is checked and saved as "ab".
                String nickName = s.toString().trim();
                ivCheckNickName.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(nickName)) {
                    checkNickDup(nickName);
                }else {
                    ivCheckNickName.setVisibility(View.GONE);
                }

                // The duplicate check replies asynchronously, so the icon stays hidden until the
                // server answers, and the reply recomputes Save.
                setUI();
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String email = s.toString();

                if(checkEmail(email)) {
                    ivCheckEmail.setVisibility(View.VISIBLE);
                }else {
                    ivCheckEmail.setVisibility(View.GONE);
                }

                setUI();
            }
        });

        llBack.setOnClickListener(v -> {
            finish();
        });

        tvSave.setOnClickListener(v -> {
            modifyInfo();
        });

        tvBye.setOnClickListener(v -> {
            // Leaving is blocked with an information dialog while either the auto-settle or the
            // ishm flag is "Y".
            if("Y".equals(App.userInfo.autoSettleSts) || "Y".equals(App.userInfo.ishm)) {
                CustomDialog.showDialogOneTextOneBtn(this, "회원님은 현재 월정액 상품을 이용 중입니다.\n월정액 해지 후 다시 진행해주세요.", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialog.mDialog.dismiss();
                    }
                });
            }else {
                CharSequence byeMsg = "";
                String byeTemp = "";
                byeTemp = "회원탈퇴하시면 TJ노래방을 이용한\n모든 기록들이 사라집니다.\n정말 탈퇴하시겠습니까?";


                // With days left, the warning adds a "remaining period: N days" line, drawn bold
                // in #f23568 through the spannable builder; for example, remainDay 12 gives that
                // line with 12.
                if(App.userInfo.remainDay > 0) {
                    String remainDay = "남은 이용기간 : " + App.userInfo.remainDay + "일\n";
                    byeTemp = "회원탈퇴하시면 TJ노래방을 이용한\n모든 기록들이 사라집니다.\n" + remainDay + "정말 탈퇴하시겠습니까?";
                    byeMsg = MultipleSpannableBuilder.create(byeTemp)
                            .addSpan(remainDay, -1, "#f23568", null,
                                    new MultipleSpannableBuilder.SpanType[]{MultipleSpannableBuilder.SpanType.BOLD}).apply();
                }

                // The spanned text is passed only when days remain; otherwise the plain warning is
                // shown and byeMsg stays empty and unused.
                CustomDialog.showDialogOneText(this, App.userInfo.remainDay > 0 ? byeMsg : byeTemp, "취소", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                            }
                        },
                        "탈퇴",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();

                                // Confirming only moves on to the reason screen. The account is
                                // not removed here; that waits for the "dropout" broadcast handled
                                // in initMembers.
                                Intent intent = new Intent(ModifyInfoActivity.this, ByeReasonActivity.class);

                                startActivity(intent);
                            }
                        }
                );
            }
        });

        tvChangePhone.setOnClickListener(v -> {
            // Opens the in-app web view on the phone verification step in modify mode, passing the
            // OS and the current session id; any result comes back through the "update_phonenum"
            // broadcast.
            WebViewActivity.startActivity(this, "https://www.karaoke-service.example/common/kmc_mobile/kmc_step01.jsp", "gubun=modify&os=ANDROID&sessId=" + App.userInfo.getSessId(), "", true);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses the platform email pattern on the whole string, so partial matches or surrounding
     * spaces fail.
     */
    private boolean checkEmail(String email) {
        boolean result = false;

        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            result = true;
        }

        return result;
    }

    // 0: valid, 1: too short, 2: too long, 3: contains forbidden characters
    private int checkNick(String nickName) {
        // Forbidden characters are tested before length, so "#" alone returns 3 rather than 1.
        // Otherwise "a" gives 1, "abcdefghijk" (11 chars) gives 2, and "ab" gives 0.
        int result = 0;

        if (nickName.contains("(") || nickName.contains(")") || nickName.contains("#")
                || nickName.contains("%") || nickName.contains("&")) {
            result = 3;
        } else {
            if (nickName.length() < 2) {
                result = 1;
            } else if (nickName.length() > 10) {
                result = 2;
            }
        }

        return result;
    }

    private void checkNickDup(String nickName) {
        int nick = checkNick(nickName);
        // Length failures show the "2 to 10 characters" hint and forbidden characters show an
        // "unusable nickname" message. In both cases no request is sent and the icon stays hidden.
        if(nick == 1 || nick == 2) {
            tvNickName.setText("2~10자 모든 문자");
            ivCheckNickName.setVisibility(View.GONE);
            return;
        } else if(nick == 3) {
            tvNickName.setText("사용할 수 없는 닉네임입니다.");
            ivCheckNickName.setVisibility(View.GONE);
            return;
        }

        // Only nicknames that pass checkNick reach the server; the reply's return message replaces
        // the hint text either way.
        apiClient.checkIdNickDup(nickName, "nick", new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // Replies can arrive after further typing; if the user typed "abc" and then
                // "abcd", the reply for "abc" no longer matches the field and is dropped, so it
                // cannot set a wrong icon.
                if (!nickName.equals(etNickName.getText().toString().trim())) return;
                tvNickName.setText(apiResult.getReturnMsg());
                ivCheckNickName.setVisibility(View.VISIBLE);
                setUI();
            }

            @Override
            public void onFailure(ApiResult response, String code, String msg) {
                if (!nickName.equals(etNickName.getText().toString().trim())) return;
                tvNickName.setText(response.getReturnMsg());
                ivCheckNickName.setVisibility(View.GONE);
                setUI();
            }

            @Override
            public void onError(Exception e) {
                // On an exception the hint and icon are left as they are, so the icon stays hidden
                // from the keystroke and Save keeps the state setUI last gave it.
                Logger.e(e);
            }
        });
    }

    /**
     * Reads the check icons rather than the field contents; callers must update icon visibility
     * before calling this.
     */
    private void setUI() {
        int boolCnt = 0;

        if(ivCheckNickName.getVisibility() == View.VISIBLE) {
            boolCnt++;
        }

        if(ivCheckEmail.getVisibility() == View.VISIBLE) {
            boolCnt++;
        }

        // The two check icons act as the validation state: Save is enabled when at least one of
        // them is visible, but a typed nickname must pass the local rules (the server checks duplicates).
        if(boolCnt >= 1 && (ivCheckNickName.getVisibility() == View.VISIBLE || checkNick(etNickName.getText().toString().trim()) == 0)) {
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_f23568);
            tvSave.setEnabled(true);
        }else {
            tvSave.setBackgroundResource(R.drawable.rect_radius_6_solid_79717a);
            tvSave.setEnabled(false);
        }

        // For auth types other than "TJ", the phone becomes free-text input and the change-phone
        // link is hidden. Nothing here shows them again, since the auth type does not change on
        // this screen.
        if(!App.userInfo.getAuthType().equals("TJ")) {
            tvChangePhone.setVisibility(View.GONE);
            tvPhone.setVisibility(View.GONE);
            etPhone.setVisibility(View.VISIBLE);
        }
    }

    private void modifyInfo() {
        Map<String, Object> data = new HashMap<>();

        if(apiClient == null) {
            apiClient = new ApiClient(getApplicationContext());
        }

        // The nickname is trimmed on save, as it was when validated while typing.
        String nick = etNickName.getText().toString().trim();
        String email = "";
        // The phone is taken from the label by default and from the editable field for auth types
        // other than "TJ", matching which view setUI shows.
        String phoneNum = tvPhone.getText().toString();

        if(!App.userInfo.getAuthType().equals("TJ")) {
            phoneNum = etPhone.getText().toString();
        }

        // The email is sent only while its check icon is visible; otherwise an empty string is
        // sent, such as after the field is cleared or holds an invalid address.
        if(ivCheckEmail.getVisibility() == View.VISIBLE) {
            email = etEmail.getText().toString().trim();
        }

        apiClient.modifyInfo(nick, phoneNum, email, new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // The confirmation appears only when the first result list is non-empty; an empty
                // list on success shows nothing and the screen stays open.
                if (apiResult.getResult(0).size() > 0) {
                    try {
                        CustomDialog.showDialogOneTextOneBtn(ModifyInfoActivity.this, "변경되었습니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                                finish();
                            }
                        });

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult response, String code, String msg) {
                // Server rejections are shown as a toast using the message passed to the callback,
                // and the screen stays open for another try.
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

    private void byeService() {
        Map<String, Object> data = new HashMap<>();

        if(apiClient == null) {
            apiClient = new ApiClient(getApplicationContext());
        }

        // Reached only from the "dropout" receiver, after the user confirmed and the reason flow
        // broadcast "pass".
        apiClient.byeService( new ApiCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(ApiResult apiResult) {
                // As in modifyInfo, a success with an empty first result list shows no dialog, so
                // the user stays signed in on this screen.
                if (apiResult.getResult(0).size() > 0) {
                    try {
                        CustomDialog.showDialogOneTextOneBtn(ModifyInfoActivity.this, "회원 탈퇴되었습니다.", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.mDialog.dismiss();
                                // Logging out must come before returning home, so that the main
                                // screen opens without the removed account's session; finish then
                                // drops this screen from the stack.
                                App.userInfo.Logout(ModifyInfoActivity.this);
                                MainActivity.startMainActivitySingleTopHome(ModifyInfoActivity.this);
                                finish();
                            }
                        });

                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(ApiResult response, String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }

}
