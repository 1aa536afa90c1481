/*
 * Runs a five-step prompt screen (steps 0 to 4) that asks whether the user enjoyed the app and
 * then offers a store review, a 1:1 inquiry or a "not now" exit. step() picks an image and four
 * texts for a step and records it in nCurStep. Both click handlers switch on nCurStep and either
 * move to another step, start the in-app review flow, open QnaActivity, or call updateReview.
 * updateReview reports a type to the server and then returns to the main home and closes this
 * screen. The "free" extra picks step 3 as the first step instead of step 0.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.Api.ApiCallback;
import zaltanex.zillersong.mobile.activity.Api.ApiClient;
import zaltanex.zillersong.mobile.activity.Api.ApiResult;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.Logger;

@ActivityConfig(R.layout.activity_review_guide)
public class ReviewGuideActivity extends BaseActivity {

    /**
     * Read from the "free" extra and false when the extra is missing. initViews reads it to pick
     * the first step, so the extra has to be read before then.
     */
    private boolean bFree = false;

    private ImageView ivTyranno;
    private TextView tvMsg1;
    private TextView tvMsg2;
    private TextView tvPositive;
    private TextView tvNegative;
    private LinearLayout llPositive;
    private LinearLayout llNegative;

    /**
     * Set only by step(). The two click handlers branch on it, so it always matches the texts on
     * screen.
     */
    private int nCurStep = 0;

    private int[] idTyranno = {
            R.drawable.ic_tyranno_01,
            R.drawable.ic_tyranno_02,
            R.drawable.ic_tyranno_03
    };
    /**
     * The text arrays have different lengths (5, 4, 4 and 2 entries), so entries are shared
     * between steps instead of one per step.
     */
    private String[] sMsg1 = {
            "안녕하세요.\nTJ티라노에요.\n저희 TJ노래방 재밌게 즐기셨나요?",
            "너무 고마워요!!! ❤❤❤\n제가 더 힘낼 수 있도록\n앱스토어에 응원을 남겨 주시겠어요?",
            "정말 죄송해요.\n불편한 점이나, 건의 사항을\n남겨 주시면 최선을 다해 고쳐볼게요!",
            "안녕하세요. TJ티라노에요.\n더 좋은 서비스를 만들기 위해\n의견을 남겨 주시면 이용권을 드릴게요!",
            "저희 TJ노래방을 재밌게 즐기셨나요?",
    };
    private String[] sMsg2 = {
    "당신은 사랑받기 위해 태어난 사람♬\nTJ티라노 올림. \uD83E\uDD96",
    "사랑하는 고객님! 행복하세요!\nTJ티라노 올림. \uD83E\uDD96",
    "쓴소리도 달게 받겠습니다!\nTJ티라노 올림. \uD83E\uDD96",
    "고객님의 노래솜씨는 김나박이!\nTJ티라노 올림. \uD83E\uDD96",
    };
    private String[] sPositive = {
      "네! 좋아요!",
      "리뷰에 응원남기기",
      "1:1 문의 남기기",
      "네! 맞아요!",
    };
    private String[] sNegative = {
      "그냥 그래요.",
      "다음에요.",
    };

    /**
     * Starts from index 0 of every array and overrides only what the case lists, so step 0 and any
     * unlisted step show the defaults. For example, step 3 changes only the first message, so it
     * keeps image 0, second message 0 and both button labels from step 0. It writes to views bound
     * in initViews, so it must not run earlier.
     */
    private void step(int step) {
        int nTyranno = idTyranno[0];
        String sMsg1 = this.sMsg1[0];
        String sMsg2 = this.sMsg2[0];
        String sPos = sPositive[0];
        String sNeg = sNegative[0];
        nCurStep = step;
        switch (step) {
            case 1:
                nTyranno = idTyranno[1];
                sMsg1 = this.sMsg1[1];
                sMsg2 = this.sMsg2[1];
                sPos = sPositive[1];
                sNeg = sNegative[1];
                break;
            case 2:
                nTyranno = idTyranno[2];
                sMsg1 = this.sMsg1[2];
                sMsg2 = this.sMsg2[2];
                sPos = sPositive[2];
                sNeg = sNegative[1];
                break;
            case 3:
                sMsg1 = this.sMsg1[3];
                break;
            case 4:
                sMsg1 = this.sMsg1[4];
                sMsg2 = this.sMsg2[3];
                sPos = sPositive[3];
                sNeg = sNegative[1];
                break;
        }
        ivTyranno.setBackgroundResource(nTyranno);
        tvMsg1.setText(sMsg1);
        tvMsg2.setText(sMsg2);
        tvPositive.setText(sPos);
        tvNegative.setText(sNeg);
    }

    /**
     * A Context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is needed
     * to start from it.
     */
    public static void startActivity(boolean bFree, Context context) {
        Intent intent = new Intent(context, ReviewGuideActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("free", bFree);
        context.startActivity(intent);
    }

    @Override
    protected void initMembers() {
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
    protected void onReceiveIntent(Intent intent) {
        bFree = intent.getBooleanExtra("free", false);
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
        ivTyranno = findViewById(R.id.ivTyranno);
        tvMsg1 = findViewById(R.id.tvMsg1);
        tvMsg2 = findViewById(R.id.tvMsg2);
        tvPositive = findViewById(R.id.tvPositive);
        tvNegative = findViewById(R.id.tvNegative);
        llPositive = findViewById(R.id.llPositive);
        llNegative = findViewById(R.id.llNegative);

        // Free users start at step 3 and everyone else at step 0.
        if (bFree)
            step(3);
        else
            step(0);
    }

    @Override
    protected void initEventListener() {
        // Positive button: 0 goes to 1, 1 starts the store review, 2 opens the inquiry screen and
        // leaves this one open, 3 goes to 4, and 4 goes to 1.
        llPositive.setOnClickListener(view -> {
            switch (nCurStep) {
                case 0: // step 0
                    step(1);
                    break;
                case 1: // step 1
                    goReview();
                    break;
                case 2: // step 2
                    startActivity(new Intent(this, QnaActivity.class));
                    break;
                case 3: // step 3
                    step(4);
                    break;
                case 4: // step 4
                    step(1);
                    break;
            }
        });

        // Negative button: 0 and 3 both go to step 2. On steps 1, 2 and 4 it reports a decline
        // with updateReview(1), which ends the screen.
        llNegative.setOnClickListener(view -> {
            switch (nCurStep) {
                case 0: // step 0
                    step(2);
                    break;
                case 1: // step 1
                    updateReview(1);
                    break;
                case 2: // step 2
                    updateReview(1);
                    break;
                case 3: // step 3
                    step(2);
                    break;
                case 4: // step 4
                    updateReview(1);
                    break;
            }
        });
    }

    /**
     * Created on first use in updateReview and reused by later calls.
     */
    private ApiClient apiClient;

    /**
     * Asks Play for a ReviewInfo and, if that succeeds, launches the review flow on this activity.
     * When the flow completes it reports type 0. If the request fails, nothing is reported and the
     * screen stays on step 1.
     */
    private void goReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(ReviewGuideActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // Report the review once the flow has finished, whatever its outcome.
                    updateReview(0);
                });
            } else {
                // There was some problem; the error code is not used.
                int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
            }
        });
    }

    private boolean isFreeUser() {
        return !App.userInfo.isCommerseUser();
    }

    /**
     * Maps the outcome to a server type: nValue 1 gives 2 for a free user and 1 for a commerce
     * user, and any other value gives 0. For example, a free user who taps "다음에요." on step 4 sends
     * type 2, and finishing the review flow sends type 0.
     */
    private void updateReview(int nValue) {
        int type = 0;
        if (nValue == 1) {
            if (isFreeUser())
                type = 2;
            else
                type = 1;
        }
        if (apiClient == null)
            apiClient = new ApiClient(this);
        apiClient.updateReview(type, new ApiCallback() {
            // Navigation to the main home and finish() happen in onComplete, not in onSuccess.
            @Override
            public void onComplete() {
                super.onComplete();
                MainActivity.startMainActivitySingleTopHome(ReviewGuideActivity.this);
                ReviewGuideActivity.this.finish();
            }

            @Override
            public void onSuccess(ApiResult result) {
            }

            @Override
            public void onFailure(ApiResult result, String code, String msg) {
                App.showToast(msg);
            }

            @Override
            public void onError(Exception e) {
                Logger.e(e);
            }
        });
    }
}
