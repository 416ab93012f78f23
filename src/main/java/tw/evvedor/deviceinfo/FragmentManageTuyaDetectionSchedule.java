/*
 * Shows the motion-detection schedules (timers) of one camera device as a list, and opens an
 * editor screen to add or change one. newInstance passes only the device uid; onCreate resolves it
 * back to the PKDevice and its connection, and leaves the screen with a back press when any of
 * them is missing. onViewCreated picks the owned or shared DeviceBean and starts an asynchronous
 * timer fetch from ThingHomeSdk, whose success callback swaps in the new list and a fresh adapter.
 * The inner adapter shares the fragment's timers list and viewContext. Row clicks, the row buttons
 * and the add button all post a CurrentFragmentSwitchEvent carrying an edit fragment.
 */
package tw.evvedor.deviceinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.thingclips.smart.android.camera.sdk.ThingIPCSdk;
import com.thingclips.smart.android.camera.sdk.api.IThingIPCDpHelper;
import com.thingclips.smart.android.device.enums.TimerDeviceTypeEnum;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.Timer;
import com.thingclips.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

public class FragmentManageTuyaDetectionSchedule extends Fragment {

    /**
     * Used by the adapter for string and color lookups; set from the inflater in onCreateView,
     * then overwritten with the parent's context in onCreateViewHolder.
     */
    public Context viewContext = null;

    /**
     * Resolved from uid in onCreate; stays null when lookup fails, in which case the screen is
     * already backing out.
     */
    public PKDevice device = null;

    public Unbinder unbinder = null;

    // UX

    // 移動偵測行事曆
    @BindView(R.id.rvTuyaDetectionSchedule)
    RecyclerView rvTuyaDetectionSchedule;
    // 新增行事曆按鈕
    @BindView(R.id.btnAddSchedule)
    Button btnAddSchedule;

    /**
     * Rebuilt on every successful timer load rather than updated in place.
     */
    public TuyaDetectionScheduleAdapter adapter;

    /**
     * Read from the "Uid" argument and used for both the PKDevice and the DeviceBean lookups.
     */
    public String uid = null;

    public DeviceBean deviceBean;

    public IConnection connection = null;

    /**
     * Replaced wholesale by the SDK's list on success; each adapter keeps the reference that was
     * current when it was built.
     */
    public ArrayList<Timer> timers = new ArrayList<>();

    public IThingIPCDpHelper ipcDpHelper;

    /**
     * Returns null when the device is null or its connection is missing or unverified, so callers
     * must handle null; only the uid travels in the arguments.
     */
    public static FragmentManageTuyaDetectionSchedule newInstance(PKDevice device) {
        if (device == null) {
            Debug.invalidPrecondition();
            return null;
        }

        FragmentManageTuyaDetectionSchedule fPairing = null;
        if (device.getConnection() != null && device.getConnection().isVerified()) {
            fPairing = new FragmentManageTuyaDetectionSchedule();

            Bundle args = new Bundle();
            args.putString("Uid", device.getUuid());
            fPairing.setArguments(args);
        }
        return fPairing;
    }

    public TuyaDetectionScheduleAdapter createAdapter() {
        return new TuyaDetectionScheduleAdapter();
    }

