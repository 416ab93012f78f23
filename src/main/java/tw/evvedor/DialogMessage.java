/*
 * Message dialog on the dialog_message layout, optionally placed by its arguments and optionally
 * closed by itself after a delay. The delay must be set before the view is created, because
 * onViewCreated is the only place that schedules the task.
 */
package tw.evvedor;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

public class DialogMessage extends DialogMessageTemplate {
    public int autoDismissDelay = 0;
    /**
     * Created with the instance, so it posts to the looper of the thread that constructs the
     * dialog.
     */
    public Handler handler = new Handler();
    public Runnable autoDismissTask = new Runnable() {
        @Override public void run() {
            DialogMessage.this.dismissAllowingStateLoss();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public void bindButtons(Button positiveButton, String positiveButtonText,
                               ButtonStyle positiveStyle, Button negativeButton, String negativeButtonText,
                               ButtonStyle negativeStyle, Button neutralButton, String neutralButtonText,
                               ButtonStyle neutralStyle) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // The position and height ratios come from PercentageY and PercentageHeight, each 0
            // when absent; without arguments the base values stay.
            super.setYRatio(getArguments().getFloat("PercentageY",0.0f));
            super.setHeightRatio(getArguments().getFloat("PercentageHeight",0.0f));
        }
        // A delay of 0 or less means no auto-dismiss; e.g. 2000 closes the dialog 2000 ms after
        // its view is created.
        if (autoDismissDelay > 0) {
            handler.postDelayed(autoDismissTask, autoDismissDelay);
        }
    }

    public static DialogMessage create(){
        // New instances hide the cancel icon.
        return (DialogMessage) new DialogMessage().setShowCancelIcon(false);
    }

    public DialogMessageTemplate setAutoDismissDelay(int autoDismissDelay) {
        this.autoDismissDelay = autoDismissDelay;
        return this;
    }
}
