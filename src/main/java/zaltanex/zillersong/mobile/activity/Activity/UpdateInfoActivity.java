/*
 * Shows update-information pages in a ViewPager2 and records in UserPreference that they were
 * seen. The launch type arrives as the "type" intent extra and is read into the type field. It
 * then decides which preference flags initMembers sets and is passed to UpdateInfoPagerAdapter.
 * Pressing back leaves this screen and starts the main screen through App.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import zaltanex.zillersong.mobile.activity.Adapter.UpdateInfoPagerAdapter;
import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.App;
import zaltanex.zillersong.mobile.activity.Preference.UserPreference;
import zaltanex.zillersong.mobile.activity.R;

@ActivityConfig(R.layout.activity_update_info)
public class UpdateInfoActivity extends BaseActivity {

    private UpdateInfoPagerAdapter updateInfoPagerAdapter;
    private ViewPager2 vp;

    private int type = 0;

    public static void startActivity(Context context,  int type) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, while
        // an Activity context already has a task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("type", type);


        // If an instance is already in the task, the activities above it are cleared and that
        // instance is reused instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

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
    protected void onReceiveIntent(Intent intent) {
        type = intent.getIntExtra("type",0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void initMembers() {

        UserPreference userPreference = new UserPreference(getApplicationContext());

        // Type 0 marks both update-info flags and type 1 marks only the second; any other value
        // writes nothing. type must already hold the extra's value here.
        if(type == 0){
            userPreference.setUpdateInfo(true);
            userPreference.setUpdateInfo2(true);
        }else if(type == 1){
            userPreference.setUpdateInfo2(true);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        vp = findViewById(R.id.vp);

        updateInfoPagerAdapter = new UpdateInfoPagerAdapter(this,type);
        // With clipping off, neighbouring pages can draw outside the padded area, and an offscreen
        // limit of 1 keeps one page on each side of the current one laid out.
        vp.setClipToPadding(false);
        vp.setClipChildren(false);
        vp.setOffscreenPageLimit(1);


        vp.setAdapter(updateInfoPagerAdapter);

        // 페이지 스크롤
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {

                super.onPageSelected(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

    }

    @Override
    protected void initEventListener() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The main screen is started after the default back handling, so leaving this screen by
        // back always leads to it.
        App.getApp().startMain(this, null);

    }

}
