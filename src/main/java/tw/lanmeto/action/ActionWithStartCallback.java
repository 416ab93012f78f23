/*
 * Adds an optional start notification to ActionWithTimer. When the base class runs onStart on the
 * main thread, this class posts notifyActionStart. The onLogActionStart hook and the start
 * callback therefore run in a later main-thread message, after onStartAction has returned.
 */
package tw.lanmeto.action;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.callback.IActionStartCallback;

public abstract class ActionWithStartCallback<ActionInfo, Response> extends ActionWithTimer<ActionInfo, Response> {
     @Nullable
     private IActionStartCallback<ActionInfo> actionStartCallback;

     public ActionWithStartCallback(@Nullable ActionInfo actionInfo,
                                    @Nullable IActionStartCallback<ActionInfo> actionStartCallback,
                                    @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> actionFinishedCallback) {
          super(actionInfo, actionFinishedCallback);
          this.actionStartCallback = actionStartCallback;
     }

     /**
      * Final so subclasses cannot skip the start notification; to change it, override
      * onStartToSetActionStart instead.
      */
     @Override
     @MainThread
     @CallSuper
     public final void onStart(@NonNull StackTraceElement[] stackTraceElements) {
          super.onStart(stackTraceElements);
          onStartToSetActionStart();
     }

     public void onLogActionStart() {
     }

     public void onStartToSetActionStart() {
          setActionStart();
     }

     @Override
     public void releaseResource() {
          super.releaseResource();
          // Once this is cleared, a notifyActionStart that is still queued runs the log hook but
          // reaches no callback.
          this.actionStartCallback = null;
     }

     public void setActionStart() {
          new Handler(Looper.getMainLooper()).post(() -> notifyActionStart());
     }

     /**
      * The callback receives the IActionInfo wrapper built by ActionWithTimer, not the raw info
      * object.
      */
     public final void notifyActionStart() {
          // Log action start
          onLogActionStart();

          // Notify action start when callback is available
          if (actionStartCallback != null) {
               // Invoke action start callback
               actionStartCallback.onStart(actionInfo);
          }
     }
}
