/*
 * Edits one motion-detection timer of a device through ThingHomeSdk: the user picks a time,
 * weekdays, an on/off state and whether detection is switched on or off, then adds or updates the
 * timer, or deletes it. The factories put the device uid in the arguments. onCreate resolves the
 * device and its connection, onViewCreated resolves the DeviceBean and fills the controls from the
 * timer fields, and saveSchedule rebuilds the request from the controls. Edit mode, decided at
 * construction, selects update versus add and shows the delete menu item. The timer fields are
 * saved and restored across recreation because constructor arguments are not kept.
 */
package tw.evvedor.deviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.thingclips.smart.android.device.builder.ThingTimerBuilder;
import com.thingclips.smart.android.device.enums.TimerDeviceTypeEnum;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.home.sdk.constant.TimerUpdateEnum;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.Timer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogMessageWithTimePicker;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

public class FragmentEditTuyaDetectionSchedule extends Fragment
{
    @BindView(R.id.btnTimePicker)
    ImageButton btnTimePicker;

    @BindView(R.id.btnActionPicker)
    ImageButton btnActionPicker;

    @BindView(R.id.btnSave)
    Button btnSave;

    @BindView(R.id.tvTuyaScheduleTimePicker)
    TextView tvTuyaScheduleTimePicker;

    @BindView(R.id.tvTuyaDetectActionPicker)
    TextView tvTuyaDetectActionPicker;

    @BindView(R.id.cbSun)
    CheckBox cbSun;

    @BindView(R.id.cbMon)
    CheckBox cbMon;

    @BindView(R.id.cbTue)
    CheckBox cbTue;

    @BindView(R.id.cbWed)
    CheckBox cbWed;

    @BindView(R.id.cbThu)
    CheckBox cbThu;

    @BindView(R.id.cbFri)
    CheckBox cbFri;

    @BindView(R.id.cbSat)
    CheckBox cbSat;

    @BindView(R.id.cbIsScheduleOn)
    CheckBox cbIsScheduleOn;

    public int hour = 0;
    public int minute = 0;
    public Timer timer = null;
    /**
     * HH:mm string sent as the timer time; keeps "00:00" until a time is picked or a timer is
     * loaded.
     */
    public String time = "00:00";
    /**
     * Timer status as stored by the SDK; 1 shows the schedule-on box unchecked, and saveSchedule
     * writes 1 when that box is unchecked and 0 otherwise.
     */
    public int status;
    public String label = "";
    public boolean detectAction = true;
    /**
     * Seven characters, one per weekday from Sunday to Saturday, with '1' for a selected day; see
     * buildLoops.
     */
    public String loops = "";
    /**
     * Id of the timer being edited; it is parsed as a long on update, so edit mode needs it set
     * from a Timer or from saved state.
     */
    public String timerId = "";

    public Context context = null;
    public PKDevice device = null;

    public Unbinder unbinder = null;

    public String uid = null;

    public IConnection connection = null;
    public DeviceBean deviceBean;

    public DialogMessage dialog = null;

    /**
     * Boxed Boolean that is unboxed in several places, so it must be set by a constructor or
     * restored in onCreate before use.
     */
    public Boolean isInEditMode;

    public FragmentEditTuyaDetectionSchedule(){
    }

    public FragmentEditTuyaDetectionSchedule(Boolean isInEditMode){
        this.isInEditMode = isInEditMode;
    }

    /**
     * Copies the timer's values into fields so that the view and save logic work on fields alone;
     * a remark of exactly "true" turns detection on, and anything else turns it off.
     */
    public FragmentEditTuyaDetectionSchedule(Boolean isInEditMode, Timer timer)
    {
        this.isInEditMode = isInEditMode;
        this.timer = timer;
        this.timerId = timer.getTimerId();
        this.time =  timer.getTime();
        this.loops = timer.getLoops();
        this.status = timer.getStatus();
        if(timer.getRemark().equals("true"))
            detectAction = true;
        else
            detectAction = false;
    }

    /**
     * Returns null instead of a fragment when the device is missing or its connection is absent or
     * unverified, so callers must check the result.
     */
    public static FragmentEditTuyaDetectionSchedule newInstance(PKDevice device, Boolean isInEditMode)
    {
        if(device == null)
        {
            Debug.invalidPrecondition();
            return null;
        }

        if(device.getConnection() == null || !device.getConnection().isVerified()) return null;

        FragmentEditTuyaDetectionSchedule ret = new FragmentEditTuyaDetectionSchedule(isInEditMode);
        Bundle args = new Bundle();
        args.putString("Uid", device.getUuid());
        ret.setArguments(args);
        return ret;
    }

