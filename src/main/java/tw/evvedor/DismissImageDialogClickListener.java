/*
 * Dismisses the dialog set in its field when clicked, allowing state loss.
 */
package tw.evvedor;

import android.view.View;

class DismissImageDialogClickListener implements View.OnClickListener {
    public DialogMessageWithImage dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismissAllowingStateLoss();
    }
}
