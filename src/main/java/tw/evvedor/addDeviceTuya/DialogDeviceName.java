/*
 * Shows a name-entry dialog built on DialogMessage. newInstance sets the title, inflates a custom
 * layout that setupNameField fills, and attaches a positive button that calls onConfirmClicked.
 * The edit fields and confirm listener are static, so every instance shares them and the most
 * recent setup or setConfirmListener wins. The text watcher keeps the OK button disabled while the
 * name is empty.
 */
package tw.evvedor.addDeviceTuya;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import tw.evvedor.DialogMessage;
import tw.evvedor.R;
import tw.evvedor.Utility.TextUtility;
import tw.lanmeto.log.Debug;

public class DialogDeviceName extends DialogMessage {

    public static EditText nameEditText;
    public static EditText hintEditText;

    public static ConfirmClick confirmListener;

    public static EditText getNameEditText() {
        return nameEditText;
    }

    public static void setupNameField(String deviceName, DialogDeviceName self, View dialog_message) {

        hintEditText = (EditText) dialog_message.findViewById(R.id.hintEdit);
        // Only the name field is used here; the hint field is hidden.
        hintEditText.setVisibility(View.GONE);

        nameEditText = (EditText) dialog_message.findViewById(R.id.nameEdit);

        nameEditText.setText(deviceName);

        nameEditText.addTextChangedListener(new TextWatcher() { //建立文字輸入後監聽事件
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The watcher may fire before any positive button exists, so it returns early in
                // that case.
                if (self.getPositiveButton() == null)
                    return;

                self.getPositiveButton().setEnabled(!getNameEditText().getText().toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextUtility.showSoftKeyboard(nameEditText);
    }

    /**
     * An unchanged name only dismisses the dialog. A changed, non-empty name goes to
     * confirmListener, and this method does not dismiss the dialog on that path. An empty name
     * hits the invalid-precondition check and notifies no one.
     */
    public static void onConfirmClicked(String currentName, DialogDeviceName self, View view) {
        if (currentName.equals(nameEditText.getText().toString())) {
            self.dismiss();
            return;
        }

        if (nameEditText.getText().toString().isEmpty())
            Debug.invalidPrecondition();

        if(!currentName.equals(nameEditText.getText().toString()) && !nameEditText.getText().toString().equals("")) {		//輸入名稱跟原本有一樣就不修改
            if (confirmListener != null)
                confirmListener.onNameConfirmed(nameEditText.getText().toString());

        }
    }

    public static DialogDeviceName newInstance(Context context, String deviceName) {

        final DialogDeviceName dialog = new DialogDeviceName();
        dialog.setShowCancelIcon(false);
        dialog.setTitleText(context.getString(R.string.pleaseInputName_txt))
                .setCustomerLayout(R.layout.dialog_friendly, (View view) -> setupNameField(deviceName, dialog, view))
                .setPositiveButton(context.getString(R.string.ok_txt), (View view) -> onConfirmClicked(deviceName, dialog, view)); //確定

        return dialog;
    }

    /**
     * Although this is an instance method, it writes the static listener, so it affects every open
     * dialog of this type.
     */
    public void setConfirmListener(ConfirmClick listener) {
        confirmListener = listener;
    }

    public interface ConfirmClick {
        void onNameConfirmed(String newName);
    }
}
