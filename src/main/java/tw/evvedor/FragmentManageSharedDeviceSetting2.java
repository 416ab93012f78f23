/*
 * Shows one shared-device record from the activity-scoped SharedDeviceViewModel and lets the user
 * change it. The record gives the time zone, the date range, the device, the share mode, the
 * authority and any weekly fixed time slots. onCreateView binds the views and fills the static
 * text; onViewCreated then selects the saved mode, groups the fixed slots into seven per-weekday
 * lists in the view model, applies the authority rules, draws the timelines and shows the share
 * code and its QR image. The fix-time dialog edits those lists, and the submit button flattens
 * them into a modify request whose response opens a short, auto-dismissed status dialog.
 */
package tw.evvedor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bruce.pickerview.popwindow.DatePickerPopWin;
import com.google.zxing.WriterException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.backend.RequestSharedDeviceRecordModify;
import tw.selvitro.model.backend.ResponseSharedDeviceRecordGet;
import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.layout.TimelineView;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.calrinor.family.base.utils.QRCodeUtil;
import tw.lanmeto.log.Debug;

public class FragmentManageSharedDeviceSetting2 extends Fragment {

    public Context appContext;
    public String recordHash;
    public RadioButton radioAlwaysOn, radioFixTimes, radioDateRange, radioSecondAuthority, radioFirstAuthority;
    public Button buttonSubmit;
    public ImageView imageShare, imageCopyCode, imageQrCode, iconFixTimeSlot0, iconFixTimeSlot1, iconFixTimeSlot2, iconFixTimeSlot3, iconFixTimeSlot4, iconFixTimeSlot5, iconFixTimeSlot6;
    public TableLayout tableFixTime;
    public LinearLayout layoutCycle, layoutDay1, layoutDay2, layoutDay3, layoutDay4, layoutDay5, layoutDay6, layoutDay7;
    public TextView textExpiry, textDeviceName, textShareCode,textStartDate, textEndDate;
    public TableRow rowStartDate, rowEndDate;
    public TimelineView timelineDay1, timelineDay2, timelineDay3, timelineDay4, timelineDay5, timelineDay6, timelineDay7;
    public SharedDeviceViewModel sharedDeviceViewModel;
    public ConstraintLayout layoutQrCode;
    public DialogMessage dialogLoading;
    /**
     * Used both to show dates and to parse them back on submit, so both date texts must stay in
     * day-month-year form or parsing fails.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Runs the delayed dismissal of the submit-result dialog.
     */
    public Handler handler = new Handler();
    public DialogMessage messageDialog;
    public DialogFixSharedTime dialogFixSharedTime;
    /**
     * Reads dialogLoading only when it runs, so it always closes the result dialog created most
     * recently.
     */
    public Runnable dismissRunnable = this::dismissLoading;


    /**
     * The hash is stored under the same key that onCreateView reads back; without it the fragment
     * logs an error and goes back.
     */
    public static FragmentManageSharedDeviceSetting2 newInstance(String recordHash) {

        Bundle args = new Bundle();
        args.putString("Record Hash", recordHash);
        FragmentManageSharedDeviceSetting2 fragment = new FragmentManageSharedDeviceSetting2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ptl_share_setting, container, false);
        appContext = getContext();
        FragmentActivity activity = getActivity();

