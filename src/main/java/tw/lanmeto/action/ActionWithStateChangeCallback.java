/*
 * Tracks the latest state of an ActionWithTimer subclass and reports each one. setActionState may
 * be called from any thread and posts the state to the main thread. There, notifyActionState runs
 * the log hook, stores the state and hands it to the callback wrapped in an IActionState. States
 * are accepted whether or not the action is running.
 */
package tw.lanmeto.action;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.callback.IActionStateChangeCallback;
import tw.lanmeto.action.data.IActionState;

/**
 * An action that keeps its current ActionState and, on every state change,
 * notifies the outside through IActionStateChangeCallback on the main thread.
 */
public abstract class ActionWithStateChangeCallback<ActionInfo, ActionState, Response> extends ActionWithTimer<ActionInfo, Response> {
    /**
     * Holds the last state delivered on the main thread, so right after setActionState returns it
     * may still show the previous state.
     */
    @Nullable
    private ActionState currentActionState = null;
    @Nullable
    private IActionStateChangeCallback<ActionInfo, ActionState> actionStateChangeCallback;

    public ActionWithStateChangeCallback(@Nullable ActionInfo actionInfo,
                                         @Nullable IActionStateChangeCallback<ActionInfo, ActionState> actionStateChangeCallback,
                                         @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> actionFinishedCallback) {
        super(actionInfo, actionFinishedCallback);
        this.actionStateChangeCallback = actionStateChangeCallback;
    }

    /**
     * Provide overwrite method, so that we dont care about threading
     */
    @CallSuper
    public void setActionState(@NonNull ActionState actionState) {
        new Handler(Looper.getMainLooper()).post(
                () -> dispatchActionState(actionState));
    }

    private void dispatchActionState(Object args) {
        notifyActionState(args);
    }

    @Nullable
    public ActionState getCurrentActionState() {
        return currentActionState;
    }

    public void onLogActionStateChange(@NonNull ActionState actionState) {
    }

    public final void notifyActionState(Object args) {
        // The casts assume args is an ActionState; setActionState is the path in this class that
        // guarantees this.
        onLogActionStateChange((ActionState) args);

        // Stored before the callback runs, so getCurrentActionState called inside onStateChange
        // already returns this state.
        currentActionState = (ActionState) args;
        // Notify action state when callback is available
        if (actionStateChangeCallback != null) {
            // Invoke action state callback
            actionStateChangeCallback.onStateChange(getIActionInfo(), new IActionState<ActionState>() {
                @Override
                public ActionState getState() {
                    return (ActionState) args;
                }
            });
        }
    }

    @Override
    public void releaseResource() {
        super.releaseResource();
        // After release, states posted later still update currentActionState but no longer reach
        // any callback.
        this.actionStateChangeCallback = null;
    }
}
