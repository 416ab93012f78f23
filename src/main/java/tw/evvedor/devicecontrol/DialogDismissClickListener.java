/*
 * Click listener that dismisses its dialog; dialog must be assigned before any click.
 */
package tw.evvedor.devicecontrol;

import android.view.View;

import tw.evvedor.DialogMessage;

class DialogDismissClickListener implements View.OnClickListener {
    public DialogMessage dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
