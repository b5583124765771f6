package com.lanteren.xs.android.core.sampling;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import org.koin.java.KoinJavaComponent;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.listeners.FlowNodeStateChangedListener;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.PermissionUtil;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.stdlib.sampling.conditions.LogicAndCondition;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

/**
 * A node in a directed graph of sampling nodes, each holding a boolean state. connectOutputTo
 * links a node to its sink in both directions and registers the sink as a listener. After that,
 * setState on a node notifies each listener of the change, passing along the node's current
 * TriggerInfo. On receiving a notification, a node recomputes the OR of all its sources' states
 * and passes the result on to its two-argument handler only when that result changes. State
 * changes can be logged to Unisens as 1 or 0. One static wake lock is shared by every node.
 */
public abstract class FlowNode implements FlowNodeStateChangedListener, IFlowNode {

    public StudyDatabaseHelper dbHelper;
    /**
     * Filled only by connectInputTo. An empty list makes the node a root, whose source state
     * counts as true.
     */
    public List<FlowNode> sourceList = new LinkedList<>();
    public static final String TRIGGER_NAME = "Trigger";
    public static final String TRIGGER_COUNTER = "TriggerCounter";
    public static final String TRIGGER_DATETIME = "TriggerDateTime";
    public static final String TRIGGER_TIMEZONE = "TriggerTimeZone";
    /**
     * Static, so every node shares one lock. The first node to acquire it fixes the lock's tag and
     * type.
     */
    private static PowerManager.WakeLock mWakeLock;
    final protected String TAG = getClass().getSimpleName();
    protected List<FlowNode> sinkList = new LinkedList<>();
    /**
     * Notified on every state change. It holds each sink connected through connectOutputTo, plus
     * any listener added directly.
     */
    protected ArrayList<FlowNodeStateChangedListener> arrOnStateChangedListener = new ArrayList<>();
    private Boolean currentState = false;
    /**
     * The OR of the sources as last seen by onSourceStateChanged. It starts as false, so the first
     * true result from the sources is passed on.
     */
    private Boolean sourceState = false;
    private Integer intState = 0;
    /**
     * Stays -1 until setID is called. getName, getPendingIntent and setStateOfFlowNode all depend
     * on it.
     */
    private int ID = -1;
    /**
     * Created lazily on the first logged state change, and reused after that.
     */
    private UnisensValuesEntry log = null;
    private TriggerInfo triggerInfo = null;
    private Context context;

    protected void aquireWakelock() {
        aquireWakelock(PowerManager.PARTIAL_WAKE_LOCK);
    }

    public void clearOnStateChangedListener(FlowNodeStateChangedListener listener) {
        arrOnStateChangedListener.remove(listener);

    }

    /**
     * Only records the source; it does not register this node as a listener. Nodes are normally
     * wired from the source side through connectOutputTo, which calls this.
     */
    @Override
    public void connectInputTo(FlowNode src) {
        sourceList.add(src);
    }

