/*
 * Runs actions in enqueue order while keeping at most maxParallel of them in the running list.
 * enqueue wraps each action's finish callback so that a failure or a response posts a new dispatch
 * pass to the main looper, and queuing itself posts one too. A pass drops running actions whose
 * result is non-zero, starts those not yet started, and moves actions from pendingQueue into the
 * free slots. Posted passes run on the main thread under this queue's monitor and do nothing while
 * paused is set.
 */
package tw.lanmeto.action;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

/**
 * 標準的動作佇列。
 *
 * 收到動作後，加入 pendingQueue 中，依照加入順序逐一執行。
 * 已經在執行中的動作可以平行執行。
 */
public class IndependentActionQueue {

    public Queue<ActionWithTimer> pendingQueue;
    /**
     * Holds actions taken from pendingQueue; each stays here until a pass sees a non-zero action
     * result for it.
     */
    public List<ActionWithTimer> running;
    public boolean paused;
    public String name;
    public String label;
    public int maxParallel;

    public IndependentActionQueue(String name, int maxParallel) {
        pendingQueue = new LinkedBlockingQueue<>();
        this.name = name;
        // Values below 1 are clamped, so a maxParallel of 0 or -3 runs one action at a time.
        if (maxParallel <= 1) {
            maxParallel = 1;
        }
        this.maxParallel = maxParallel;
        this.running = new ArrayList<>();
    }

    /**
     * 加入一個動作
     *
     * @param action
     * @return 如果佇列已經滿了，返回 false。否則返回 true。
     */
    public boolean enqueue(ActionWithTimer action) {
        // Keeps the caller's callback, which may be null, so the wrapper below can forward to it
        // before scheduling a pass.
        final IActionFinishedWithCustomResponseCallback originalCallback = action.getIActionFinishedCallback();
        final IndependentActionQueue actionQueue = this;
        action.setActionFinishedCallback(new IActionFinishedWithCustomResponseCallback() {

            @Override
            public void onFailure(IActionInfo actionInfo, Throwable t) {
                // This lock is the wrapper callback object, not the queue, since this refers to
                // the anonymous class here.
                synchronized (this) {
                    if (originalCallback != null) {
                        originalCallback.onFailure(actionInfo, t);
                    }
                }
                // A later pass can then remove this action once its result is non-zero, and fill
                // the freed slot.
                actionQueue.scheduleDispatch();
            }

            @Override
            public void onFinished(IActionInfo actionInfo) {
                // Only forwards; unlike onFailure and onResponse, it posts no dispatch pass.
                synchronized (this) {
                    if (originalCallback != null) {
                        originalCallback.onFinished(actionInfo);
                    }
                }
            }

            @Override
            public void onResponse(IActionInfo actionInfo, IActionResponse response, int errorCode) {
                synchronized (this) {
                    if (originalCallback != null) {
                        originalCallback.onResponse(actionInfo, response, errorCode);
                    }
                }
                actionQueue.scheduleDispatch();
            }
        });
        boolean result = pendingQueue.offer(action);
        synchronized (this) {
            String labelText = "";
            if (label != null) {
                labelText = "[" + label + "] ";
            }
            Debug.logVerboseWithTagAndMessage(name, labelText + "size = " + pendingQueue.size() + ", action = " + action.getIActionInfo().getActionName());
        }
        onActionQueued(action);
        return result;
    }

    public void onActionQueued(ActionWithTimer action) {
        scheduleDispatch();
    }

    public void scheduleDispatch() {
        final IndependentActionQueue actionQueue = this;
        // Posting defers dispatch to the main thread instead of running it on the caller's stack,
        // even when the caller is already on the main thread.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(() -> actionQueue.runDispatch());
    }

    private void runDispatch() {
        synchronized (this) {
            dispatch();
        }
    }

    public final void dispatch() {
        // Checked before taking the lock; while paused, dispatch leaves both the pending and
        // running lists untouched.
        if (paused) {
            return;
        }
        boolean dispatchAgain = false;
        boolean dispatched = false;
        int i;
        String labelText = "";
        if (label != null) {
            labelText = "[" + label + "] ";
        }
        synchronized (this) {
            for (i = 0; i < running.size(); i++) {
                final ActionWithTimer runningAction = running.get(i);
                // A non-zero result means the action is no longer in progress
                if (runningAction.getActionResult() != 0) {
                    running.remove(runningAction);
                    dispatchAgain = true;
                } else if (runningAction.isRunning() == false) {
                    // Actions moved in by the fill loop are started here on the following pass,
                    // such as the recursive call below.
                    runningAction.start();
                }
            }
            int currentRunningCount = running.size();
            // Fills only free slots: with maxParallel 3 and one action still running, it polls at
            // most twice and stops at the first null.
            for (i = currentRunningCount; i < maxParallel; i++) {
                ActionWithTimer actionWithTimer = pendingQueue.poll();
                if (actionWithTimer != null) {
                    running.add(actionWithTimer);
                    Debug.logVerboseWithTagAndMessage(name, labelText + "size = " + pendingQueue.size() + ", parallel = " + running.size() + "/" + maxParallel + ", action = " +
                            actionWithTimer.getIActionInfo().getActionName() + ", msTimeout = " + actionWithTimer.getMsTimeout());
                    dispatched = true;
                } else {
                    if (dispatchAgain) {
                        Debug.logVerboseWithTagAndMessage(name, labelText + "size = " + pendingQueue.size() + ", parallel = " + running.size() + "/" + maxParallel);
                    }
                    break;
                }
            }
            if (dispatched) {
                // The monitor is reentrant, so the nested pass can start the newly added actions;
                // recursion ends on the first pass that moves nothing.
                dispatch();
            }
        }
    }

    public List<ActionWithTimer> getRunning() {
        // Returns the live list, not a copy, which getCurrentAction in SimpleActionQueue reads.
        return running;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused == false) {
            scheduleDispatch();
        }
    }

}
