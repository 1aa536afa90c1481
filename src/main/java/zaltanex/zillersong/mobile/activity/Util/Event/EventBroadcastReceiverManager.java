/*
 * Ties LocalBroadcastManager receivers, keyed by intent action, to a LifecycleOwner. Receivers are
 * registered either from creation to destruction or only while the owner is resumed, depending on
 * the chosen mode. The expected order is with, then a manage mode call, then addReceiver, because
 * addReceiver reads the mode at call time. Lifecycle callbacks re-register the whole map on
 * ON_CREATE or ON_RESUME and drop registrations on ON_PAUSE in resume mode. On ON_DESTROY they
 * unregister everything, detach the observer and empty the map.
 */
package zaltanex.zillersong.mobile.activity.Util.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import zaltanex.zillersong.mobile.activity.Util.Logger;

public class EventBroadcastReceiverManager implements LifecycleObserver {
    private static final String TAG = "EventBroadcastReceiverManager";
    private Context context;
    /**
     * Holds one receiver per action; adding another receiver for the same action replaces the
     * earlier one.
     */
    private ConcurrentHashMap<String, BroadcastReceiver> broadcastReceiverMap;
    /**
     * Defaults to false, meaning create/destroy mode, until manageReceiverOnResumePause is called.
     */
    private boolean isRegisterReceiverWhenVisibleState;
    private Lifecycle lifecycle;

    /**
     * addObserver replays lifecycle events the owner has already passed to this observer right
     * here, before any receiver is added. Receivers added to an already created or resumed owner
     * are therefore registered by addReceiver itself.
     */
    private EventBroadcastReceiverManager(Context context, LifecycleOwner lifecycleOwner) {
        Logger.d(TAG, "EventBroadcastReceiverManager 인스턴스가 생성되었습니다. ==> " + context + ", lifecycleOwner ==> " + lifecycleOwner);
        this.context = context;
        broadcastReceiverMap = new ConcurrentHashMap<>();
        lifecycle = lifecycleOwner.getLifecycle();
        addLifecycleObserver();
    }

    public static EventBroadcastReceiverManager with(Context context, LifecycleOwner lifecycleOwner) {
        return new EventBroadcastReceiverManager(context, lifecycleOwner);
    }

    /**
     * Changing the mode does not move existing registrations; it takes effect at the next
     * addReceiver or lifecycle callback.
     */
    public EventBroadcastReceiverManager manageReceiverOnResumePause() {
        this.isRegisterReceiverWhenVisibleState = true;
        return this;
    }

    public EventBroadcastReceiverManager manageReceiverOnCreateDestroy() {
        this.isRegisterReceiverWhenVisibleState = false;
        return this;
    }

    public EventBroadcastReceiverManager addReceiver(BroadcastReceiver broadcastReceiver) {
        return addReceiver("ClickEvent", broadcastReceiver);
    }

    public EventBroadcastReceiverManager addReceiver(String intentAction, BroadcastReceiver broadcastReceiver) {
        BroadcastReceiver previous = broadcastReceiverMap.put(intentAction, broadcastReceiver);
        // If the owner has not yet reached the required state, the receiver is only stored. For
        // example, in resume mode with the owner merely STARTED, onResume registers it later.
        Lifecycle.State registerState = isRegisterReceiverWhenVisibleState ? Lifecycle.State.RESUMED : Lifecycle.State.CREATED;
        if (lifecycle.getCurrentState().isAtLeast(registerState)) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            // The replaced receiver is unregistered so the old and new receivers do not both
            // handle the same action.
            if (previous != null) {
                localBroadcastManager.unregisterReceiver(previous);
            }
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(intentAction));
            Logger.d(TAG, intentAction + " 리시버가 등록되었습니다!");
        }
        return this;
    }

    private void addLifecycleObserver() {
        lifecycle.addObserver(this);
        Logger.d(TAG, "LifecycleObserver 가 등록되었습니다.");
    }

    private void removeLifecycleObserver() {
        lifecycle.removeObserver(this);
        Logger.d(TAG, "LifecycleObserver 가 등록해제되었습니다.");
        if(broadcastReceiverMap == null) {
            Logger.w(TAG, "broadcastReceiverMap == null return!");
            return;
        }
        broadcastReceiverMap.clear();
    }

    private void registerBroadcastReceiver() {
        if(broadcastReceiverMap == null) {
            Logger.w(TAG, "broadcastReceiverMap == null return!");
            return;
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Iterator<Map.Entry<String, BroadcastReceiver>> iter = broadcastReceiverMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, BroadcastReceiver> next = iter.next();
            String intentAction = next.getKey();
            BroadcastReceiver broadcastReceiver = next.getValue();
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(intentAction));
            Logger.d(TAG, intentAction + " 리시버가 등록되었습니다!");
        }
    }

    private void unregisterBroadcastReceiver() {
        if(broadcastReceiverMap == null) {
            Logger.w(TAG, "broadcastReceiverMap == null return!");
            return;
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Iterator<Map.Entry<String, BroadcastReceiver>> iter = broadcastReceiverMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, BroadcastReceiver> next = iter.next();
            String intentAction = next.getKey();
            BroadcastReceiver broadcastReceiver = next.getValue();
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
            Logger.d(TAG, intentAction + " 리시버가 등록해제되었습니다!");
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Logger.d(TAG, "onCreate");
        // Unregistering first clears any registration addReceiver already made, so each stored
        // receiver ends up registered once.
        if (!isRegisterReceiverWhenVisibleState) {
            unregisterBroadcastReceiver();
            registerBroadcastReceiver();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Logger.d(TAG, "onResume");
        // Same re-registration as onCreate, but done on every resume when the resume mode is
        // active.
        if (isRegisterReceiverWhenVisibleState) {
            unregisterBroadcastReceiver();
            registerBroadcastReceiver();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Logger.d(TAG, "onPause");
        if (isRegisterReceiverWhenVisibleState) {
            unregisterBroadcastReceiver();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Runs in both modes, so no receiver stays registered after the owner is destroyed.
        unregisterBroadcastReceiver();
        removeLifecycleObserver();
    }
}
