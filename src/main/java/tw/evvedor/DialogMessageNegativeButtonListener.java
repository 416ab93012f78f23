/*
 * Two-stage click handler. The first click sets the dialog's negative button to show message.
 * Clicking that negative button then sets the positive button to secondMessage with no listener.
 * The dialog field must be assigned first.
 */
package tw.evvedor;

import android.view.View;

class DialogMessageNegativeButtonListener implements View.OnClickListener {
    public DialogMessage dialog;
    public String message;
    public String secondMessage;
    @Override
    public void onClick(View v) {
        dialog.setNegativeButton(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setPositiveButton(secondMessage, null);
            }
        });
    }
}
