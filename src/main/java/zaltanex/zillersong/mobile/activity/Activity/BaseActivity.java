package zaltanex.zillersong.mobile.activity.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;
import zaltanex.zillersong.mobile.activity.App;

/**
 * Base for screens whose layout id and flow code come from an ActivityConfig annotation on the
 * subclass; subclasses supply the four init hooks, which run inside onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private int layoutId = -1;

    private String flowCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        annotationProcessing();

        // A value of -1 from the annotation means this class sets no layout.
        if (this.layoutId != -1)
            setContentView(this.layoutId);

        // The intent is read first, so initMembers and initViews can rely on values taken from
        // it; views are bound before listeners are attached to them.
        onReceiveIntent(getIntent());
        initMembers();
        initViews();
        initEventListener();
    }

    private void annotationProcessing() {
        ActivityConfig annotation = getClass().getAnnotation(ActivityConfig.class);
        if (annotation == null)
            return;

        this.layoutId = annotation.value();

        annotation.screenName();

        annotation.screenCode();

        this.flowCode = annotation.flowCode();
    }

    protected boolean isLogin() {
        return App.userInfo.isLogin();
    }

    protected abstract void onReceiveIntent(Intent intent);
    protected abstract void initMembers();
    protected abstract void initViews();
    protected abstract void initEventListener();
}