    /**
     * Runs asynchronously; the view may already be gone when a callback arrives.
     */
    public void loadTimerList(String bizType, String bizId) {
        ThingHomeSdk.getTimerInstance()
                .getTimerList(bizType, bizId, TimerDeviceTypeEnum.DEVICE, new IThingDataCallback<TimerTask>() {
            @Override
            public void onSuccess(TimerTask timerTask) {
                Debug.logVerbose("TimeTask :" + timerTask.getTimerList());

                // Must come before createAdapter, because the adapter constructor reads this field
                // for its ids and its own list reference.
                timers = (ArrayList<Timer>) timerTask.getTimerList();
                adapter = createAdapter();
                // If the view was destroyed before the callback, unbind has nulled
                // rvTuyaDetectionSchedule, and the resulting exception is only logged.
                try {
                    rvTuyaDetectionSchedule.setLayoutManager(new LinearLayoutManager(getContext()));
                    rvTuyaDetectionSchedule.setAdapter(adapter);
                } catch (Exception e) {
                    Debug.logError(e.getMessage());
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                // On failure the previous list and adapter are left untouched.
                Debug.logVerbose("getDetectionScheduleList error! " + errorCode + "|" + error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments a back press is requested, but execution continues with uid null.
        if (getArguments() != null) {
            uid = getArguments().getString("Uid");
        } else {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

        // Skips the lookup when arguments are absent, so the null check below returns early.
        if (getArguments()!=null) {
            device = PKApplication.findDeviceByUid(uid);
        } else {
            device = null;
        }
        if (device == null) {
            getActivity().onBackPressed();
            return;
        }
        Debug.logVerbose("進入設備相關設定頁__DevicePriority = "+device.getPriority());

        connection = device.getConnection();

        // A back press is requested here, but the method still ends normally.
        if (connection == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured early so describeLoops and the color lookups work even before the first row is
        // created.
        viewContext = inflater.getContext();

        View v = inflater.inflate(R.layout.view_tuya_detection_config, container, false);
        // Fills the recycler and button fields and wires the add click; the Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        setHasOptionsMenu(true);

        // Sticky, so a title subscriber that registers later still receives the current title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getResources().
                getString(R.string.detectSchedule_title)));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null when onCreateView never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    // -------------------------- Button Click Event ---------------------------

    @OnClick(R.id.btnAddSchedule)
    public void onViewClicked() {
        Debug.logVerbose("Add schedule clicked");
        // Opens the editor with flag false and no timer, whereas existing rows pass true together
        // with their timer.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentEditTuyaDetectionSchedule.newInstance(device, false)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreate may have left device null while its back press is pending.
        if (device == null) {
            return;
        }
        // Priority 3 reads the device from FamilyManager's own-device lookup; any other priority
        // uses the shared-device lookup.
        if (device.getPriority() == 3) {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(uid);
        } else {
            deviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getSharedDeviceByUuid(uid);
        }
        ipcDpHelper=ThingIPCSdk.createIPCDpHelper(deviceBean.getDevId());
        // The "MotionSchedule" biz type plus the device id select which timer list the SDK
        // returns.
        loadTimerList("MotionSchedule", deviceBean.getDevId());
    }

    // -------------------------- RecyclerView Adapter ---------------------------

    public class TuyaDetectionScheduleAdapter extends RecyclerView.Adapter<TuyaDetectionScheduleAdapter.ViewHolder> {
        /**
         * Raw map from each Integer timer id to true, filled once in the constructor.
         */
        public HashMap checkedMap;

        public ArrayList<Timer> timers;

        public class ViewHolder extends RecyclerView.ViewHolder {
            // 在這裡連結
            public ImageButton deleteButton;
            public TextView timeText;
            public TextView loopsText;

            public ViewHolder(View itemView) {
                super(itemView);
                deleteButton = itemView.findViewById(R.id.schedule_delete);
                timeText = itemView.findViewById(R.id.schedule_time);
                loopsText = itemView.findViewById(R.id.schedule_time_loop);
            }
        }

        private void openEditor(Timer timer, View view) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentEditTuyaDetectionSchedule.newInstanceWithTimer(device, true, timer)));
        }

        private void openEditorFromButton(Timer timer, View view) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentEditTuyaDetectionSchedule.newInstanceWithTimer(device, true, timer)));
        }

        /**
         * Reads the fragment's list, not the adapter's field, which the constructor has not yet
         * assigned when it calls this.
         */
        public ArrayList getTimerIds() {
            ArrayList timerIds = new ArrayList();
            for (int i = 0; i < FragmentManageTuyaDetectionSchedule.this.timers.size(); ++i) {
                Timer timer = FragmentManageTuyaDetectionSchedule.this.timers.get(i);
                timerIds.add(Integer.valueOf(timer.getTimerId()));
            }
            return timerIds;
        }

        public TuyaDetectionScheduleAdapter() {
            ArrayList ids = getTimerIds();
            checkedMap = new HashMap();
            for (Object id : ids) {
                checkedMap.put(id, true);
            }

            timers = FragmentManageTuyaDetectionSchedule.this.timers;
        }

        /**
         * Each of the seven characters marks one weekday, index 0 Sunday through 6 Saturday. Four
         * exact patterns get a single label; otherwise the day names are joined, each followed by
         * a space. For example, "0101000" has '1' at indices 1 and 3 and yields the Monday and
         * Wednesday labels.
         */
        public final String describeLoops(String loops) {
            String describe_loops = "";

            if (loops.equals("0000000"))
                describe_loops = viewContext.getString(R.string.tuya_schedule_onetime);
            else if (loops.equals("0111110"))
                describe_loops = viewContext.getString(R.string.tuya_schedule_workday);
            else if (loops.equals("1000001"))
                describe_loops = viewContext.getString(R.string.tuya_schedule_weekend);
            else if (loops.equals("1111111"))
                describe_loops = viewContext.getString(R.string.tuya_days_everyday);
            else {
                // Positions beyond index 6 match no case and add nothing.
                for (int i = 0; i < loops.length(); i++) {
                    Character day = loops.charAt(i);
                    Debug.logVerbose(Character.toString(day));
                    if (day.equals('1')) {
                        switch (i) {
                            case 0:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_sun) + " ");
                                break;
                            case 1:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_mon) + " ");
                                break;
                            case 2:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_tu) + " ");
                                break;
                            case 3:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_wed) + " ");
                                break;
                            case 4:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_thu) + " ");
                                break;
                            case 5:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_fri) + " ");
                                break;
                            case 6:
                                describe_loops = describe_loops.concat(viewContext.getString(R.string.tuya_schedule_sat) + " ");
                                break;
                        }
                    }
                }
            }

            return describe_loops;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {


            final Timer timer = timers.get(position);
            // The id read here is discarded.
            timer.getTimerId();

            String time = timer.getTime();
            // Only a remark of exactly "true" counts as enabled.
            boolean isEnable = timer.getRemark().equals("true") ? true : false; //獲取此時間表是否開啟
            String string_isEnable = isEnable ? viewContext.getString(R.string.tuya_schedule_enable) : viewContext.getString(R.string.tuya_schedule_disable);
            // Status values other than 0 or 1 set no color, so a recycled holder keeps whatever
            // colors its previous row had.
            if (timer.getStatus() == 1) {
                holder.timeText.setTextColor(viewContext.getResources().getColor(R.color.AlarmDisableColor));
                holder.loopsText.setTextColor(viewContext.getResources().getColor(R.color.DescriptionTextColor));
            } else if (timer.getStatus() == 0) {
                holder.timeText.setTextColor(viewContext.getResources().getColor(R.color.WhiteColor));
                holder.loopsText.setTextColor(viewContext.getResources().getColor(R.color.WhiteColor));
            }
            String describe_loops = describeLoops(timer.getLoops());//獲取時間表設定星期 ->['1000001',0111110'..]

            // Holders are recycled, so enabled state and listeners are reset on every bind.
            holder.itemView.setEnabled(true);
            holder.itemView.setOnClickListener((v) -> {
                openEditor(timer, v);
            });

            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setEnabled(true);
            holder.deleteButton.setOnClickListener((v) -> {
                // Opens the same editor as a row click, for this row's timer.
                openEditorFromButton(timer, v);
            });

            holder.timeText.setVisibility(View.VISIBLE);
            // For example, a time of "08:00" that is enabled shows "08:00/" followed by the enable
            // label.
            holder.timeText.setText(time + "/" + string_isEnable);
            holder.loopsText.setVisibility(View.VISIBLE);
            holder.loopsText.setText(describe_loops);
        }

        @Override
        public TuyaDetectionScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 建立cell view
            viewContext = parent.getContext();

            View cell_view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_device_tuya_detection_schedule, parent, false);

            return new ViewHolder(cell_view);
        }

        @Override
        public int getItemCount() {
            // Counts the list captured at construction; a new load replaces the whole adapter
            // instead of notifying this one.
            return timers.size();
        }
    }
}