    /*
     * Connect something to the output.
     */
    @Override
    public void connectOutputTo(FlowNode snk) {
        sinkList.add(snk);
        setOnStateChangedListener(snk);
        snk.connectInputTo(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public Integer getId() {
        return ID;
    }

    /**
     * For example, a node of class MyNode with ID 5 is named "MyNode_5".
     */
    protected String getName() {
        return TAG + "_" + ID;
    }

    @Override
    public Context getContext() {
        return context;
    }

    public PendingIntent getPendingIntent() {
        return lanterenXS.getInstance().getPendingIntentToFlowNode(getContext(), ID);
    }

    /**
     * Builds a new mutable list on each call, so callers such as hasPermissions may remove items
     * from it. The list is empty when there is no annotation or when the annotation's permission
     * array is empty.
     */
    public List<String> getPermissionsOfFlowNode() {
        FlowNodeAnnotation annotation = getClass().getAnnotation(FlowNodeAnnotation.class);
        if (annotation == null) {
            return new ArrayList<>();
        }

        if (annotation.androidPermissions() == null || annotation.androidPermissions().length <= 0) {
            return new ArrayList<>();
        }

        return Stream.of(annotation.androidPermissions()).collect(Collectors.toCollection(ArrayList::new));
    }

    public List<FlowNode> getSinks() {
        return sinkList;
    }

    @Override
    public Boolean getState() {
        return currentState;
    }

    public TriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    /**
     * Returns true when nothing is required. Otherwise PermissionUtil, taken from Koin, checks the
     * list using this node's context, so setContext must be called first.
     */
    public boolean hasPermissions() {
        PermissionUtil permissionUtil = KoinJavaComponent.get(PermissionUtil.class);
        List<String> permissions = getPermissionsOfFlowNode();
        // Background location is only a separate permission from Android Q on
        if (AndroidVersionUtil.isLower(Build.VERSION_CODES.Q)) {
            permissions.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return permissions.isEmpty() || permissionUtil.hasPermissions(permissions, context);
    }

    public Boolean isEnd() {
        return sinkList.isEmpty();
    }

    public Boolean isRoot() {
        return sourceList.isEmpty();
    }

    /**
     * The TriggerInfo is stored on every call, even when nothing is passed on. Example: sources A
     * is true and B is false, then B becomes true. The OR stays true, so a plain node ignores the
     * change, but a LogicAndCondition still receives it.
     */
    @Override
    public void onSourceStateChanged(FlowNode caller, boolean state, TriggerInfo triggerInfo) {
        setTriggerInfo(triggerInfo);
        boolean sourceState = sourceStateIsTrue();
        if (this.sourceState != sourceState || this instanceof LogicAndCondition) {
            this.sourceState = sourceState;
            onSourceStateChanged(caller, sourceState);
        }
    }

    /**
     * Releases only when the lock is held. Because the lock is static, this releases the lock no
     * matter which node acquired it.
     */
    protected void releaseWakelock() {
        if ((mWakeLock != null) && (mWakeLock.isHeld())) {
            mWakeLock.release();
            Timber.log(Log.DEBUG, getName() + " released Wakelog");

        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public void setID(int i) {
        ID = i;
    }

    public void setOnStateChangedListener(FlowNodeStateChangedListener l) {
        arrOnStateChangedListener.add(l);
    }

    /**
     * Nothing happens when the value is unchanged. Listeners are called in the order they were
     * added. Each call is wrapped in a try/catch, so an exception from one listener is logged and
     * the rest are still notified.
     */
    @Override
    public void setState(Boolean newValue) {
        if (currentState != newValue) {
            currentState = newValue;
            Timber.log(Log.DEBUG, "ID " + ID + " has the new state " + newValue);
            if (lanterenXS.getInstance().config.UnisensLogging) {
                if (log == null) {
                    String[] params = new String[1];
                    params[0] = getName();
                    log = UnisensLogger.getValueLog(getName(), params, UnisensDataType.INT32);
                }
                intState = newValue ? 1 : 0;
                UnisensLogger.appendValue(log, intState);
            }

            if (arrOnStateChangedListener != null) {
                for (int i = 0; i < arrOnStateChangedListener.size(); i++) {
                    try {
                        arrOnStateChangedListener.get(i).onSourceStateChanged(this, newValue, triggerInfo);
                    } catch (Exception e) {
                        Timber.e(e, "Exception during FlowNode onStateChanged!");
                    }
                }
            }
        }
    }


    /**
     * Works like setState, but it notifies only the listeners whose ID equals the ID of src. Every
     * listener that shares that ID is notified.
     */
    protected void setStateOfFlowNode(boolean state, FlowNode src) {
        if (currentState != state) {
            currentState = state;
            Timber.log(Log.DEBUG, "ID " + ID + " has the new state " + state);
            if (lanterenXS.getInstance().config.UnisensLogging) {
                if (log == null) {
                    String[] params = new String[1];
                    params[0] = getName();
                    log = UnisensLogger.getValueLog(getName(), params, UnisensDataType.INT32);
                }
                intState = state ? 1 : 0;
                UnisensLogger.appendValue(log, intState);
            }

            if (arrOnStateChangedListener != null) {
                for (FlowNodeStateChangedListener flowNodeStateChangedListener : arrOnStateChangedListener) {
                    // Each listener is cast to FlowNode so that its ID can be read.
                    FlowNode tempFlowDiagram = (FlowNode) flowNodeStateChangedListener;
                    if (tempFlowDiagram.getId().equals(src.getId()))

                        try {
                            tempFlowDiagram.onSourceStateChanged(this, state, triggerInfo);
                        } catch (Exception e) {
                            Timber.e(e, "Exception during FlowNode onStateChanged!");
                        }
                }
            }
        }
    }

    public void setTriggerInfo(TriggerInfo triggerInfo) {
        this.triggerInfo = triggerInfo;
    }

    /**
     * Example: a node with sources whose states are false, true and false returns true. A node
     * whose sources are all false returns false.
     */
    public boolean sourceStateIsTrue() {
        if (isRoot()) {
            return true;
        }
        boolean oneSrcThrue = false;

        for (FlowNode src : sourceList) {
            if (oneSrcThrue || src.getState()) {
                oneSrcThrue = true;
            }
        }

        return oneSrcThrue;
    }

    /**
     * The lock is created only once, so the type given by a later call is ignored. Every call
     * acquires the lock again.
     */
    protected void aquireWakelock(int wakelockType) {
        if (mWakeLock == null) {
            mWakeLock = ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(wakelockType, getName());
        }
        mWakeLock.acquire();
        Timber.log(Log.DEBUG, getName() + " aquired Wakelog");
    }
}