    /**
     * Same checks as newInstance; the timer's values are copied by the constructor, not stored in
     * the arguments.
     */
    public static FragmentEditTuyaDetectionSchedule newInstanceWithTimer(PKDevice device, Boolean isInEditMode, Timer timer)
    {
        if(device == null)
        {
            Debug.invalidPrecondition();
            return null;
        }

        if(device.getConnection() == null || !device.getConnection().isVerified()) return null;

        FragmentEditTuyaDetectionSchedule ret = new FragmentEditTuyaDetectionSchedule(isInEditMode, timer);
        Bundle args = new Bundle();
        args.putString("Uid", device.getUuid());
        ret.setArguments(args);
        return ret;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The system recreates fragments with the no-argument constructor, so edit mode and the
        // timer values come back only from the bundle written in onSaveInstanceState.
        if(savedInstanceState != null) {
            isInEditMode = savedInstanceState.getBoolean("EditMode");
            timerId = savedInstanceState.getString("TimerId", "");
            time = savedInstanceState.getString("Time", "00:00");
            loops = savedInstanceState.getString("Loops", "");
            status = savedInstanceState.getInt("Status");
            detectAction = savedInstanceState.getBoolean("DetectAction", true);
        }

        if(this.getArguments() != null) {
            uid = this.getArguments().getString("Uid");
        }
        else
        {
            Debug.invalidPrecondition();
            this.getActivity().onBackPressed();
        }

        // The device is looked up by uid each time the fragment is created; if it is gone the
        // screen closes before the connection is read.
        if(getArguments() != null)
            device = PKApplication.getDeviceByUid(uid);
        else
            device = null;

        if(device != null)
            Debug.logVerbose("進入設備相關設定頁__DevicePriority = "+device.getPriority());

        if(device == null)
        {
            this.getActivity().onBackPressed();
            return;
        }

        connection = device.getConnection();
        if(connection == null)
        {
            Debug.invalidPrecondition();
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_tuya_edit_schedule, menu);

        menu.findItem(R.id.action_delete_adv_video).setIcon(R.drawable.du_delete_24);

        // The delete item applies only to an existing timer, so it is hidden outside edit mode.
        if(!isInEditMode)
            menu.findItem(R.id.action_delete_adv_video).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        this.context = inflater.getContext();
        View view = inflater.inflate(R.layout.layout_tuya_edit_schedule, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        this.setHasOptionsMenu(true);

        // Sticky post, so a subscriber that registers after this call still receives the title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(this.getResources().getString(R.string.tuya_motion_schedule_title)));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keys and types must match those read back in onCreate.
        outState.putBoolean("EditMode", isInEditMode);
        outState.putString("TimerId", timerId);
        outState.putString("Time", time);
        outState.putString("Loops", loops);
        outState.putInt("Status", status);
        outState.putBoolean("DetectAction", detectAction);
    }

    @OnClick
    public void onDetectActionClicked()
    {
        // Flips between the two action labels; the label goes in the hint, the same field
        // onViewCreated fills.
        detectAction = !detectAction;
        tvTuyaDetectActionPicker.setHint(detectAction ? context.getString(R.string.tuya_detect_action_positive) : context.getString(R.string.tuya_detect_action_negative));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_delete_adv_video) {
            showDeleteDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick
    public void onSaveScheduleClicked()
    {
        saveSchedule(isInEditMode);
    }

    @OnClick
    public void onTimePickerClicked()
    {
        // The picked value is read back in onTimePicked only when OK is pressed; closing the
        // dialog any other way keeps the previous time.
        DialogMessageWithTimePicker dialogMessageWithTimePicker = DialogMessageWithTimePicker.newInstance24Hour(true);
        dialogMessageWithTimePicker.setTitleText(getString(R.string.tuya_schedule_pick_time_title))
                .setPositiveButton(getString(R.string.btn_ok), v -> onTimePicked(dialogMessageWithTimePicker, v))
                .showDialog(getChildFragmentManager());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Priority 3 devices are looked up with getDeviceByUuid and any other priority with
        // getSharedDeviceByUuid; deviceBean supplies the devId used by every timer call.
        if (device.getPriority() == 3) {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(uid);
        }
        else {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getSharedDeviceByUuid(uid);
        }

        initViews();
        // The time is shown as a hint here, while onTimePicked writes it as text.
        tvTuyaScheduleTimePicker.setHint(time);
        if(isInEditMode) {
            applyLoops(loops);
            // Status 1 means off, so any other value checks the box.
            cbIsScheduleOn.setChecked(status != 1);
            tvTuyaDetectActionPicker.setHint(detectAction ? context.getString(R.string.tuya_detect_action_positive) : context.getString(R.string.tuya_detect_action_negative));
        }
        else {
            // A new schedule starts with today's weekday ticked.
            checkToday();
        }
    }

    public final void initViews()
    {

    }

    /**
     * Checks the box for each position holding '1', e.g. "0100010" ticks Monday and Friday; it
     * never unchecks a box, and positions past 6 are ignored.
     */
    public final void applyLoops(String loops)
    {
        for (int i = 0; i < loops.length(); i++)
        {
            Character character = loops.charAt(i);
            if (character.equals('1'))
                switch (i)
                {
                    case 0 :
                        cbSun.setChecked(true);
                        break;
                    case 1 :
                        cbMon.setChecked(true);
                        break;
                    case 2 :
                        cbTue.setChecked(true);
                        break;
                    case 3 :
                        cbWed.setChecked(true);
                        break;
                    case 4 :
                        cbThu.setChecked(true);
                        break;
                    case 5 :
                        cbFri.setChecked(true);
                        break;
                    case 6 :
                        cbSat.setChecked(true);
                        break;
                }
        }
    }

    public final void checkToday()
    {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the same
        // 0-6 order as the loops string, e.g. Wednesday's 4 becomes 3 and ticks cbWed.
        Integer i = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        switch (i)
        {
            case 0 :
                cbSun.setChecked(true);
                break;
            case 1 :
                cbMon.setChecked(true);
                break;
            case 2 :
                cbTue.setChecked(true);
                break;
            case 3 :
                cbWed.setChecked(true);
                break;
            case 4 :
                cbThu.setChecked(true);
                break;
            case 5 :
                cbFri.setChecked(true);
                break;
            case 6 :
                cbSat.setChecked(true);
                break;
        }
    }

    public final boolean isDetectActionEnabled()
    {
        return detectAction;
    }

    public final boolean isScheduleDisabled()
    {
        return !cbIsScheduleOn.isChecked();
    }

    public final String getTime()
    {
        return time;
    }

    /**
     * Builds the loops string Sunday first, one character per box, so the result always has seven
     * characters, e.g. only Sunday and Wednesday ticked gives "1001000".
     */
    public final String buildLoops() {
        ArrayList loops_arr = new ArrayList();
        if(cbSun.isChecked()) loops_arr.add(0,"1");
        else loops_arr.add(0,"0");
        if(cbMon.isChecked()) loops_arr.add(1,"1");
        else loops_arr.add(1,"0");
        if(cbTue.isChecked()) loops_arr.add(2,"1");
        else loops_arr.add(2,"0");
        if(cbWed.isChecked()) loops_arr.add(3,"1");
        else loops_arr.add(3,"0");
        if(cbThu.isChecked()) loops_arr.add(4,"1");
        else loops_arr.add(4,"0");
        if(cbFri.isChecked()) loops_arr.add(5,"1");
        else loops_arr.add(5,"0");
        if(cbSat.isChecked()) loops_arr.add(6,"1");
        else loops_arr.add(6,"0");

        String loops = "";
        for (int i = 0; i < loops_arr.size(); i++)
        {
            loops = loops.concat((String) loops_arr.get(i));
        }
        return loops;
    }

    /**
     * Reads every value from the controls and fields at click time, so the request reflects the
     * current screen. Both modes send the same action, loops and status. Edit mode targets the
     * existing timerId with updateTimer; otherwise addTimer creates a timer named MotionSchedule.
     * The detection flag is also sent as the alias name, as "true" or "false".
     */
    public void saveSchedule (Boolean isInEditMode)
    {
        String loops = buildLoops();
        String time = getTime();
        Boolean isDetectActionEnabled = isDetectActionEnabled();
        Boolean isScheduleDisabled = isScheduleDisabled();
        // Timer action: data point 134 set to the detect-action flag at the chosen time
        String action = "{\"dps\":{\"134\":" + Boolean.toString(isDetectActionEnabled) + "},\"time\":\"" + time + "\"}";

        if (isInEditMode)
            updateTimer2(new ThingTimerBuilder.Builder()
                    .timerId(Long.parseLong(timerId))
                    .devId(deviceBean.getDevId())
                    .actions(action)
                    .deviceType(TimerDeviceTypeEnum.DEVICE)
                    .loops(loops)
                    .aliasName(Boolean.toString(isDetectActionEnabled))
                    .status(isScheduleDisabled ? 1 : 0)
                    .appPush(true).build());
        else
            addTimer2(new ThingTimerBuilder.Builder()
                .taskName("MotionSchedule")
                .devId(deviceBean.getDevId())
                .actions(action)
                .deviceType(TimerDeviceTypeEnum.DEVICE)
                .loops(loops)
                .aliasName(Boolean.toString(isDetectActionEnabled))
                .status(isScheduleDisabled ? 1 : 0)
                    .appPush(true)
                    .build());
    }

    private void onTimePicked(DialogMessageWithTimePicker dialog, View view)
    {
        hour = dialog.getTimePicker().getCurrentHour();
        minute = dialog.getTimePicker().getCurrentMinute();

        // Pads each part to two digits: 7 and 5 give "07:05", 14 and 5 give "14:05", and 14 and 30
        // stay "14:30".
        if(hour < 10)
        {
            if(minute < 10)
                time = "0" + hour + ":" + "0" + minute;
            else
                time = "0" + hour + ":" + minute;
        } else if(minute < 10) {
            time = hour + ":" + "0" + minute;
        }else
            time = hour + ":" + minute;

        tvTuyaScheduleTimePicker.setText(time);

        dialog.dismiss();
    }

    public final void showDeleteDialog()
    {
        // Keeps a second dialog from being stacked while one is showing.
        if(dialog != null && dialog.isVisible()) return;

        dialog = DialogMessage.create();
        // Cancel sits on the positive button and OK on the negative one; only OK deletes.
        dialog.setTitleText(getString(R.string.tuya_dialog_title))
                .setPositiveButton(getString(R.string.btn_cancel), v -> dismissDialog(v))
                .setNegativeButton(getString(R.string.btn_ok), v -> onDeleteConfirmed(v))
                .showDialog(getChildFragmentManager());
    }

    private void dismissDialog(View v)
    {
        if(dialog != null)
            dialog.dismiss();
    }

    private void onDeleteConfirmed(View v)
    {
        deleteTimer();

        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Asynchronous; on success the screen closes if the fragment is still attached, and on error
     * the code and message are only logged and the user stays on the screen.
     */
    public final void addTimer2(ThingTimerBuilder builder){

        ThingHomeSdk.getTimerInstance().addTimer(builder, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Debug.logVerbose(errorCode + "/" + errorMsg);
            }

            @Override
            public void onSuccess() {
                Debug.logVerbose("Add schedule success: " + builder.actions());
                if(getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    /**
     * Same flow as addTimer2, but updates the timer identified by the builder's timerId.
     */
    public final void updateTimer2(ThingTimerBuilder builder){

        ThingHomeSdk.getTimerInstance().updateTimer(builder, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Debug.logVerbose(errorCode + "/" + errorMsg);
            }

            @Override
            public void onSuccess() {
                Debug.logVerbose("Update schedule success: " + builder.actions());
                if(getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
    }

    /**
     * Deletes by sending a DELETE status update for a one-item list holding timerId; nothing
     * happens on error, and only success leaves the screen.
     */
    public final void deleteTimer(){
        List<String> timerIdList = new ArrayList<>();
        timerIdList.add(this.timerId);

        ThingHomeSdk.getTimerInstance().updateTimerStatus(deviceBean.getDevId(), TimerDeviceTypeEnum.DEVICE, timerIdList, TimerUpdateEnum.DELETE, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {

            }

            @Override
            public void onSuccess() {
                Debug.logVerbose("Delete the motion schedule success.");
                Objects.requireNonNull(getActivity()).onBackPressed();
            }
        });
    }


}
