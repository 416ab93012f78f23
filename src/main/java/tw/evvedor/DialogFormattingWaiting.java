/*
 * Full-screen dialog showing the password-reset title and the formatting message, with a close
 * button that cancels it. A failing dismiss is logged instead of thrown.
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

import tw.evvedor.Utility.ButtonEffectUtility;
import tw.lanmeto.log.Debug;

public class DialogFormattingWaiting extends Dialog {
    public TextView messageView;
    public TextView titleView;
    public TextView detailView;

    public CountDownTimer firstTimer = null;
    public CountDownTimer secondTimer = null;
    public int counter = 0;
    public boolean running = true;

    public ImageView closeButton;

    public DialogFormattingWaiting(Context context, int theme) {
        super(context, theme);
        // Content view and window size are set in the constructor, before onCreate looks up the
        // views.
        initLayout();
    }

    public final void initLayout(){
        this.setContentView(R.layout.dialog_formatting);
        Window window = getWindow();
        if(window!=null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void dismiss(){
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            Debug.logError(e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.btn_close);
        ButtonEffectUtility.applyEffect(closeButton);
        titleView = findViewById(R.id.tv_formatting_title);
        messageView = findViewById(R.id.tv_formatting_message);
        titleView.setText(R.string.password_reset_title);
        messageView.setText(R.string.formatting_message);
        detailView = findViewById(R.id.tv_formatting_detail);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View view) {
        // cancel rather than dismiss, so any cancel listener runs before the dialog closes.
        cancel();
    }
}
