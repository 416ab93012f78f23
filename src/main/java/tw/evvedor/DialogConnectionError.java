/*
 * Shows a connection-error dialog whose layout is inflated once in the constructor and stretched
 * to the full window width with content height. The constructor sets the message text, and callers
 * then attach the button handlers through the two setters, chained if they like.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class DialogConnectionError extends Dialog {
    public int mode = 0;
    public Button positiveButton;
    public Button negativeButton;
    public TextView messageView;
    public DialogConnectionError(@NonNull Context context, int themeResId,int mode,String erroMessage) {
        super(context, themeResId);
        this.mode = mode;

        View view = LayoutInflater.from(context).inflate(R.layout.animation_connection_error, null);
        setContentView(view);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        messageView = view.findViewById(R.id.message_view);
        positiveButton = view.findViewById(R.id.ok_button);
        negativeButton = view.findViewById(R.id.cancel_button);

        // An empty message falls back to the default connection-error string. The argument must
        // not be null, because equals is called on it.
        if(erroMessage.equals(""))
        {
            erroMessage = context.getString(R.string.connection_error);
        }
        messageView.setText(erroMessage);

    }

    /**
     * Returns this so both listeners can be set in one chained expression. If the layout has no
     * such button, the listener is simply not set.
     */
    public DialogConnectionError setPositiveClickListener(View.OnClickListener listener) {
        if (positiveButton != null) {
            positiveButton.setOnClickListener(listener);
        }
        return this;
    }

    public DialogConnectionError setNegativeClickListener(View.OnClickListener listener) {
        if (negativeButton != null) {
            negativeButton.setOnClickListener(listener);
        }
        return this;
    }

}
