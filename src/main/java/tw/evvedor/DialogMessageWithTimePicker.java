/*
 * Builds a message dialog that shows a time picker as its custom layout. The factory registers a
 * callback that does nothing and hides the cancel icon. After the base onViewCreated has inflated
 * the layout, the picker is looked up and set to 24-hour or 12-hour mode from the constructor
 * flag.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

public class DialogMessageWithTimePicker extends DialogMessage {
    public boolean is24Hour = true;

    public TimePicker timePicker;

    public DialogMessageWithTimePicker() {
    }

    public DialogMessageWithTimePicker(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public static void ignoreClick(View customerLayout) {
    }

    /* ************************* extend function or listener ************************* */
    public static DialogMessageWithTimePicker newInstance24Hour(boolean is24Hour) {
        DialogMessageWithTimePicker dialog = new DialogMessageWithTimePicker(is24Hour);

        dialog.setCustomerLayout(R.layout.dialog_content_layout_time_picker,
                DialogMessageWithTimePicker::ignoreClick);
        dialog.setShowCancelIcon(false);

        return dialog;
    }

    public TimePicker getTimePicker() {
        return this.timePicker;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker exists only after onViewCreated; getTimePicker returns null before then.
        timePicker = view.findViewById(R.id.time_picker_content_time);
        timePicker.setIs24HourView(is24Hour);
    }
}
