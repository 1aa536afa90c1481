/*
 * Builds and shows modal popups from two layouts. One is a basic layout with a title, an optional
 * description and two buttons; the other is an agreement layout with two alternative sections.
 * Every method creates a fresh dialog, stores it in the shared static field, fills the views,
 * wires the caller's click listeners and shows it, all of which must happen on the main thread.
 * Apart from the quit dialog's cancel button, clicks are not handled here, so the supplied
 * listeners decide whether the dialog closes. Each call replaces the stored reference, so only the
 * most recently shown dialog can be reached through it.
 */
package zaltanex.zillersong.mobile.activity.Comp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import zaltanex.zillersong.mobile.activity.R;

public class CustomDialog {

    /**
     * Holds the dialog created by the most recent call; that dialog, and through it its Context,
     * stays referenced until the next call replaces it.
     */
    public static Dialog mDialog;

    /**
     * The title comes from a string resource and the description is always hidden. The dialog
     * stays cancelable, so Back or an outside tap closes it without either listener running.
     */
    public static void showDialogOneText(Context context, int stringId, OnClickListener okListener, OnClickListener noListener) {
        mDialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, which Android rejects otherwise;
        // the transparent ColorDrawable lets the layout's own background show instead of the
        // default window background.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        popupText.setText(stringId);
        popupDesc.setVisibility(View.GONE);
        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);
        mDialog.show();
    }
    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either hides the description row;
     * e.g. desc = null gives a title-only popup.
     */
    public static void showDialogOneText(Context context, String title, String desc, OnClickListener okListener, OnClickListener noListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        popupText.setText(title);
        if(TextUtils.isEmpty(desc)) {
            popupDesc.setVisibility(View.GONE);
        } else {
            popupDesc.setVisibility(View.VISIBLE);
            popupDesc.setText(desc);
        }ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);
        mDialog.show();
    }
    /**
     * Same as above but with custom button labels. Back and outside taps are blocked, so the
     * dialog stays until one of the two listeners closes it.
     */
    public static void showDialogOneText(Context context, String title, String desc, String btnText1, OnClickListener okListener, String btnText2, OnClickListener noListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        TextView btntext1 = mDialog.findViewById(R.id.btntext1);
        TextView btntext2 = mDialog.findViewById(R.id.btntext2);

        //back버튼 막기
        mDialog.setCancelable(false);

        popupText.setText(title);

        if(TextUtils.isEmpty(desc)) {
            popupDesc.setVisibility(View.GONE);
        } else {
            popupDesc.setVisibility(View.VISIBLE);
            popupDesc.setText(desc);
        }

        // A null label shows as empty text, since TextView.setText treats null as empty.
        btntext1.setText(btnText1);
        btntext2.setText(btnText2);

        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);
        mDialog.show();
    }

    public static void showDialogOneText(Context context, String title, String btnText1, OnClickListener okListener, String btnText2, OnClickListener noListener) {
        // Uses AppCompatDialog, unlike most methods here; the call pattern is unchanged because it
        // extends Dialog.
        mDialog = new AppCompatDialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        TextView btntext1 = mDialog.findViewById(R.id.btntext1);
        TextView btntext2 = mDialog.findViewById(R.id.btntext2);

        popupText.setText(title);

        btntext1.setText(btnText1);
        btntext2.setText(btnText2);
        popupDesc.setVisibility(View.GONE);

        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);

        // 이 문구일 때는 취소 버튼 글자 대신 이미지 표시
        if(btnText2.equals("이용 가능 차량 확인")) {
            ImageView ivCancel = mDialog.findViewById(R.id.ivCancel);
            ivCancel.setVisibility(View.VISIBLE);
            btntext2.setVisibility(View.GONE);
        }

        mDialog.show();
    }
    /**
     * Takes a CharSequence title so styled text keeps its spans; there is no description, and Back
     * can still close the dialog.
     */
    public static void showDialogOneText(Context context, CharSequence title, String btnText1, OnClickListener okListener, String btnText2, OnClickListener noListener) {
        mDialog = new AppCompatDialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        TextView btntext1 = mDialog.findViewById(R.id.btntext1);
        TextView btntext2 = mDialog.findViewById(R.id.btntext2);

        popupText.setText(title);
        btntext1.setText(btnText1);
        btntext2.setText(btnText2);
        popupDesc.setVisibility(View.GONE);

        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);
        mDialog.show();
    }

    /**
     * Single-button notice: the cancel container is hidden and Back is blocked, so onClickListener
     * is the only way out and has to dismiss the dialog itself.
     */
    public static void showDialogOneTextOneBtn(Context context, String text, OnClickListener onClickListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        // 글자 안나오게 처리
        cancel.setVisibility(View.GONE);

        // text must be non-null because contains is called on it; when it includes this keyword,
        // an extra image in the layout is made visible.
        if(text.contains("제네시스")) {
            ImageView popupMsg = mDialog.findViewById(R.id.ivMsg);
            popupMsg.setVisibility(View.VISIBLE);
        }

        popupText.setText(text);
        popupDesc.setVisibility(View.GONE);
        ok.setOnClickListener(onClickListener);
        //back버튼 막기
        mDialog.setCancelable(false);

        mDialog.show();
    }

    /**
     * Same single-button notice for a SpannableString, keeping its styling, without the keyword
     * image check.
     */
    public static void showDialogOneTextOneBtn(Context context, SpannableString text, OnClickListener onClickListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        TextView popupText = mDialog.findViewById(R.id.popup_text);
        TextView popupDesc = mDialog.findViewById(R.id.popup_desc);
        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        // 글자 안나오게 처리
        cancel.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);

        popupText.setText(text);
        popupDesc.setVisibility(View.GONE);
        ok.setOnClickListener(onClickListener);
        //back버튼 막기
        mDialog.setCancelable(false);
        mDialog.show();
    }
    /**
     * No text is set here, so the title, description and button labels are whatever popup_basic
     * defines.
     */
    public static void showQuitDialog(Context context, OnClickListener onClickListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_basic);

        LinearLayout ok = mDialog.findViewById(R.id.ok);
        LinearLayout cancel = mDialog.findViewById(R.id.cancel);

        ok.setOnClickListener(onClickListener);
        // The handler reads the static field at click time, so it dismisses whichever dialog was
        // stored last. That is this one unless another was shown meanwhile.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        //back버튼 막기
        mDialog.setCancelable(false);

        mDialog.show();
    }
    /**
     * Shows the first section of popup_agreement and wires its llOk and llCancel; the second
     * section's buttons stay unwired while hidden. Back still cancels this dialog without calling
     * either listener.
     */
    public static void showAgreementDialog(Context context, OnClickListener okListener, OnClickListener noListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_agreement);

        LinearLayout llAgree = mDialog.findViewById(R.id.llAgree);
        LinearLayout llAgree2 = mDialog.findViewById(R.id.llAgree2);

        llAgree.setVisibility(View.VISIBLE);
        llAgree2.setVisibility(View.GONE);

        LinearLayout ok = mDialog.findViewById(R.id.llOk);
        LinearLayout cancel = mDialog.findViewById(R.id.llCancel);

        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);

        mDialog.show();
    }

    /**
     * Mirror of showAgreementDialog for the second section, wiring llOk2 and llCancel2 instead.
     */
    public static void showAgreementDialog2(Context context, OnClickListener okListener, OnClickListener noListener) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDialog.setContentView(R.layout.popup_agreement);

        LinearLayout llAgree = mDialog.findViewById(R.id.llAgree);
        LinearLayout llAgree2 = mDialog.findViewById(R.id.llAgree2);

        llAgree.setVisibility(View.GONE);
        llAgree2.setVisibility(View.VISIBLE);

        LinearLayout ok = mDialog.findViewById(R.id.llOk2);
        LinearLayout cancel = mDialog.findViewById(R.id.llCancel2);

        ok.setOnClickListener(okListener);
        cancel.setOnClickListener(noListener);

        mDialog.show();
    }
}
