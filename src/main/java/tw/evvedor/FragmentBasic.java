/*
 * Base class for fragments. It provides a waiting dialog that can be shown or dismissed through
 * bus events, a retry snackbar whose action broadcasts NetworkChangeUserNeedRetry, a debug
 * snackbar, keyboard hiding and back navigation. Each subclass registers on the bus in onStart and
 * unregisters in onStop. In onStart it also posts sticky title-bar color and toolbar type events
 * taken from overridable getters. Dismissing the waiting dialog goes through a delayed runnable on
 * a handler, which onDestroyView cancels along with the dialog.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.lanmeto.log.Debug;

/**
 * 目的 : 顯示於所有Fragment的Debug訊息功能
 * 說明 : OnStart()註冊、OnStop()取消註冊
 */
public abstract class FragmentBasic extends Fragment {
    //Waiting dialog
    public DialogWaiting waitingDialog = null;
    /**
     * Read only by dismissWaitingDialog. While it is null, dismissal always waits 1300 ms.
     */
    public Date lastShownTime = null;
    public Handler handler = new Handler();
    /**
     * A single Runnable instance, so that removeCallbacks in onDestroyView can cancel any pending
     * delayed dismissal.
     */
    public Runnable dismissRunnable = () -> dismissDialog();

    //Snackbar for retrying network action
    public Snackbar retrySnackbar;

    //Snackbar for debugging
    public Snackbar debugSnackbar;

    /**
     * Every registered FragmentBasic reacts to this event. The cancel listener may be null.
     */
    public static class ShowWaitingDialogEvent {
        public DialogInterface.OnCancelListener cancelListener;

        public ShowWaitingDialogEvent(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public DialogInterface.OnCancelListener getCancelListener() {
            return cancelListener;
        }
    }

    public static class DismissWaitingDialogEvent {
        public DialogInterface.OnDismissListener dismissListener;

        public DismissWaitingDialogEvent(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }

        public DialogInterface.OnDismissListener getDismissListener() {
            return dismissListener;
        }
    }

    /**
     * Posted when the retry snackbar's action is tapped.
     */
    public static class NetworkChangeUserNeedRetry {
        public NetworkChangeUserNeedRetry() {
        }
    }

    /**
     * Carries a color resource id, as returned by getTitleBarColor, not a resolved color value.
     */
    public static class ChangeTitleBarColorEvent {
        public int color;

        public ChangeTitleBarColorEvent(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        } else {
            Debug.invalidPrecondition();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowWaitingDialogEvent _showWaitingDialogEvent) {
        showWaitingDialog(_showWaitingDialogEvent.getCancelListener());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DismissWaitingDialogEvent _dimissWaitingDialogEvent) {
        dismissWaitingDialog(_dimissWaitingDialogEvent.getDismissListener());
    }

    /**
     * Needs an attached activity. With no focused view, a new View stands in to supply the window
     * token.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getContext());
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showWaitingDialog(DialogInterface.OnCancelListener cancelListener) {
        // Returns without creating a dialog if one is already showing or the fragment has no
        // context. A null cancel listener is allowed.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        waitingDialog = new DialogWaiting(context, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialogInterface);
                }
            }
        }, R.style.AppTheme_TRANSLUCENT_DIALOG_NOT_DIM);
        waitingDialog.setOnDismissListener(null);
        waitingDialog.show();
    }

    /**
     * Same as showWaitingDialog, but it shows a message and uses the AppTheme_TRANSLUCENT_DIALOG
     * theme instead of the no-dim variant.
     */
    public void showWaitingDialogWithMessage(DialogInterface.OnCancelListener cancelListener, String message) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        waitingDialog = new DialogWaiting(context, true, message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelListener != null) {
                    cancelListener.onCancel(dialogInterface);
                }
            }
        }, R.style.AppTheme_TRANSLUCENT_DIALOG);
        waitingDialog.setOnDismissListener(null);
        waitingDialog.show();
    }

    public void showRetrySnackbar(String message, String actionMessage) {
        // At most one retry snackbar shows at a time. It stays until dismissed, and it needs a
        // view to attach to.
        if (retrySnackbar != null && retrySnackbar.isShown()) {
            return;
        }

        if (getView() == null) {
            return;
        }

        Debug.logErrorAt("[SnackBar] " + message, 1);
        retrySnackbar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE);
        retrySnackbar.setAction(actionMessage, view -> onRetryClick(view));
        retrySnackbar.show();
    }

    /**
     * Static, so the snackbar action needs no fragment instance.
     */
    public static void onRetryClick(View view) {
        EventBus.getDefault().post(new NetworkChangeUserNeedRetry());
    }

    public void dismissRetrySnackbar() {
        if (retrySnackbar != null) {
            retrySnackbar.dismiss();
        }
    }

    /**
     * Unlike the retry snackbar, repeated calls are not blocked; the field holds only the latest
     * snackbar.
     */
    public void showDebugSnackbar(String message) {
        if (getView() == null) {
            return;
        }

        debugSnackbar = Snackbar.make(getView(), "[Debug] " + message, Snackbar.LENGTH_SHORT);
        debugSnackbar.show();
    }

    private void dismissDialog() {
        // Reads the field when the runnable runs, so it dismisses whichever waiting dialog is
        // current at that moment.
        Dialog dialog = waitingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissWaitingDialog(DialogInterface.OnDismissListener dismissListener) {
        long dismissDelay = 0;
        if (lastShownTime != null) {
            // Example: shown 300 ms ago, the delay is 800 - 300 = 500 ms. Shown 1000 ms ago, it is
            // -200, so the 1300 ms branch is used.
            dismissDelay = 800 - (new Date().getTime() - lastShownTime.getTime());
        }

        if (waitingDialog != null) {
            // The listener is attached now, but it fires only when the delayed dismissal runs.
            // Each call posts another delayed runnable.
            waitingDialog.setOnDismissListener(dismissListener);
        }
        if (dismissDelay > 0) {
            handler.postDelayed(dismissRunnable, dismissDelay);
        } else {
            handler.postDelayed(dismissRunnable, 1300);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses any dialog at once and drops pending delayed dismissals, so none runs after
        // the view is gone.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }

        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Sticky posts let a receiver that registers later still get the latest values. Repeating
        // them in each onStart restores this fragment's bar color and toolbar type when it comes
        // back.
        EventBus.getDefault().postSticky(new ChangeTitleBarColorEvent(getTitleBarColor()));
        EventBus.getDefault().postSticky(new MainActivity.PtToolbarChangeEvent(getToolbarType()));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Defaults. Subclasses override these to change the title bar color and toolbar type posted in
     * onStart.
     */
    @ColorRes
    public int getTitleBarColor() {
        return R.color.white;
    }

    public int getToolbarType() {
        return 1;
    }
}
