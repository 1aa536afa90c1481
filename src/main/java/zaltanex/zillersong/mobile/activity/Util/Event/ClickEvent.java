/*
 * Carries one list click as an Intent action and extras: position, an optional parent position for
 * nested lists, a Serializable payload, the adapter class name and a long-click flag. Instances
 * come from newInstance plus the chained setters. toIntent and fromIntent use the same extra keys,
 * so an event survives a round trip through a broadcast.
 */
package zaltanex.zillersong.mobile.activity.Util.Event;

import android.content.Intent;

import java.io.Serializable;

import zaltanex.zillersong.mobile.activity.Util.Logger;

public class ClickEvent implements Serializable {
    /**
     * The default action matches the one used by the one-argument addReceiver in
     * EventBroadcastReceiverManager.
     */
    private String eventName = "ClickEvent";
    private int position;
    /**
     * -1 stands for "no parent", and fromIntent uses the same default when the extra is absent.
     */
    private int parentPosition = -1;
    private Serializable item;
    private String parentAdapterClassName;
    private boolean isLongClick = false;

    private ClickEvent() {}

    public static ClickEvent newInstance() {
        return new ClickEvent();
    }

    public static ClickEvent fromIntent(Intent intent) {
        // Callers must handle a null result when there is no intent.
        if(intent == null) return null;

        // The intent action becomes the event name, so it is null if the intent was built without
        // an action.
        String eventName = intent.getAction();
        int position = intent.getIntExtra("position", -1);
        int parentPosition = intent.getIntExtra("parentPosition", -1);
        Serializable item = null;

        // Reading a Serializable extra can throw when the payload cannot be deserialized; the
        // error is logged and item stays null.
        try {
            item = intent.getSerializableExtra("item");
        } catch (Exception e) {
            Logger.e(e, false);
        }

        String parentAdapterClassName = intent.getStringExtra("parentAdapterClassName");
        boolean isLongClick = intent.getBooleanExtra("isLongClick", false);
        return newInstance().eventName(eventName).position(position).parentPosition(parentPosition).item(item).parentAdapterClassName(parentAdapterClassName).isLongClick(isLongClick);
    }

    public ClickEvent eventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public ClickEvent position(int position) {
        this.position = position;
        return this;
    }

    public ClickEvent parentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
        return this;
    }

    public ClickEvent item(Serializable item) {
        this.item = item;
        return this;
    }

    public ClickEvent parentAdapterClassName(String parentAdapterClassName) {
        this.parentAdapterClassName = parentAdapterClassName;
        return this;
    }

    public ClickEvent isLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public int getPosition() {
        return position;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public Serializable getItem() {
        return item;
    }

    public String getParentAdapterClassName() {
        return parentAdapterClassName;
    }

    public boolean isLongClick() {
        return isLongClick;
    }

    public Intent toIntent() {
        // The event name is used as the action, which is what the receivers' IntentFilter matches
        // on.
        Intent intent = new Intent(eventName);
        intent.putExtra("position", position);
        intent.putExtra("parentPosition", parentPosition);
        // A null item is left out, and fromIntent then reads it back as null.
        if(item != null) {
            intent.putExtra("item", item);
        }
        intent.putExtra("isLongClick", isLongClick);
        intent.putExtra("parentAdapterClassName", parentAdapterClassName);
        return intent;
    }

    @Override
    public String toString() {
        return "ClickEvent{" +
                "eventName='" + eventName + '\'' +
                ", position=" + position +
                ", parentPosition=" + parentPosition +
                ", item=" + item +
                ", parentAdapterClassName='" + parentAdapterClassName + '\'' +
                ", isLongClick=" + isLongClick +
                '}';
    }
}
