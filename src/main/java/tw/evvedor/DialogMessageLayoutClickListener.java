/*
 * On click, sets the room-name-input layout as the custom layout of the dialog field, which must
 * be assigned before any click.
 */
package tw.evvedor;

import android.view.View;

class DialogMessageLayoutClickListener implements View.OnClickListener {
    public DialogMessage dialog;
    @Override
    public void onClick(View v) {
        dialog.setCustomerLayoutRes(R.layout.layout_dialog_room_name_input);
    }
}
