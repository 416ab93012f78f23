/*
 * Shows a full-screen waiting dialog that counts down in one-second ticks. The constructor sets
 * the layout, and onCreate builds and starts the timer using the seconds and message resource held
 * at that point. Each tick rewrites the message text and passes the whole seconds left to an
 * optional listener. When time runs out the dialog cancels itself, and dismiss stops the timer.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class DialogCounting extends Dialog {
    public CountDownTimer timer = null;
    /**
     * Default for the three-argument constructor. This exact value makes onTick show only the
     * message followed by "...", with no seconds count.
     */
    public int seconds = 100000;
    public int messageResId;
    public IOnCountDownListener listener = null;


    public DialogCounting(@NonNull Context context, int themeResId, int messageResId, int seconds) {
        super(context, themeResId);
        this.seconds = seconds ;
        this.messageResId = messageResId;
        initView();
    }

    public DialogCounting(@NonNull Context context, int themeResId, int messageResId) {
        super(context, themeResId);
        this.messageResId = messageResId;
        initView();
    }

    /**
     * Takes effect on the next tick, because each tick reads the resource again.
     */
    public void setMessageResId(int messageResId){
        this.messageResId = messageResId;
    }



    /**
     * The timer is assigned only in onCreate, so this expects the dialog to have been created
     * before it is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        timer.cancel();
    }

    public void setListener(IOnCountDownListener listener) {
        this.listener = listener;
    }


    public interface IOnCountDownListener {
        int onTick2(int second);
    }

    public final void initView() {
        setContentView(R.layout.dialog_counting);

        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = findViewById(R.id.counting_text_view);
        // seconds * 1000 is int arithmetic. For example, 30 gives a 30000 ms run with a tick every
        // 1000 ms.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                if(seconds == 100000){
                    textView.setText(getContext().getResources().getString(messageResId) + "...");
                }else {
                    // Integer division truncates the time left. For example, 12500 ms left is
                    // shown as "12 s".
                    textView.setText(getContext().getResources().getString(messageResId) + "..." + millisUntilFinished / 1000 + " s");
                }
                if(getListener() != null) {
                    // The listener's int return value is not used here.
                    getListener().onTick2((int) (millisUntilFinished / 1000));
                }
            }

            public void onFinish() {
                // Dialog.cancel ends in dismiss, and the overridden dismiss also stops the timer.
                DialogCounting.this.cancel();
            }
        }.start();
    }

    int getSeconds() {
        return seconds;
    }

    int getMessageResId() {
        return messageResId;
    }

    IOnCountDownListener getListener() {
        return listener;
    }


}
