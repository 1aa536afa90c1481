/*
 * Base fragment that takes its layout id and a flow code from a FragmentConfig annotation on the
 * concrete class, then drives subclass setup through four hooks. onCreate reads the annotation,
 * passes a non-null argument Bundle to onArgumentReceive, and then calls initMembers.
 * onViewCreated later calls initViews and then initEventListener, so views are looked up before
 * listeners are attached to them.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import zaltanex.zillersong.mobile.activity.Annotation.FragmentConfig;

public abstract class BaseFragment extends Fragment {
    /**
     * Set only from the annotation's value; when it is -1, onCreateView falls back to the Fragment
     * default instead of inflating.
     */
    private int layoutId;

    private String flowCode;

    /**
     * Plain flag with a getter and setter, false until setApiNotResumeCall(true) is called.
     */
    private boolean isApiNotResumeCall = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        annotationProcessing();

        Bundle bundle = getArguments();
        if (bundle != null)
            onArgumentReceive(bundle);

        initMembers();
    }

    private void annotationProcessing() {
        FragmentConfig annotation = getClass().getAnnotation(FragmentConfig.class);
        if (annotation == null)
            return;

        this.layoutId = annotation.value();

        annotation.screenName();

        annotation.screenCode();

        this.flowCode = annotation.flowCode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.layoutId != -1)
            return inflater.inflate(this.layoutId, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Searches inside the fragment's root view, so it returns null before onCreateView has
     * produced a view or after that view has been destroyed.
     */
    public final <T extends View> T findViewById(int id) {
        View view = getView();

        if (view == null)
            return null;

        return view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initEventListener();
    }

    protected abstract void initMembers();
    protected abstract void initViews();
    protected abstract void initEventListener();
    protected abstract void onArgumentReceive(Bundle bundle);

    public boolean isApiNotResumeCall() {
        return isApiNotResumeCall;
    }

    public void setApiNotResumeCall(boolean apiNotResumeCall) {
        isApiNotResumeCall = apiNotResumeCall;
    }

    public void showProgress() {
        showProgress(true);
    }

    public void showProgress(boolean isCancelable) {
    }

    public void hideProgress() {
    }

    public void showHelp(View view, String helpTitle, String helpDesc) {
    }

    public void hideHelp() {
    }

    public interface FragmentCallback {

        /**
         * 백버튼을 클릭한 경우 콜백 함수입니다.
         */
        void onBackButtonClick();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
