/*
 * On click, sets the dialog's message text to the message field; both fields must be assigned
 * before a click.
 */
package tw.evvedor;

import android.view.View;

class DialogMessageSetMessageListener implements View.OnClickListener {
    public DialogMessage dialog;
    public String message;
    @Override
    public void onClick(View v) {
        dialog.setMessage(message);
    }
}
