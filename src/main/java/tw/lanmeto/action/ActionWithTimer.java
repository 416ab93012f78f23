/*
 * Base for asynchronous actions. start arms an optional timeout and posts onStart and
 * onStartAction to the main thread; the subclass later reports success, a failure Throwable, a
 * stop or a custom result through setActionResult. Every report is posted to the main thread,
 * where trySetActionResult lets only the first one through. That result is logged, cancels the
 * timer, is handed to the finished callback and triggers releaseResource. Stack traces are
 * captured on the reporting thread before posting, so the logs point at the caller rather than the
 * Handler.
 */
package tw.lanmeto.action;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import tw.lanmeto.action.callback.IActionFinishedWithCustomResponseCallback;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

/**
 * An action with an optional timeout that reports its result only once, on the main thread.
 */
public abstract class ActionWithTimer<ActionInfo, Response> {
    /**
     * Result codes kept in actionResult. Only RESULT_NON means unfinished; any other value is
     * final once trySetActionResult has stored it.
     */
    public static final int RESULT_NON = 0;
    public static final int RESULT_ACTION_SUCCESS = 1;
    public static final int RESULT_ACTION_FAIL = 2;
    public static final int RESULT_ACTION_STOPTED = 3;
    public static final int RESULT_ACTION_TIMEOUT = 4;
    /**
     * Log levels returned by getActionResultLogLevel. onLogActionResult picks the Debug call by
     * this value and treats anything outside 1..5 as an invalid precondition.
     */
    public static final int ACTION_LOG_LEVEL_VERBOSE = 1;
    public static final int ACTION_LOG_LEVEL_INFO = 2;
    public static final int ACTION_LOG_LEVEL_DEBUG = 3;
    public static final int ACTION_LOG_LEVEL_MESSAGE = 4;
    public static final int ACTION_LOG_LEVEL_ERROR = 5;

    /**
     * Null until start runs; besides timing out, it marks the action as started for both start and
     * isRunning.
     */
    @Nullable
    private Timer timeoutTimer = null;
    /**
     * Indicate that this action already called finished!(success, fail or timeout)
     * onFinished callback is related to this flag
     */
    private int actionResult = RESULT_NON;

    /**
     * Cleared in a message posted by releaseResource; setActionFinishedCallback can replace it at
     * any time.
     */
    @Nullable
    private IActionFinishedWithCustomResponseCallback<ActionInfo, Response> actionFinishedCallback = null;

    /**
     * Wrapper built in the constructor, so it is non-null after construction even when the raw
     * info is null.
     */
    @NonNull
    protected IActionInfo<ActionInfo> actionInfo = null;

    /**
     * You can set param to both Info and Callback Method
     */
    public ActionWithTimer(@Nullable ActionInfo actionInfo,
                           @Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> actionFinishedCallback) {
        // The wrapper reads the action name through the outer instance, so a subclass override of
        // getActionName applies.
        this.actionInfo = new IActionInfo<ActionInfo>() {
            @Override
            public ActionWithTimer getAction() {
                return ActionWithTimer.this;
            }

            @Override
            public ActionInfo getActionInfo() {
                return actionInfo;
            }

            @Override
            public String getActionName() {
                return ActionWithTimer.this.getActionName();
            }
        };
        this.actionFinishedCallback = actionFinishedCallback;
    }

    /**
     * Runs as a posted message after releaseResource. If a result is already stored,
     * trySetActionResult rejects STOPTED without logging. If releaseResource was called before any
     * result, the action is marked stopped without notifying anyone.
     */
    private void finishAndClearCallback(@NonNull StackTraceElement[] stackTraceElements) {
        trySetActionResult(RESULT_ACTION_STOPTED, stackTraceElements);
        actionFinishedCallback = null;
    }

    /**
     * Provide overwrite method, so that we dont care about threading
     */
    public void setActionResult(@NonNull Response response) {
        // The lambda serves as the IActionResponse that returns the given response.
        setActionResult(RESULT_ACTION_SUCCESS, () -> response);
    }

    /**
     * Provide overwrite method, so that we dont care about threading
     */
    public void setActionResult(int actionResult, @Nullable IActionResponse<Response> actionResponse) {
        // Captured here, on the caller's thread, so the result log shows where the result was set.
        StackTraceElement[] stackTraceElements = Debug.currentStackTrace();
        new Handler(Looper.getMainLooper()).post(
                () -> handleActionResult(actionResult, actionResponse, stackTraceElements));
    }