        if (activity != null) {
            // The view model is scoped to the activity, so this fragment shares the record, the
            // day lists and the share-code state with other fragments of the same activity.
            sharedDeviceViewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        if (getArguments() != null) {
            recordHash = getArguments().getString("Record Hash");
        } else {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

        radioAlwaysOn = view.findViewById(R.id.radio_button_always_on);
        radioDateRange = view.findViewById(R.id.radio_button_date_range);
        radioFixTimes = view.findViewById(R.id.radio_button_fix_times);
        tableFixTime = view.findViewById(R.id.table_ptl_share_fix_time);
        layoutCycle = view.findViewById(R.id.layout_ptl_share_cycle);
        iconFixTimeSlot0 = view.findViewById(R.id.icon_ptl_fix_time_set_0);
        iconFixTimeSlot1 = view.findViewById(R.id.icon_ptl_fix_time_set_1);
        iconFixTimeSlot2 = view.findViewById(R.id.icon_ptl_fix_time_set_2);
        iconFixTimeSlot3 = view.findViewById(R.id.icon_ptl_fix_time_set_3);
        iconFixTimeSlot4 = view.findViewById(R.id.icon_ptl_fix_time_set_4);
        iconFixTimeSlot5 = view.findViewById(R.id.icon_ptl_fix_time_set_5);
        iconFixTimeSlot6 = view.findViewById(R.id.icon_ptl_fix_time_set_6);

        //table
        layoutDay1 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_1);
        layoutDay2 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_2);
        layoutDay3 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_3);
        layoutDay4 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_4);
        layoutDay5 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_5);
        layoutDay6 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_6);
        layoutDay7 = view.findViewById(R.id.layout_ptl_setting_fix_time_day_7);
        rowStartDate = view.findViewById(R.id.time_picker_layout_left);
        rowEndDate = view.findViewById(R.id.time_picker_layout_right);
        textStartDate = view.findViewById(R.id.time_request_date_left);
        textExpiry = view.findViewById(R.id.text_share_setting_expiration);
        textEndDate = view.findViewById(R.id.time_request_date_right);

        buttonSubmit = view.findViewById(R.id.button_ptl_setting_submit);
        radioSecondAuthority = view.findViewById(R.id.radio_button_second_authority);
        radioFirstAuthority = view.findViewById(R.id.radio_button_first_authority);
        timelineDay1 = view.findViewById(R.id.timeline_view_manage_share_setting_day_1);
        timelineDay2 = view.findViewById(R.id.timeline_view_manage_share_setting_day_2);
        timelineDay3 = view.findViewById(R.id.timeline_view_manage_share_setting_day_3);
        timelineDay4 = view.findViewById(R.id.timeline_view_manage_share_setting_day_4);
        timelineDay5 = view.findViewById(R.id.timeline_view_manage_share_setting_day_5);
        timelineDay6 = view.findViewById(R.id.timeline_view_manage_share_setting_day_6);
        timelineDay7 = view.findViewById(R.id.timeline_view_manage_share_setting_day_7);
        textDeviceName = view.findViewById(R.id.text_share_setting_device_name);
        imageShare = view.findViewById(R.id.image_view_share_setting_share);
        layoutQrCode = view.findViewById(R.id.layout_qr_code);
        textShareCode = view.findViewById(R.id.text_share_code);
        imageCopyCode = view.findViewById(R.id.image_copy_code);
        imageQrCode = view.findViewById(R.id.image_qr_code);

        // The record must already be in the view model before this fragment is created; it is read
        // here and again in onViewCreated.
        ResponseSharedDeviceRecordGet record = sharedDeviceViewModel.getDeviceRecord();

        // show requester timezone
        String timezoneDisplayName = record.exportTimeZone().getDisplayName();
        Double timeZone = record.getTimeZone();
        String timeZoneWithSign = "";

        // Java's Double text already carries a minus sign, so only non-negative offsets get a "+"
        // added: 8.0 shows as "+8.0" and -5.5 as "-5.5".
        if (timeZone >= 0.0) {
            timeZoneWithSign = "+" + timeZone;
        } else if (timeZone < 0) {
            timeZoneWithSign = "" + timeZone;
        }

        textExpiry.setText(getString(R.string.expiration) + " : " + timezoneDisplayName + timeZoneWithSign);

        // show expiration Time
        Date activeTime = record.exportActiveTime();
        Date expiryTime = record.exportExpiryTime();
        // The dates are shown only when both ends exist; otherwise both texts keep their layout
        // state until the user picks a date.
        if (activeTime != null && expiryTime != null) {
            textStartDate.setText(dateFormat.format(activeTime));
            textStartDate.setVisibility(View.VISIBLE);
            textEndDate.setText(dateFormat.format(expiryTime));
            textEndDate.setVisibility(View.VISIBLE);
        }

        // device name
        PKDevice device = PKApplication.getDeviceByUuid(record.getUuid());
        if (device != null) {
            textDeviceName.setText(device.getDisplayName());

            // tuya device has only Second Authority
            if (device.getConnection() instanceof TuyaConnection) {
                radioFirstAuthority.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sticky post keeps the title available to a subscriber that registers after this call.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.action_bar_title_manage_share_setting)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ResponseSharedDeviceRecordGet record = sharedDeviceViewModel.getDeviceRecord();

        // These listeners must be set before the switch below, because performClick calls them to
        // show the right panel for the saved mode.
        radioAlwaysOn.setOnClickListener(this::hideFixPanels);
        radioDateRange.setOnClickListener(this::showFixPanel);
        radioFixTimes.setOnClickListener(this::showCycleLayout);
        imageShare.setOnClickListener(this::showMessageDialog);

        // A missing share mode counts as 0, always on. A value other than 0, 1 or 2 clicks no
        // radio button, and the fixed times stay null.
        int timesType = record.getShareMode() == null ? 0 : record.getShareMode();

        List<SharedDeviceInfoBase.FixTime> fixTimes = null;

        switch (timesType) {
            case 0:
                radioAlwaysOn.performClick();
                break;
            case 1:
                radioDateRange.performClick();
                break;
            case 2:
                radioFixTimes.performClick();
                fixTimes = record.exportFixTime();
                break;
        }

        // fixTimes will be grouped by day of week. Monday 2 ~ Sunday 1
        sharedDeviceViewModel.setRecordList(groupFixTimesByDay(fixTimes));

        int authority = record.getAuthority();

        BasicDevice device = PKApplication.getDeviceByUuid(record.getUuid());
        // Without the device the page cannot apply the priority rules, so it switches to the
        // device list and skips the rest of the setup, including every listener below.
        if (device == null) {
            Debug.logError("Cannot found device, UUID = " + record.getUuid() );
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            return;
        }

        int priority = device.getPriority();

        // disable selection according Authority and priority
        Drawable disabledIcon = getResources().getDrawable(R.drawable.checkbox_disable_black);
        // setCompoundDrawables needs bounds set on the drawable; the minimum size is used so the
        // icons keep their natural size.
        disabledIcon.setBounds(0, 0, disabledIcon.getMinimumWidth(), disabledIcon.getMinimumHeight());
        Drawable defaultIcon = getResources().getDrawable(R.drawable.selector_checkbox_black);
        defaultIcon.setBounds(0, 0, defaultIcon.getMinimumWidth(), defaultIcon.getMinimumHeight());
        // The listener is set before any setChecked below, so checking first authority for a saved
        // record runs onAuthorityChecked at once and disables the fix-times choice.
        radioFirstAuthority.setOnCheckedChangeListener((buttonView, isChecked) -> {
           onAuthorityChecked(disabledIcon, defaultIcon, buttonView, isChecked);
        });

        // Priority 3 may pick either authority and keeps the saved one. Priority 2, or a record
        // already at authority 2, is held to second authority. Every other case locks both
        // choices, leaving the layout's default checked state.
        if (priority == 3) {
            if (authority == 1) {
                radioFirstAuthority.setChecked(true);
            } else if (authority == 2) {
                radioSecondAuthority.setChecked(true);
            }
            radioFirstAuthority.setEnabled(true);
            radioSecondAuthority.setEnabled(true);
        } else if (priority == 2 || authority == 2) {
            radioFirstAuthority.setEnabled(false);
            radioFirstAuthority.setCompoundDrawables(disabledIcon, null, null, null); // 設置左圖標
            radioFirstAuthority.setTextColor(getResources().getColor(R.color.grey));
            radioSecondAuthority.setEnabled(true);
            radioSecondAuthority.setChecked(true);
        } else {
            radioFirstAuthority.setEnabled(false);
            radioFirstAuthority.setCompoundDrawables(disabledIcon, null, null, null); // 設置左圖標
            radioFirstAuthority.setTextColor(getResources().getColor(R.color.grey));
            radioSecondAuthority.setEnabled(false);
            radioSecondAuthority.setCompoundDrawables(disabledIcon, null, null, null); // 設置左圖標
            radioSecondAuthority.setTextColor(getResources().getColor(R.color.grey));
        }

        // Draws the seven lists just grouped into the view model; this must follow setRecordList.
        refreshTimelines();
        updateShareQrCode();

        iconFixTimeSlot0.setOnClickListener(this::openFixTimeSlot0);
        iconFixTimeSlot1.setOnClickListener(this::openFixTimeSlot1);
        iconFixTimeSlot2.setOnClickListener(this::openFixTimeSlot2);
        iconFixTimeSlot3.setOnClickListener(this::openFixTimeSlot3);
        iconFixTimeSlot4.setOnClickListener(this::openFixTimeSlot4);
        iconFixTimeSlot5.setOnClickListener(this::openFixTimeSlot5);
        iconFixTimeSlot6.setOnClickListener(this::openFixTimeSlot6);
        layoutDay1.setOnClickListener(this::openFixTimeRow0);
        layoutDay2.setOnClickListener(this::openFixTimeRow1);
        layoutDay3.setOnClickListener(this::openFixTimeRow2);
        layoutDay4.setOnClickListener(this::openFixTimeRow3);
        layoutDay5.setOnClickListener(this::openFixTimeRow4);
        layoutDay6.setOnClickListener(this::openFixTimeRow5);
        layoutDay7.setOnClickListener(this::openFixTimeRow6);
        rowStartDate.setOnClickListener(this::pickStartDate);
        rowEndDate.setOnClickListener(this::pickEndDate);
        imageCopyCode.setOnClickListener(this::copyShareCode);
        buttonSubmit.setOnClickListener(v -> submitRecordModify(record, v));
    }

    /**
     * An empty share code means there is nothing to copy. Otherwise a non-cancelable notice is
     * shown, the text goes to the clipboard, and the notice closes itself after 2000 ms.
     */
    private void copyShareCode(View view) {
        if (textShareCode.getText().toString().equals("")) {
            return;
        }

        DialogMessage message = DialogMessage.create();
        message.setCancelable(false);
        message.setMessage(getString(R.string.copy_success)).showDialog(getChildFragmentManager());

        ClipboardManager clipboard = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", textShareCode.getText().toString());
        clipboard.setPrimaryClip(clip);

        new Handler().postDelayed(() -> dismissMessage(message), 2000);

    }

    /**
     * When the shared result check returns false, the method returns early. Only 201, 403 and 404
     * get a titled dialog that closes after 3000 ms; any other status shows nothing.
     */
    private void onRecordModifyResult(BackendRestCmdModel.SharedDeviceRecordModifyCallbackEvent result) {
        if (!HttpURLConnectionModel.checkNoThrowableWithDefault(appContext, result, null)) {
            return;
        }

        if (result.getResponse() == null) {
            Debug.invalidPrecondition();
            return;
        }

        // A new dialog replaces the field each time, so dismissRunnable closes only the newest
        // one.
        dialogLoading = DialogMessage.create();

        if (result.getResponse().code() == 201) {
            dialogLoading.setTitleText(getString(R.string.manage_share_setting_submit_succeed)).showDialog(getChildFragmentManager());
            handler.postDelayed(dismissRunnable, 3000);
        } else if (result.getResponse().code() == 403) {
                dialogLoading.setTitleText(getString(R.string.manage_share_setting_cannot_modify)).showDialog(getChildFragmentManager());
            handler.postDelayed(dismissRunnable, 3000);
        } else if (result.getResponse().code() == 404) {
                dialogLoading.setTitleText(getString(R.string.manage_share_setting_submit_fail)).showDialog(getChildFragmentManager());
            handler.postDelayed(dismissRunnable, 3000);
        }
    }

    /**
     * Reads every choice from the current widget state, not from the record, except the time zone,
     * which always comes from the record.
     */
    private void submitRecordModify(ResponseSharedDeviceRecordGet record, View view) {
        Date startDate = null;
        Date endDate = null;
        try {
            // If either date text cannot be parsed, for example when it was never filled in,
            // nothing is submitted in the date-range mode. The other modes do not need the dates.
            startDate = dateFormat.parse(textStartDate.getText().toString());
            endDate = dateFormat.parse(textEndDate.getText().toString());
        } catch (ParseException e) {
            Debug.logError(e.toString());
            if (radioDateRange.isChecked()) {
                return;
            }
        }

        // The start must be strictly earlier than the end, so equal dates are rejected too. This
        // check runs in every mode where both dates were read, not only for a date range.
        if (startDate != null && endDate != null && (startDate.after(endDate) || startDate.equals(endDate))) {
            Toast.makeText(appContext, R.string.start_time_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // 2 = second authority
        // 1 = first authority
        int authority = radioFirstAuthority.isChecked() ? 1 : 2;

        TimeZone localTimeZone = record.exportTimeZone();

        // All three request kinds need the time zone, so a record without one submits nothing.
        if (localTimeZone == null) {
            Debug.invalidPrecondition();
            return;
        }

        // request shared record
        RequestSharedDeviceRecordModify recordModify;
        // In date-range mode both dates are non-null here, because a parse failure already
        // returned. Fixed-times mode sends the view model's day lists as one flat list; the
        // remaining mode sends only authority and time zone.
        if (radioDateRange.isChecked()) {
            recordModify = RequestSharedDeviceRecordModify.createAllTheTimeRequest(authority, startDate, endDate, localTimeZone);
        } else if (radioFixTimes.isChecked()) {
            recordModify = RequestSharedDeviceRecordModify.createAllTheTimeRequest(authority, flattenFixTimes(sharedDeviceViewModel.getRecordList()), localTimeZone);
        } else {
            recordModify = RequestSharedDeviceRecordModify.createAllTheTimeRequest(authority, localTimeZone);
        }

        // backend api
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceRecordModify(recordHash, recordModify, result -> {
            onRecordModifyResult(result);
        });
    }

    /**
     * Joins the seven day lists in index order, Monday to Sunday. A Sunday slot (day 1) that came
     * first from the backend therefore comes last here.
     */
    public final List flattenFixTimes(List recordList) {
        List fixTimes = new ArrayList();

        for (List fixTime : (List<List>) recordList) {
            fixTimes.addAll(fixTime);
        }

        return fixTimes;
    }

    /**
     * The field text is parsed as day-month-year and passed to the picker as year-month-day for
     * its first selection; unparsable or empty text starts the picker at the current date.
     */
    public final void showDatePicker(TextView textDate) {
        Calendar selectedDate = Calendar.getInstance();
        int currentYear = selectedDate.get(Calendar.YEAR);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = this.dateFormat.parse(textDate.getText().toString());
        } catch (ParseException e) {
            Debug.logError(e.toString());
            date = new Date();
        }

        // The picker lets the user choose from the current year to 100 years ahead; the chosen
        // values go to setPickedDate through the selectedDate calendar made above.
        new DatePickerPopWin.Builder(getContext(), (year, month, day, dateDesc) -> {
            setPickedDate(selectedDate, textDate, year, month, day, dateDesc);
        }).textConfirm(getString(R.string.date_picker_title))
                .textCancel(getString(R.string.cancel))
                .btnTextSize(14)
                .viewTextSize(25)
                .colorCancel(Color.parseColor("#999999"))
                .colorConfirm(Color.parseColor("#FF8C93B8"))
                .minYear(currentYear)
                .maxYear(currentYear + 100)
                .showDayMonthYear(true)
                .dateChose(formatter.format(date))
                .build()
                .showPopWin(getActivity());
    }

    /**
     * Only the year, month and day are changed, so the calendar keeps the current time of day; the
     * time does not matter because only the date is formatted.
     */
    private void setPickedDate(Calendar selectedDate, TextView textDate, int year, int month, int day, String dateDesc) {
        selectedDate.set(year, month - 1, day); // Month indexing starts at 0 in Calendar
        textDate.setText(dateFormat.format(selectedDate.getTime()));
        textDate.setVisibility(View.VISIBLE);
    }

    /**
     * The slot icon and the day row of the same weekday open the same dialog; index 0 is Monday,
     * matching the day-list order.
     */
    private void openFixTimeSlot0(View view) {
        showFixTimeDialog(0);
    }

    private void openFixTimeSlot1(View view) {
        showFixTimeDialog(1);
    }

    private void openFixTimeSlot2(View view) {
        showFixTimeDialog(2);
    }

    private void openFixTimeSlot3(View view) {
        showFixTimeDialog(3);
    }

    private void openFixTimeSlot4(View view) {
        showFixTimeDialog(4);
    }

    private void openFixTimeSlot5(View view) {
        showFixTimeDialog(5);
    }

    private void openFixTimeSlot6(View view) {
        showFixTimeDialog(6);
    }

    /**
     * Row index 0 is Monday as well, so tapping the row or its icon edits the same list.
     */
    private void openFixTimeRow0(View view) {
        showFixTimeDialog(0);
    }

    private void openFixTimeRow1(View view) {
        showFixTimeDialog(1);
    }

    private void openFixTimeRow2(View view) {
        showFixTimeDialog(2);
    }

    private void openFixTimeRow3(View view) {
        showFixTimeDialog(3);
    }

    private void openFixTimeRow4(View view) {
        showFixTimeDialog(4);
    }

    private void openFixTimeRow5(View view) {
        showFixTimeDialog(5);
    }

    private void openFixTimeRow6(View view) {
        showFixTimeDialog(6);
    }

    /**
     * The start and end rows share one picker routine; each passes the text field that gets the
     * chosen date.
     */
    private void pickStartDate(View view) {
        showDatePicker(textStartDate);
    }

    private void pickEndDate(View view) {
        showDatePicker(textEndDate);
    }

    /**
     * Bound to the date-range radio: it shows the fix-time table and hides the cycle layout.
     */
    private void showFixPanel(View view) {
        tableFixTime.setVisibility(View.VISIBLE);
        layoutCycle.setVisibility(View.GONE);
    }

    /**
     * Bound to the fix-times radio: it shows the cycle layout and hides the table.
     */
    private void showCycleLayout(View view) {
        layoutCycle.setVisibility(View.VISIBLE);
        tableFixTime.setVisibility(View.GONE);
    }

    /**
     * Bound to the always-on radio, which needs neither panel.
     */
    private void hideFixPanels(View view) {
        tableFixTime.setVisibility(View.GONE);
        layoutCycle.setVisibility(View.GONE);
    }

    /**
     * Adapts the click listener's signature to showMessage.
     */
    private void showMessageDialog(View view) {
        showMessage();
    }

    /**
     * fixTimes list will be grouped to day list.
     *
     * @param fixTimes parsed list from backend response
     *                 index 0 : mon                           len: 7
     *                 index 1 : tue
     *                 index 2 : wed
     *                 index 3 : thu
     *                 index 4 : fri
     *                 index 5 : sat
     *                 index 6 : sun
     * @return grouped fixTimes
     */
    public final List groupFixTimesByDay(List fixTimes) {
        // The seven lists are built before the null check, so callers always get exactly seven,
        // even with no input.
        List recordList = new ArrayList();

        for (int i = 0; i < 7; i++) {
            recordList.add(new ArrayList<SharedDeviceInfoBase.FixTime>());
        }

        if (fixTimes == null) {
            return recordList;
        }

        for (int i = 0; i < fixTimes.size(); i++) {
            SharedDeviceInfoBase.FixTime fixTime = (SharedDeviceInfoBase.FixTime) fixTimes.get(i);

            int dayOfWeek = fixTime.getStartTimeDayOfWeek();
            // A slot whose start and end days differ is logged but still filed under its start
            // day.
            if (dayOfWeek != fixTime.getEndTimeDayOfWeek()) {
                Debug.invalidPrecondition();
            }

            // Day numbers run 1 = Sunday to 7 = Saturday and map to index (day + 5) % 7. So 2
            // (Monday) goes to index 0 and 1 (Sunday) goes to index 6. Any other number is logged
            // and the slot is dropped.
            switch (dayOfWeek) {
                case 1:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(6)).add(fixTime);
                    break;
                case 2:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(0)).add(fixTime);
                    break;
                case 3:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(1)).add(fixTime);
                    break;
                case 4:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(2)).add(fixTime);
                    break;
                case 5:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(3)).add(fixTime);
                    break;
                case 6:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(4)).add(fixTime);
                    break;
                case 7:
                    ((ArrayList<SharedDeviceInfoBase.FixTime>) recordList.get(5)).add(fixTime);
                    break;
                default:
                    Debug.invalidPrecondition();
            }

        }

        return recordList;
    }

    /**
     * The radio's current state is read instead of isChecked, with the same outcome. The disabled
     * icon is swapped in, since setEnabled alone does not change the left drawable; disabling
     * fix-times also does not uncheck it if it was already selected.
     */
    private void onAuthorityChecked(final Drawable disabledIcon, final Drawable defaultIcon, CompoundButton buttonView, boolean isChecked) {
        // first authority cannot be combined with the fix-times mode
        if (radioFirstAuthority.isChecked()) {
            radioFixTimes.setEnabled(false);
            radioFixTimes.setCompoundDrawables(disabledIcon, null, null, null);
        } else {
            radioFixTimes.setEnabled(true);
            radioFixTimes.setCompoundDrawables(defaultIcon, null, null, null);
        }
    }

    /**
     * Runs only while the view model is marked editable. In select mode the code block is hidden;
     * otherwise the view model's title is shown as the share code and drawn as a 200-pixel QR
     * image.
     */
    public final void updateShareQrCode() {
        if (!sharedDeviceViewModel.getEditable()) {
            return;
        }

        if (sharedDeviceViewModel.getSelectMode()) {
            layoutQrCode.setVisibility(View.GONE);
        } else {
            layoutQrCode.setVisibility(View.VISIBLE);
            textShareCode.setText(sharedDeviceViewModel.getTitle());

            try {
                // A null title or a null bitmap returns before the reset below, so the editable
                // flag stays set.
                if (sharedDeviceViewModel.getTitle() == null) {
                    return;
                }
                Bitmap bitmap = QRCodeUtil.createQrCodeBitmap(sharedDeviceViewModel.getTitle(), 200);
                if (bitmap == null) {
                    return;
                }
                imageQrCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        // Clearing the flag and the title means a later call returns at once until something sets
        // editable again.
        sharedDeviceViewModel.setEditable(false);
        sharedDeviceViewModel.setTitle("");
    }

    /**
     * Expects the view model to hold at least seven lists, as groupFixTimesByDay builds; timeline
     * 1 shows Monday, index 0.
     */
    public final void refreshTimelines() {
        timelineDay1.setFixTimeList(sharedDeviceViewModel.getRecordList().get(0));
        timelineDay2.setFixTimeList(sharedDeviceViewModel.getRecordList().get(1));
        timelineDay3.setFixTimeList(sharedDeviceViewModel.getRecordList().get(2));
        timelineDay4.setFixTimeList(sharedDeviceViewModel.getRecordList().get(3));
        timelineDay5.setFixTimeList(sharedDeviceViewModel.getRecordList().get(4));
        timelineDay6.setFixTimeList(sharedDeviceViewModel.getRecordList().get(5));
        timelineDay7.setFixTimeList(sharedDeviceViewModel.getRecordList().get(6));
    }

    /**
     * Runs after a delay, when the dialog may already be closed or the state saved; hence the
     * visibility check and the state-loss-tolerant dismissal.
     */
    private void dismissLoading() {
        if (dialogLoading != null && dialogLoading.isVisible()) {
            dialogLoading.dismissAllowingStateLoss();
        }
    }

    /**
     * The notice dialog is built once and reused, and a second tap while it is visible does
     * nothing.
     */
    public final void showMessage() {
        if (messageDialog == null) {
            messageDialog = DialogMessage.create();
            messageDialog.setCustomerLayoutRes(R.layout.dialog_ptl_share_device_notice);
        }

        if (messageDialog.isVisible()) {
            return;
        }

        messageDialog.showDialog(getChildFragmentManager());
    }

    /**
     * Redraws all seven timelines when the dialog closes, so changes to the view model's day lists
     * appear.
     */
    private void onFixTimeDialogDismiss(DialogInterface dialog) {
        refreshTimelines();
    }

    /**
     * While a fix-time dialog is visible, taps on other days are ignored; otherwise a new dialog
     * is made for the chosen day, in the normal style (0) with the share-time theme.
     */
    public final void showFixTimeDialog(int day) {
        Fragment previous = dialogFixSharedTime;
        if (previous != null && previous.isVisible()) {
            return;
        } else {
            dialogFixSharedTime = DialogFixSharedTime.newInstance(day);
            dialogFixSharedTime.setStyle(0, R.style.ShareTimePickerDialog);
            dialogFixSharedTime.setDismissListener(dialog -> {
                onFixTimeDialogDismiss(dialog);
            });

            dialogFixSharedTime.show(getChildFragmentManager(), "DialogFixSharedTime");
        }
    }

    /**
     * Static and null-guarded so the delayed copy notice can be closed without touching fragment
     * state.
     */
    public static void dismissMessage(DialogMessage message) {
        if (message != null) {
            message.dismiss();
        }
    }


}
