/*
 * Full-screen loading dialog whose tip text stays hidden unless a message is given. The longer
 * constructors set cancelability and the cancel listener before laying out. showMessage sets the
 * content view again, so a second call replaces the earlier view and shows the new text.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class DialogWaiting extends Dialog {

    public TextView messageView;

    public DialogWaiting(Context context, int themeResId) {
        super(context, themeResId);
        initLayout();
    }

    public final void initLayout() {
        setContentView(R.layout.layout_setting_dialog_loading);
        // messageView stays null on this path, since only showMessage assigns it.
        View tip = findViewById(R.id.tipTextView);
        tip.setVisibility(View.GONE);
        Window window = getWindow();
        if (window != null) {
            // -1 by -1 is MATCH_PARENT both ways, so the dialog fills the screen.
            window.setLayout(-1, -1);
        }
    }

    public final void showMessage(String message) {
        setContentView(R.layout.layout_setting_dialog_loading);
        messageView = (TextView) findViewById(R.id.tipTextView);
        messageView.setText(message);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(-1, -1);
        }
    }

    public DialogWaiting(Context context, boolean cancelable, DialogInterface.OnCancelListener listener, int themeResId) {
        super(context, themeResId);
        setCancelable(cancelable);
        setOnCancelListener(listener);
        initLayout();
    }

    public DialogWaiting(Context context, boolean cancelable, String message, DialogInterface.OnCancelListener listener, int themeResId) {
        super(context, themeResId);
        setCancelable(cancelable);
        setOnCancelListener(listener);
        showMessage(message);
    }
}
