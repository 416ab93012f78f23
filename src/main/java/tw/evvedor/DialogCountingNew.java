/*
 * Shows a full-screen lost-connection dialog driven by two equal-length countdown timers that hand
 * off to each other. Both timers are built in onCreate, and only the first is started. When the
 * first finishes it increments stage and starts the second. When the second finishes it either
 * restarts the first or closes the dialog, depending on stage and cancellable. The close button
 * and dismiss stop both timers.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tw.evvedor.Utility.ButtonEffectUtility;
import tw.lanmeto.log.Debug;

public class DialogCountingNew extends Dialog {
    public ImageView closeButton;
    public TextView titleView;
    public TextView subtitleView;
    public TextView hintView;
    public CountDownTimer firstTimer = null;
    public CountDownTimer secondTimer = null;
    public int stage = 0; //0 first timer , 1 1st~2nd timer , 2 second timer
    /**
     * When false, the dialog closes at the end of the first run of the second timer, instead of
     * cycling back to the first timer.
     */
    public boolean cancellable = true;
    public int seconds ;
    public int messageResId;


    public DialogCountingNew(@NonNull Context context, int themeResId, int messageResId, int seconds) {
        super(context, themeResId);
        this.seconds = seconds ;
        this.messageResId = messageResId;
        initView();
    }



    /**
     * cancel leads to the overridden dismiss, which stops both timers.
     */
    private void onCloseClicked(View view){
        this.cancel();
    }

    /**
     * super.dismiss runs before the timers are cancelled. If an IllegalArgumentException is
     * thrown, it is logged, and the remaining statements in the try are skipped.
     */
    @Override
    public void dismiss() {
        try{
            super.dismiss();
            firstTimer.cancel();
            secondTimer.cancel();
        }catch (IllegalArgumentException e){
            Debug.logError(e.toString());
        }

    }



    public final void initView() {
        setContentView(R.layout.dialog_counting_new);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        closeButton = findViewById(R.id.counting_close_button);
        // The close button is looked up in onCreate, so these views exist only after the dialog
        // has been created.
        ButtonEffectUtility.applyEffect(closeButton);
        titleView = findViewById(R.id.text_title);
        subtitleView = findViewById(R.id.text_subtitle);
        hintView = findViewById(R.id.text_hint);



        closeButton.setOnClickListener(v -> {
            onCloseClicked(v);
        });



        // Started at once. Its onFinish uses secondTimer, which is assigned just below and so
        // exists before the first run can end.
        firstTimer = new CountDownTimer(seconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                    titleView.setText(getContext().getResources().getString(R.string.lost_connection) +"..." + millisUntilFinished / 1000 +" Sec");
                    subtitleView.setText(getContext().getResources().getString(R.string.please_wait));
            }

            public void onFinish() {
                titleView.setText(getContext().getResources().getString(messageResId));
                // stage becomes 1 after the first run of this timer and 2 after its second run.
                // Nothing else in the shown flow changes it.
                stage++;
                secondTimer.start();
            }
        }.start();

        // Built but not started here. Only firstTimer's onFinish starts it.
        secondTimer = new CountDownTimer(seconds *1000, 1000){
            @Override
            public void onTick(long millisUntilFinished) {
                    titleView.setText(getContext().getResources().getString(R.string.lost_connection));
                    subtitleView.setText(getContext().getResources().getString(R.string.please_wait) + "..." + millisUntilFinished / 1000 + " Sec");

            }

            @Override
            public void onFinish() {
                if(!isCancellable()){
                    DialogCountingNew.this.cancel();
                    return;
                }

                // Worked example with seconds = 10: the first timer runs 10 s (stage 1), then the
                // second runs 10 s and shows the hint. The first runs again for 10 s (stage 2),
                // and the second runs 10 s, then the dialog cancels, about 40 s in all.
                if(getStage() == 1){
                    getHintView().setVisibility(View.VISIBLE);
                    // Cancelling before start resets a timer that has already finished, so the
                    // next run counts from the full length again.
                    getFirstTimer().cancel();
                    getFirstTimer().start();
                }
                if(getStage() == 2){
                    DialogCountingNew.this.cancel();
                }
            }
        };
    }



    int getMessageResId() {
        return messageResId;
    }

    CountDownTimer getFirstTimer() {
        return firstTimer;
    }

    CountDownTimer getSecondTimer() {
        return secondTimer;
    }

    TextView getTitleView() {
        return titleView;
    }

    TextView getSubtitleView() {
        return subtitleView;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    int getStage() {
        return stage;
    }

    int addStage(int add) {
        return stage += add;
    }

    boolean isCancellable() {
        return cancellable;
    }

    TextView getHintView() {
        return hintView;
    }


}