    /**
     * Routes a failure through finishWithThrowable, which stores RESULT_ACTION_FAIL and calls
     * onFailure instead of onResponse.
     */
    public void setActionResult(@NonNull Throwable throwable) {
        StackTraceElement[] stackTraceElements = Debug.currentStackTrace();
        new Handler(Looper.getMainLooper()).post(
                () -> handleActionThrowable(throwable, stackTraceElements));
    }

    public synchronized void start() {
        // A second start is ignored, even after the action has finished, because the timer
        // reference is never reset.
        if (this.timeoutTimer != null) {
            return;
        }
        // Daemon timer thread, so a pending timeout does not keep the process alive.
        this.timeoutTimer = new Timer(true);
        long timeout = getMsTimeout();
        // A timeout of 0 (the default) or below schedules nothing, but the timer is still created,
        // so isRunning becomes true.
        if (timeout > 0) {
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread; setActionResult posts it to the main thread, where
                    // it is dropped if another result came first.
                    setActionResult(RESULT_ACTION_TIMEOUT, null);
                }
            }, timeout);
        }

        StackTraceElement[] stackTraceElements = Debug.currentStackTrace();
        // Posted rather than called, so onStart and onStartAction run on the main thread even when
        // start is called from another thread.
        new Handler(Looper.getMainLooper()).post(
                () -> handleActionStart(stackTraceElements));
    }

    public void stop() {
        // Reported like any other result: it reaches onResponse with a null response and is logged
        // at error level by the default getActionResultLogLevel.
        setActionResult(RESULT_ACTION_STOPTED, null);
    }

    @MainThread
    public void onStart(@NonNull StackTraceElement[] stackTraceElements) {
    }


    /**
     * Subclass work starts here; without a later setActionResult or stop, and with no timeout, the
     * action never finishes.
     */
    @MainThread
    public abstract void onStartAction(@NonNull StackTraceElement[] stackTraceElements);

    /**
     * Safely get action name
     */
    @NonNull
    public String getActionName() {
        String temp = this.getClass().getName();
        // Example: tw.lanmeto.action.FooAction yields FooAction, and a nested class keeps its
        // Outer$Inner form. With no dot, lastIndexOf gives -1 and the whole name is kept.
        return temp.substring(temp.lastIndexOf(".") + 1);
    }

    /**
     * Used to override unifined log tag(For log interception)
     */
    public abstract String getLoggingInterceptorTag();

    public boolean isRunning() {
        // True only between start and the first stored result.
        return (actionResult == RESULT_NON && this.timeoutTimer != null);
    }

    private void handleActionResult(int actionResult, IActionResponse<Response> actionResponse, @NonNull StackTraceElement[] stackTraceElements) {
        finishWithResponse(actionResult, actionResponse, stackTraceElements);
    }

    private void handleActionThrowable(@NonNull Throwable throwable, @NonNull StackTraceElement[] stackTraceElements) {
        finishWithThrowable(throwable, stackTraceElements);
    }

    private void handleActionStart(@NonNull StackTraceElement[] stackTraceElements) {
        startIfRunning(stackTraceElements);
    }

    /**
     * Only the first result passes; a late timeout or stop that arrives after success returns here
     * with nothing logged or delivered.
     */
    public final void finishWithResponse(int actionResult, IActionResponse<Response> actionResponse, @NonNull StackTraceElement[] stackTraceElements) {
        if (!trySetActionResult(actionResult, stackTraceElements)) {
            return;
        }

        // Log action result
        String responseStr = "";

        if (actionResponse != null) {
            responseStr = "response = ";
            // Error-level results log the response through Debug.toJson4 and all others use
            // Debug.describe; by default every result except success is error level.
            if (getActionResultLogLevel(actionResult) == ACTION_LOG_LEVEL_ERROR) {
                responseStr += Debug.toJson4(actionResponse.getResponse());
            } else {
                responseStr += Debug.describe(actionResponse.getResponse());
            }
        } else {

            responseStr = "response = null";
        }
        // Example: a timeout gives the description "actionResult = 4 (RESULT_ACTION_TIMEOUT)" and
        // "response = null".
        onLogActionResult(actionResult, actionResponse , "actionResult = " + actionResult + " (" + convertActionResultStr(actionResult) + ")", responseStr, stackTraceElements);

        // Cancelling stops a pending timeout task; a task that already fired is rejected by
        // trySetActionResult instead.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (actionFinishedCallback != null) {
            // onFinished is called before onResponse, both on the main thread.
            actionFinishedCallback.onFinished(actionInfo);
            actionFinishedCallback.onResponse(actionInfo, actionResponse, actionResult);
        }
        // Subclasses extend releaseResource to drop their own callbacks. It posts the clearing of
        // the finished callback rather than doing it at once.
        releaseResource();
    }

    /**
     * @return Log level define at ACTION_LOG_LEVEL_xxx
     */
    public int getActionResultLogLevel(@NonNull Throwable throwable) {
        // Override to log failures at a lower level; the default treats every Throwable as an
        // error.
        return ACTION_LOG_LEVEL_ERROR;
    }

    /**
     * @return Log level define at ACTION_LOG_LEVEL_xxx
     */
    public int getActionResultLogLevel(int actionResult) {
        // Only success logs at info level; fail, stop, timeout and unknown codes all log as
        // errors.
        switch (actionResult) {
            case RESULT_ACTION_SUCCESS:
                return ACTION_LOG_LEVEL_INFO;
            default:
                return ACTION_LOG_LEVEL_ERROR;
        }
    }

    public final void finishWithThrowable(@NonNull Throwable throwable, @NonNull StackTraceElement[] stackTraceElements) {
        if (!trySetActionResult(RESULT_ACTION_FAIL, stackTraceElements)) {
            return;
        }

        // Log action result
        String desc = "throwable = ";
        // getMessage may be null, in which case the text reads "throwable = null".
        desc += throwable.getMessage();
        onLogActionResult(throwable, desc, stackTraceElements);

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        if (actionFinishedCallback != null) {
            actionFinishedCallback.onFinished(actionInfo);
            actionFinishedCallback.onFailure(actionInfo, throwable);
        }
        releaseResource();
    }

    /**
     * Subclasses may add names for their own codes; unknown codes map to an empty string.
     */
    @CallSuper
    @NonNull
    public String convertActionResultStr(int actionResult) {
        switch (actionResult) {
            case RESULT_NON:
                return "RESULT_NON";
            case RESULT_ACTION_FAIL:
                return "RESULT_ACTION_FAIL";
            case RESULT_ACTION_SUCCESS:
                return "RESULT_ACTION_SUCCESS";
            case RESULT_ACTION_STOPTED:
                return "RESULT_ACTION_STOPTED";
            case RESULT_ACTION_TIMEOUT:
                return "RESULT_ACTION_TIMEOUT";
            default:
                return "";
        }
    }

    @MainThread
    public void onLogActionResult(int actionResult, @Nullable IActionResponse<Response> actionResponse, @NonNull String actionInfoBindingDesc, @NonNull String responseStr, @NonNull StackTraceElement[] stackTraceElements) {
        // Overriding getActionResultLogLevel moves a result between the error branch and the
        // levelled branch below.
        int resultLogLevel = getActionResultLogLevel(actionResult);

        // Get description of actionInfo
        String actionInfoDescStr = String.valueOf(actionInfo.getActionInfo());

        switch (resultLogLevel) {
            case ACTION_LOG_LEVEL_ERROR:
                // The error branch writes two entries: the action info through the tagged logger,
                // then the result with the captured trace.
                Debug.logWithTagAndMessage(getLoggingInterceptorTag(), getActionName() + ", actionInfo = " + Debug.truncateMessage(actionInfoDescStr));
                Debug.logErrorWithTrace(getActionName() + ", " + actionInfoBindingDesc + " " + Debug.truncateMessage(responseStr), stackTraceElements);
                // The description holds the result name from convertActionResultStr, so only
                // TIMEOUT results pass an EventActionTimeout to EventBus.getDefault().post.
                if (actionInfoBindingDesc != null && actionInfoBindingDesc.contains("TIMEOUT")) {
                    EventBus.getDefault().post(new EventActionTimeout());
                }
                break;
            default:
                // Non-error levels combine everything into one message, which goes to the logger
                // for that level.
                String msg = getActionName() + ", " + actionInfoBindingDesc + ", actionInfo = " + Debug.truncateMessage(actionInfoDescStr) + "\n, " + Debug.truncateMessage(responseStr);
                switch (resultLogLevel) {
                    case ACTION_LOG_LEVEL_VERBOSE:
                        Debug.logVerboseWithTagAndMessage(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_INFO:
                        Debug.logWithTagAndMessage(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_DEBUG:
                        Debug.logDebugWithTag(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_MESSAGE:
                        Debug.logMessage(msg);
                        break;
                    default:
                        // Reached only when an override returns a level outside the defined
                        // constants.
                        Debug.invalidPrecondition();
                        break;
                }
        }
    }

    @MainThread
    public void onLogActionResult(@NonNull Throwable throwable, @NonNull String actionInfoBindingDesc, @NonNull StackTraceElement[] stackTraceElements) {
        // Same layout as the result overload but without the timeout event, since a Throwable
        // result is always FAIL.
        int resultLogLevel = getActionResultLogLevel(throwable);
        // Get description of actionInfo
        String actionInfoDescStr = String.valueOf(actionInfo.getActionInfo());

        switch (resultLogLevel) {
            case ACTION_LOG_LEVEL_ERROR:
                Debug.logWithTagAndMessage(getLoggingInterceptorTag(), getActionName() + ", actionInfo = " + Debug.truncateMessage(actionInfoDescStr));
                Debug.logErrorWithTrace(getActionName() + ", (Throwable) " + Debug.truncateMessage(actionInfoBindingDesc), stackTraceElements);
                break;
            default:
                String msg = getActionName() + ", actionInfo = " + Debug.truncateMessage(actionInfoDescStr) + "\n, (Throwable) " + Debug.truncateMessage(actionInfoBindingDesc);
                switch (resultLogLevel) {
                    case ACTION_LOG_LEVEL_VERBOSE:
                        Debug.logVerboseWithTagAndMessage(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_INFO:
                        Debug.logWithTagAndMessage(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_DEBUG:
                        Debug.logDebugWithTag(getLoggingInterceptorTag(), msg);
                        break;
                    case ACTION_LOG_LEVEL_MESSAGE:
                        Debug.logMessage(msg);
                        break;
                    default:
                        Debug.invalidPrecondition();
                        break;
                }
        }
    }

    /**
     * Set current action result to another integer(avoid repeated with same event)
     *
     * @return False when it has been set before
     */
    public final synchronized boolean trySetActionResult(int actionResult, @NonNull StackTraceElement[] stackTraceElements) {
        // Don't restart finished Action, or set actionResult to RESULT_NON
        if (actionResult == RESULT_NON || this.actionResult != RESULT_NON) {
            // Example: success is stored, then a timeout arrives, so the timeout is refused and
            // logged with its trace. A refused STOPTED, such as the one from releaseResource,
            // stays silent.
            if (actionResult != RESULT_ACTION_STOPTED) {
                // It makes no sense to register ACTION_STOPPED because it will be fired when an action is cancelled, so that we don't have to record it!
                Debug.logWithStackTrace("Repeat set action result, value = " + actionResult, stackTraceElements);
            }
            return false;
        }
        // The check and this write happen under the instance lock, so two concurrent callers
        // cannot both succeed.
        this.actionResult = actionResult;
        return true;
    }

    public int getActionResult() {
        return actionResult;
    }

    /**
     * Override it when you wish to change default timeout
     */
    public long getMsTimeout() {
        // Zero means no timeout task, as checked in start.
        return 0;
    }

    public final void startIfRunning(@NonNull StackTraceElement[] stackTraceElements) {
        // The posted start may run after a stop or timeout has already finished the action; in
        // that case neither hook runs.
        if (!isRunning()) {
            return;
        }
        // onStart runs before onStartAction; ActionWithStartCallback uses onStart to queue its
        // start notification.
        onStart(stackTraceElements);
        onStartAction(stackTraceElements);
    }

    public void releaseResource() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        // Mark as stopped and drop the finished callback on the main thread
        StackTraceElement[] stackTraceElements = Debug.currentStackTrace();
        new Handler(Looper.getMainLooper()).post(
                () -> finishAndClearCallback(stackTraceElements));
    }

    /**
     * The callback set before the result is stored is the one notified; the message posted by
     * releaseResource clears it afterwards.
     */
    public void setActionFinishedCallback(@Nullable IActionFinishedWithCustomResponseCallback<ActionInfo, Response> actionFinishedCallback) {
        this.actionFinishedCallback = actionFinishedCallback;
    }

    @Nullable
    public IActionFinishedWithCustomResponseCallback<ActionInfo, Response> getIActionFinishedCallback(){
        return this.actionFinishedCallback;
    }

    @NonNull
    public IActionInfo<ActionInfo> getIActionInfo(){
        return actionInfo;
    }

    /**
     * Posted to the default EventBus for timed-out results; as an inner class, each instance is
     * bound to the action that posts it.
     */
    public class EventActionTimeout{

    }
}
