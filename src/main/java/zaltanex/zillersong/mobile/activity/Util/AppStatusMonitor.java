/*
 * Tracks this app's own activities through the Application lifecycle callbacks, so it only sees
 * events after being registered with the Application. A created activity is appended to a stack
 * list and removed when destroyed, and a counter rises on each resume and falls on each pause.
 * Each tracking callback first drops activities whose class name does not start with the given
 * package prefix, so other packages' screens leave the state untouched. Callers query the stack to
 * learn whether an activity has one below it, or whether the one below is the exact parent named
 * in its ActivityConfig. isAppRunning asks ActivityManager whether a process named after the
 * package exists.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import zaltanex.zillersong.mobile.activity.Annotation.ActivityConfig;

public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {
    private String TAG = AppStatusMonitor.class.getSimpleName();
    /**
     * Equals resumed minus paused in-package activities, so it reads 1 while one screen is in
     * front and drops to 0 when that screen pauses.
     */
    private int visibleActivityCount = 0;
    private final String packageName;
    /**
     * Holds live in-package activities in creation order. Index 0 is the oldest, and the entry
     * just before an activity is the one created before it; each entry is referenced until its
     * onActivityDestroyed.
     */
    private final ArrayList<Activity> listActivityStack;
    /**
     * Becomes true once the first in-package activity is created through addActivity.
     */
    private boolean isAppForeground;

    public AppStatusMonitor(String packageName) {
        this.packageName = packageName;
        listActivityStack = new ArrayList<>();
    }

    public boolean isAppForeground() {
        return isAppForeground;
    }

    private void addActivity(Activity activity) {
        listActivityStack.add(activity);
        isAppForeground = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // This is a prefix test on the full class name: for package "a.b", a class named
        // "a.b.MainActivity" passes. Any other activity returns early and never enters the stack.
        if (!activity.getClass().getName().startsWith(packageName)) {
            Logger.i(TAG, "onActivityCreated ==> different package return!");
            return;
        }

        Logger.d(TAG, "onActivityCreated ==> " + activity);
        addActivity(activity);

        logChangeListActivityStack();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted ==> " + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!activity.getClass().getName().startsWith(packageName)) {
            System.out.println("onActivityCreated ==> different package return!");
            return;
        }
        Log.d(TAG, "onActivityResumed ==> " + activity);
        visibleActivityCount++;

        logChangeVisibleActivityCount();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!activity.getClass().getName().startsWith(packageName)) {
            System.out.println("onActivityCreated ==> different package return!");
            return;
        }

        Log.d(TAG, "onActivityPaused ==> " + activity);
        // Pairs with the increment in onActivityResumed. Both use the same package filter, so each
        // tracked screen adds and removes exactly one.
        visibleActivityCount--;

        logChangeVisibleActivityCount();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped ==> " + activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!activity.getClass().getName().startsWith(packageName)) {
            System.out.println("onActivityCreated ==> different package return!");
            return;
        }

        Log.d(TAG, "onActivityDestroyed ==> " + activity);
        // Removes the entry by equals, the same test the lookups use. An activity that is not in
        // the list leaves the list unchanged.
        listActivityStack.remove(activity);

        logChangeListActivityStack();
    }

    /**
     * Returns true only when currentActivity is in the stack and not at its bottom. With stack [A,
     * B, C], C is at index 2, so B at index 1 gives true. A at index 0 gives preIndex -1 and
     * false, and an untracked activity gives index -1 and false.
     */
    public boolean isPreviousActivityExist(Activity currentActivity) {
        Activity previousActivity = null;
        int index = -1;
        for (int i = 0; i < listActivityStack.size(); i++) {
            if (listActivityStack.get(i).equals(currentActivity)) {
                index = i;
                break;
            }
        }

        int preIndex = index - 1;
        if (index != -1 && preIndex > -1) {
            previousActivity = listActivityStack.get(preIndex);
        }

        return previousActivity != null;
    }

    /**
     * Does the same lookup as isPreviousActivityExist, then needs three things to return true.
     * currentActivity's class must carry ActivityConfig, its parentActivity must be other than
     * Void.class, and the activity just below must be exactly that class, so a subclass does not
     * match. Any exception during the reflection is swallowed and the result is false.
     */
    public boolean isParentActivityExist(Activity currentActivity) {
        Activity previousActivity = null;
        int index = -1;
        for (int i = 0; i < listActivityStack.size(); i++) {
            if (listActivityStack.get(i).equals(currentActivity)) {
                index = i;
                break;
            }
        }

        int preIndex = index - 1;
        if (index != -1 && preIndex > -1) {
            previousActivity = listActivityStack.get(preIndex);
        }

        if (previousActivity == null) {
            return false;
        }

        try {
            ActivityConfig activityConfig = currentActivity.getClass().getAnnotation(ActivityConfig.class);
            if (activityConfig == null) {
                return false;
            }
            Class parentActivity = activityConfig.parentActivity();
            if (parentActivity == Void.class) {
                return false;
            }
            return previousActivity.getClass() == parentActivity;
        } catch (Exception e) {

        }
        return false;
    }

    private void logChangeVisibleActivityCount() {
        Log.d(TAG, "VisibleActivityCount ==> " + visibleActivityCount);
    }

    private void logChangeListActivityStack() {
        Log.d(TAG, "ListActivityStack ==> " + listActivityStack);
    }

    /**
     * Compares each running process name with the context's package name and returns true on the
     * first exact match. A process whose name adds a suffix such as ":service" does not match.
     */
    public boolean isAppRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
