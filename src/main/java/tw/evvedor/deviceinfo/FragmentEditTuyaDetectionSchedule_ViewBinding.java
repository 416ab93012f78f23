/*
 * Binds the schedule fragment's thirteen view fields to the views of its layout. It routes clicks
 * on the time-picker, action-picker and save buttons to onTimePickerClicked, onDetectActionClicked
 * and onSaveScheduleClicked. The constructor must run after the layout is inflated, since each
 * lookup requires its view. unbind reverses every step and may run only once.
 */
package tw.evvedor.deviceinfo;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentEditTuyaDetectionSchedule_ViewBinding implements Unbinder
{
    public FragmentEditTuyaDetectionSchedule target;
    /**
     * The three clickable views are kept here so unbind can remove their listeners after the
     * fragment's fields are nulled.
     */
    public View timePickerView;
    public View actionPickerView;
    public View saveView;

    @UiThread
    public FragmentEditTuyaDetectionSchedule_ViewBinding(final FragmentEditTuyaDetectionSchedule target, View source)
    {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing, and its message names both the field and
        // the method that depend on that view; castView then checks the type.
        view = Utils.findRequiredView(source, R.id.btnTimePicker, "field 'btnTimePicker' and method 'onTimePickerClicked'");
        target.btnTimePicker = Utils.castView(view, R.id.btnTimePicker, "field 'btnTimePicker'", ImageButton.class);
        timePickerView = view;
        // DebouncingOnClickListener is ButterKnife's listener that suppresses rapid repeat clicks,
        // so a quick double tap triggers one call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTimePickerClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnActionPicker, "field 'btnActionPicker' and method 'onDetectActionClicked'");
        target.btnActionPicker = Utils.castView(view, R.id.btnActionPicker, "field 'btnActionPicker'", ImageButton.class);
        actionPickerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDetectActionClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveScheduleClicked'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveScheduleClicked();
            }
        });
        // The text views and check boxes get no click handlers; they are only looked up and
        // type-checked.
        target.tvTuyaScheduleTimePicker = Utils.findRequiredViewAsType(source, R.id.tvTuyaScheduleTimePicker, "field 'tvTuyaScheduleTimePicker'", TextView.class);
        target.tvTuyaDetectActionPicker = Utils.findRequiredViewAsType(source, R.id.tvTuyaDetectActionPicker, "field 'tvTuyaDetectActionPicker'", TextView.class);
        target.cbSun = Utils.findRequiredViewAsType(source, R.id.cbSun, "field 'cbSun'", CheckBox.class);
        target.cbMon = Utils.findRequiredViewAsType(source, R.id.cbMon, "field 'cbMon'", CheckBox.class);
        target.cbTue = Utils.findRequiredViewAsType(source, R.id.cbTue, "field 'cbTue'", CheckBox.class);
        target.cbWed = Utils.findRequiredViewAsType(source, R.id.cbWed, "field 'cbWed'", CheckBox.class);
        target.cbThu = Utils.findRequiredViewAsType(source, R.id.cbThu, "field 'cbThu'", CheckBox.class);
        target.cbFri = Utils.findRequiredViewAsType(source, R.id.cbFri, "field 'cbFri'", CheckBox.class);
        target.cbSat = Utils.findRequiredViewAsType(source, R.id.cbSat, "field 'cbSat'", CheckBox.class);
        target.cbIsScheduleOn = Utils.findRequiredViewAsType(source, R.id.cbIsScheduleOn, "field 'cbIsScheduleOn'", CheckBox.class);
    }

    @Override
    public void unbind()
    {
        FragmentEditTuyaDetectionSchedule target = this.target;
        // Clearing target first makes a second unbind throw instead of repeating the work.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnTimePicker = null;
        target.btnActionPicker = null;
        target.btnSave = null;
        target.tvTuyaScheduleTimePicker = null;
        target.tvTuyaDetectActionPicker = null;
        target.cbSun = null;
        target.cbMon = null;
        target.cbTue = null;
        target.cbWed = null;
        target.cbThu = null;
        target.cbFri = null;
        target.cbSat = null;
        target.cbIsScheduleOn = null;

        // Removing the listeners drops the anonymous classes that hold the fragment, so the views
        // no longer reference it after unbind.
        timePickerView.setOnClickListener(null);
        timePickerView = null;
        actionPickerView.setOnClickListener(null);
        actionPickerView = null;
        saveView.setOnClickListener(null);
        saveView = null;
    }
}
