/*
 * Drives the control page for a camera or doorbell device that lists recorded events and plays
 * them back over a PKAvapiConnection or a GWellDoorBellConnection. A date range chosen in a
 * calendar dialog is posted as a PtEventRefreshEvent, which this fragment receives to call
 * listEvents. The PtCameraEventListResponse pages that come back fill recordEvents and the nested
 * adapter, which shows them newest first. Taps on a row or on the top playback button build a
 * PlaybackPlayingItem with a next position number. playItem checks that step with
 * isPlaybackTransition and then sends a start, control or stop command. Shared state (playingItem,
 * pendingPlaybackItem, playbackMode, streamStarted and control bits 16 and 32) decides which
 * buttons, progress and loading messages the page shows.
 */
package tw.evvedor.devicecontrol;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.savvi.rangedatepicker.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.ItemGWellExtension;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IPlaybackEvent;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.events.PtCameraEventListResponse;
import tw.selvitro.model.events.PtEnableIPCamEvent;
import tw.selvitro.model.events.PtIPCamReadyEvent;
import tw.selvitro.model.events.PtIPCamStatusEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentChowBellExtension;
import tw.evvedor.FragmentPermissionTransfer;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.deviceinfo.FragmentDevInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtEventRefreshEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.action.ActionWithTimer;
import tw.lanmeto.log.Debug;

public class FragmentDeviceChowCamChowBell extends BaseFragmentDevice {
    /**
     * Turns a map of playback events into sorted display rows and highlights the one row whose
     * timestamp matches playingItem. A click does not change state here; it only reports the next
     * position number through itemCallback.
     */
    public static class PlayBackAdapter extends RecyclerView.Adapter<PlayBackAdapter.ViewHolder> {

        public interface IPlayingItemCallback {
            void onItemSelected(PlaybackPlayingItem data);
        }

        /**
         * Compares o2 against o1, so later timestamps sort first. For example, events at 2000 ms
         * and 1000 ms come out as 2000, then 1000.
         */
        public Comparator comparator = (Comparator<IPlaybackEvent>) (o1, o2) -> (Long.compare(o2.getDateTimeInMillis(), o1.getDateTimeInMillis()));
        /**
         * Null means no row is highlighted. Otherwise its position (1 to 4) picks the icons of the
         * matching row and the position that row's click will request.
         */
        public PlaybackPlayingItem playingItem;
        /**
         * May be null; clicks are then dropped silently in onItemClick.
         */
        public IPlayingItemCallback itemCallback;
        public Context mContext;
        /**
         * One list instance for the adapter's lifetime; refreshItems clears and refills it in
         * place.
         */
        public List<DisplayRecordItem> items;

        /**
         * Holds the date and time strings formatted once in refreshItems, so binding a row does no
         * date formatting.
         */
        public static class DisplayRecordItem {
            public IPlaybackEvent event;
            public String dateText;
            public String timeText;

            public DisplayRecordItem(IPlaybackEvent o, String dateText, String timeText) {
                this.event = o;
                this.dateText = dateText;
                this.timeText = timeText;
            }

            public String getDateText() {
                return dateText;
            }

            public IPlaybackEvent getEvent() {
                return event;
            }

            public String getTimeText() {
                return timeText;
            }
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {

            public ImageButton playButton;
            public ImageView statusIcon;
            public TextView dateView, timeView;
            public LinearLayout itemLayout;


            /**
             * Looks up the row's five views once per inflated row; the holder is reused for other
             * positions by RecyclerView.
             */
            public ViewHolder(View view) {
                super(view);
                playButton = view.findViewById(R.id.imgPlayBackItemPlay);
                dateView = view.findViewById(R.id.txtPlayBackItemDate);
                timeView = view.findViewById(R.id.txtPlayBackItemTime);
                statusIcon = view.findViewById(R.id.imgPlayBackItemStatus);
                itemLayout = view.findViewById(R.id.lnPlayBackItemRoot);
            }
        }


        /**
         * items must exist before refreshItems fills it. The map is iterated, so it must not be
         * null.
         */
        public PlayBackAdapter(Context context, Map<String, IPlaybackEvent> map) {
            mContext = context;
            this.items = new ArrayList<>();

            refreshItems(map);
        }

        /**
         * Builds a new formatter on each call, with Locale.US and the device's default time zone.
         * For example, "dd/MM/yyyy" gives the day before the month. The Calendar only carries the
         * same instant into a Date.
         */
        public final String formatDate(long time, String format) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return simpleDateFormat.format(calendar.getTime());
        }

        public PlaybackPlayingItem getPlayingItem() {
            return playingItem;
        }

        /**
         * Rebuilds every row and then notifies the whole list, so all visible rows rebind even
         * when one page of events was added.
         */
        public void setEvents(Map<String, IPlaybackEvent> events) {
            refreshItems(events);
            notifyDataSetChanged();
        }

        /**
         * Every view is first reset to the idle look because holders are recycled; without this, a
         * recycled row could keep the orange highlight of an earlier playing row.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DisplayRecordItem data = items.get(position);
            holder.playButton.setImageResource(R.drawable.ico_play_normal);
            holder.dateView.setText(data.getDateText());
            holder.timeView.setText(data.getTimeText());
            holder.statusIcon.setImageResource(R.drawable.ico_play_1);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_radius_10dp_normal);

            View.OnClickListener onClickListener;
            // The position the click will request, which starts at 1 for rows that are not
            // playing. For the playing row the switch maps 1 to 2, 2 to 3 and 3 to 2, and leaves 1
            // for 4, so tapping a finished row starts it again.
            int position2 = 1;
            // The playing row is matched by getDateTimeInMillis, not by object identity, so the
            // highlight survives a refreshed list that holds new event objects with the same time.
            if (playingItem != null && playingItem.getEvent().getDateTimeInMillis() == data.getEvent().getDateTimeInMillis()) {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_radius_10dp_orange_begin);
                switch (playingItem.getPosition()) {
                    case 1:
                        holder.statusIcon.setImageResource(R.drawable.ico_play_2);
                        holder.playButton.setImageResource(R.drawable.ico_play_pause);
                        position2 = 2;
                        break;
                    case 2:
                        holder.statusIcon.setImageResource(R.drawable.ico_play_3);
                        holder.playButton.setImageResource(R.drawable.ico_play_pause);
                        position2 = 3;
                        break;
                    case 3:
                        holder.statusIcon.setImageResource(R.drawable.ico_play_2);
                        holder.playButton.setImageResource(R.drawable.ico_play_pause);
                        position2 = 2;
                        break;
                    case 4:
                        holder.statusIcon.setImageResource(R.drawable.ico_play_3);
                        holder.playButton.setImageResource(R.drawable.ico_play_pause);
                        break;
                    default:
                        // An unknown position returns before the click listeners below are set for
                        // this bind.
                        Debug.invalidPrecondition();
                        return;
                }
            }
            // The lambda needs an effectively final copy of position2.
            int finalPosition1 = position2;
            onClickListener = ee -> {
                onItemClick(data, finalPosition1, ee);
            };
            // All three views share one listener, so a tap anywhere on the row requests the same
            // next position.
            holder.playButton.setOnClickListener(onClickListener);
            holder.statusIcon.setOnClickListener(onClickListener);
            holder.itemLayout.setOnClickListener(onClickListener);
        }

        /**
         * Builds a fresh item instead of editing playingItem, so the highlight only moves when the
         * fragment calls setPlayingItem.
         */
        private void onItemClick(DisplayRecordItem data, int position, View ee) {
            if (itemCallback != null) {
                itemCallback.onItemSelected(new PlaybackPlayingItem(data.getEvent(), position));
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //LayoutInflater基於你的RecyclerView佈局，建立你的ViewHolder
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_playback_list_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Does not notify; each caller follows it with notifyDataSetChanged itself.
         */
        public void setPlayingItem(PlaybackPlayingItem item) {
            playingItem = item;
        }

        public void setItemCallback(IPlayingItemCallback listener) {
            itemCallback = listener;
        }

        /**
         * Drops the map keys, copies the values, sorts them newest first and rebuilds items. For
         * example, events at 10:00:00 and 09:00:00 on one day become two rows in that order, each
         * with the same date text.
         */
        public final void refreshItems(Map<String, IPlaybackEvent> map) {
            List<IPlaybackEvent> list = new ArrayList<>();
            for (Map.Entry<String, IPlaybackEvent> each : map.entrySet()) {
                list.add(each.getValue());
            }
            List<IPlaybackEvent> tmpEvents = new ArrayList<>(list);
            Collections.sort(tmpEvents, comparator);
            items.clear();
            for (IPlaybackEvent e : tmpEvents) {
                String dateText = formatDate(e.getDateTimeInMillis(), "dd/MM/yyyy");
                String timeText = formatDate(e.getDateTimeInMillis(), "HH:mm:ss");
                items.add(new DisplayRecordItem(e, dateText, timeText));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Keyed by the event time in milliseconds as a string, so a later page that repeats a
     * timestamp replaces the earlier entry. Order here does not matter because the adapter sorts.
     * Cleared before each new list request.
     */
    public LinkedHashMap<String, IPlaybackEvent> recordEvents = new LinkedHashMap<>();
    /**
     * Rebuilt on each showCalendarDialog call unless the current one is still showing.
     */
    public Dialog calendarDialog;
    /**
     * Local copy of the motion detection setting. It is flipped on click and then overwritten by
     * PtIPCamStatusEvent when the device reports its value.
     */
    public boolean motionDetectEnabled = false;
    /**
     * Current query range. initDateRange sets it from setupButtons and the calendar confirm
     * updates it. The ready event skips fetching while either date is null.
     */
    public Date startDate = null;
    public Date endDate = null;
    /**
     * Created only in setupEmptyExtra and only when the secondary connection is an
     * IViewIPCamConnection; many handlers below return early while it is null.
     */
    public PlayBackAdapter playbackAdapter = null;

    /**
     * One selected date becomes both start and end; a range uses the first and last selected
     * dates. endDate is then moved to 23:59:59 of its day so events on the last day are included,
     * while startDate is used as the picker gives it. The fetch goes through a PtEventRefreshEvent
     * that this fragment's own subscriber handles.
     */
    private void onCalendarConfirmClick(CalendarPickerView view, View ee) {
        List<Date> selectedDatesList = view.getSelectedDates();
        if (selectedDatesList.size() == 1) {
            startDate = selectedDatesList.get(0);
            endDate = startDate;
        } else {
            startDate = selectedDatesList.get(0);
            endDate = selectedDatesList.get(selectedDatesList.size() - 1);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(endDate);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        endDate = cal.getTime();
        EventBus.getDefault().post(new PtEventRefreshEvent(startDate, endDate));
        calendarDialog.dismiss();
    }

    private void onCalendarCancelClick(View ee) {
        calendarDialog.dismiss();
    }

    /**
     * Changes the passed Calendar itself and returns it; milliseconds are left as they were.
     * startOfDay below does the same with 00:00:00.
     */
    public final Calendar endOfDay(Calendar calendar) {
        Calendar.getInstance().setTime(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar;
    }

    public final Calendar startOfDay(Calendar calendar) {
        Calendar.getInstance().setTime(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * A no-argument public constructor, which Android needs to re-create the fragment.
     */
    public FragmentDeviceChowCamChowBell() {
    }

    public FragmentDeviceChowCamChowBell(String uid, int index) {
        super(uid, index);
    }

    /**
     * Stores the uid and a fixed product index of 1, both in the arguments Bundle and through the
     * constructor.
     */
    public static FragmentDeviceChowCamChowBell newInstance(String param1) {
        Bundle args = new Bundle();
        int index = 1;
        args.putString("Uid", param1);
        args.putInt("Product Index", index);
        FragmentDeviceChowCamChowBell fragment = new FragmentDeviceChowCamChowBell(param1, index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the top playbackStatus button only when the adapter has a selected item. Its icon and
     * the position a tap requests follow the current position: 1 gives 2, 2 gives 3, 3 gives 2 and
     * 4 gives 1. An unknown position returns before visibility is touched, so the button keeps its
     * earlier visibility.
     */
    @Override
    public void updateTopVideoButtons() {
        super.updateTopVideoButtons();

        boolean need = false;
        if (secondaryInfo != null && playbackAdapter != null) {
            PlaybackPlayingItem selectedItem = playbackAdapter.getPlayingItem();

            if (selectedItem != null) {
                int mod = -1;
                switch (selectedItem.getPosition()) {
                    case 1:
                        playbackStatus.setImageResource(R.drawable.ico_play_mask);
                        mod = 2;
                        break;
                    case 2:
                        playbackStatus.setImageResource(R.drawable.ico_stop);
                        mod = 3;
                        break;
                    case 3:
                        playbackStatus.setImageResource(R.drawable.ico_play_mask);
                        mod = 2;
                        break;
                    case 4:
                        playbackStatus.setImageResource(R.drawable.ico_stop);
                        mod = 1;
                        break;
                    default:
                        Debug.invalidPrecondition();
                        return;
                }
                int finalMod = mod;
                playbackStatus.setOnClickListener(
                        ee -> {
                            onPlaybackItemClick(selectedItem, finalMod, ee);
                        }
                );
                need = true;
            }
        }
        playbackStatus.setVisibility((need) ? View.VISIBLE : View.GONE);
    }

    /**
     * No progress is shown without a primary device, or for a GWell connection when the ABI is not
     * supported. Priority 1 defers to the base class alone; other priorities also show progress
     * while control bit 32 is set.
     */
    @Override
    public boolean shouldShowProgress() {
        if (primaryInfo == null) {
            return false;
        }

        if (primaryInfo.getConnection2() instanceof GWellDoorBellConnection && !FeatureAccessPriority.isGWellAbiSupported()) {
            return false;
        }

        if (primaryInfo.getDevice().getPriority() == 1) {
            return super.shouldShowProgress();
        } else {
            // the record list is still being fetched
            boolean onGoing = this.hasControlBit(32);

            return onGoing || super.shouldShowProgress();
        }
    }

    /**
     * A dialog is only built when none is showing, so repeated taps do not stack dialogs. nextYear
     * holds the date one year back and lastRecordCal holds tomorrow; together they bound the
     * selectable range. startDate and endDate are preselected as the two ends of the range.
     */
    public final void showCalendarDialog() {
        Debug.logVerbose("技威相關__回放列表時間點擊");
        Context c = getContext();
        if (c == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (calendarDialog == null || !calendarDialog.isShowing()) {
            calendarDialog = new Dialog(c, R.style.RoundDialog);
            calendarDialog.setContentView(R.layout.dialog_select_date_time_rangedatepicker);

            CalendarPickerView calendar = calendarDialog.findViewById(R.id.calendar_view);
            Calendar lastRecordCal = Calendar.getInstance();
            lastRecordCal.add(Calendar.DAY_OF_YEAR, 1);

            Calendar nextYear = Calendar.getInstance();
            nextYear.add(Calendar.YEAR, -1);
            calendar.init(nextYear.getTime(), lastRecordCal.getTime(), new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                    .inMode(CalendarPickerView.SelectionMode.RANGE);
            calendar.selectDate(startDate);
            calendar.selectDate(endDate);
            ((Button)calendarDialog.findViewById(R.id.btn_ranged_date_picker_confirm)).setOnClickListener(
                    ee -> {
                        onCalendarConfirmClick(calendar, ee);
                    }
            );
            ((Button)calendarDialog.findViewById(R.id.btn_ranged_date_picker_cancel)).setOnClickListener(
                    ee -> {
                        onCalendarCancelClick(ee);
                    }
            );

            calendarDialog.show();
        }
    }

    private void onPlaybackRecordClick(View ee) {
        showCalendarDialog();
    }

    /**
     * Devices with priority 0 or 1 only get a centred toast, and nothing changes. For other
     * devices the local flag is flipped first and the new value is sent to the secondary
     * connection.
     */
    private void onMotionDetectClick(View ee) {
        if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof IViewIPCamConnection) {

            if (primaryInfo.getDevice() != null && (primaryInfo.getDevice().getPriority() == 0 || primaryInfo.getDevice().getPriority() == 1)) {
                Toast toast = Toast.makeText(getContext(), R.string.ipc_connect_guest_tip_2, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            motionDetectEnabled = !motionDetectEnabled;
            ((IViewIPCamConnection)(secondaryInfo.getConnection2())).enableMotionDetection(motionDetectEnabled);
        }
    }

    /**
     * Called 250 ms after leaving playback through onLiveClick.
     */
    private void resetPlaybackFlags() {
        controlAllowed = true;
        streamStarted = false;
    }

    /**
     * Stops playback, leaves playback mode, clears the row highlight and refreshes the bottom
     * buttons at once. The control and stream flags are reset after 250 ms through a Handler on
     * the calling thread's looper.
     */
    private void onLiveClick(View ee) {
        if (secondaryInfo != null) {
            onPlaybackStop(secondaryInfo.getConnection2());

            playbackMode = false;
            if (playbackAdapter != null) {
                playbackAdapter.setPlayingItem(null);
                playbackAdapter.notifyDataSetChanged();
            }

            updateBottomButtons();

            new Handler().postDelayed(() -> {
                resetPlaybackFlags();
            }, 250);
        }
    }

    /**
     * Acts only when the GWell ABI is supported and the primary connection is a
     * GWellDoorBellConnection; in every other case the click does nothing.
     */
    private void onChowBellExClick(View ee) {

        IConnection connection2 = primaryInfo.getConnection2();
        secondaryInfo.getDevice();
        if (FeatureAccessPriority.isGWellAbiSupported() && connection2 instanceof GWellDoorBellConnection) {
            ((GWellDoorBellConnection)connection2).unlockDeviceExt();
        }
    }

    /**
     * Reported as unsupported for every device shown by this fragment.
     */
    @Override
    public boolean isCameraUnsupported() {
        return true;
    }

    /**
     * Decides whether a requested position may follow pendingPlaybackItem. With no pending item,
     * or a pending item for another event, only 1 is accepted. For the same event, 1 or 3 accept 2
     * or 4, 2 accepts 3 or 4, and 4 accepts 1. For example, pending at 2 with a request for 3
     * returns true, while a repeated request for 2 returns false. playingItem is not consulted
     * here.
     */
    public final boolean isPlaybackTransition(PlaybackPlayingItem item) {
        if (pendingPlaybackItem != null) {
            if (pendingPlaybackItem.getEvent().getDateTimeInMillis() == item.getEvent().getDateTimeInMillis()) {
                switch (pendingPlaybackItem.getPosition()) {
                    case 1:
                    case 3:
                        if ((item.getPosition() == 2 || item.getPosition() == 4)) {
                            return true;
                        }
                        break;
                    case 2:
                        if ((item.getPosition() == 3 || item.getPosition() == 4)) {
                            return true;
                        }
                        break;
                    case 4:
                        if ((item.getPosition() == 1)) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
            } else {
                if (item.getPosition() == 1) {
                    return true;
                }
            }
        } else {
            if (item.getPosition() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Wraps the selected event with the position worked out when the top button was last
     * refreshed.
     */
    private void onPlaybackItemClick(PlaybackPlayingItem data, int position, View view) {
        playItem(new PlaybackPlayingItem(data.getEvent(), position));
    }

    /**
     * Priority 0 devices never start. A PKAvapi stream starts only while tutkMonitor is attached
     * to a window. For GWell, a missing gwellView only sets up a lifecycle whose onPause stops
     * playback, and this call starts nothing. When a stream does start, playingItem moves into
     * pendingPlaybackItem and playingItem becomes null, so isPlaybackTransition then checks
     * against it.
     */
    @Override
    public void startPlayback(IConnection connection, PlaybackPlayingItem item) {
        BasicDevice device = PKApplication.getDevice(connection.getUID());
        if (device != null && device.getPriority() == 0) {
            return;
        }

        if (connection instanceof PKAvapiConnection) {

            if (!tutkMonitor.isAttachedToWindow()) {
                return;
            } else {
                ((PKAvapiConnection)connection).startPlaybackStream(getActivity(), tutkMonitor);
                streamStarted = true;
                pendingPlaybackItem = playingItem;
                playingItem = null;
            }
        } else if (connection instanceof GWellDoorBellConnection) {
            if (gwellView == null) {
                setupFragmentLifecycle(new FragmentGWellP2PView.ILifecycleChangeListener() {
                    @Override
                    public void onResume() {

                    }

                    @Override
                    public void onPause() {

                        if (secondaryInfo == null) {
                            return;
                        }

                        if (secondaryInfo.getConnection2() instanceof GWellDoorBellConnection) {
                            onPlaybackStop(secondaryInfo.getConnection2());
                        }
                    }
                });
            } else if (!gwellView.isAdded()) {
                return;
            } else {
                GWellDoorBellConnection conn = (GWellDoorBellConnection)connection;
                conn.setOnP2PViewEventListener(null);
                conn.startPlaybackStream(getActivity(), gwellView.getP2pView());
                streamStarted = true;
                pendingPlaybackItem = playingItem;
                playingItem = null;
            }
        } else {
            Debug.invalidPrecondition();
        }
    }

    /**
     * Anything other than an IViewIPCamConnection returns before any state changes. Otherwise the
     * stream and then the session are stopped, and command 1 is sent with a null event to the
     * concrete connection type.
     */
    @Override
    public void onPlaybackStop(IConnection connection) {

        if (!(connection instanceof IViewIPCamConnection)) {
            Debug.invalidPrecondition();
            return;
        }
        IViewIPCamConnection conn = (IViewIPCamConnection)connection;
        conn.stopPlaybackStream();
        conn.stopPlaybackSess();
        if (connection instanceof PKAvapiConnection) {
            ((PKAvapiConnection)connection).playbackEvent(null, 1);
        } else if (connection instanceof GWellDoorBellConnection) {
            ((GWellDoorBellConnection)connection).playbackEvent(null, 1);
        } else {
            Debug.invalidPrecondition();
        }
        // Clearing the pending item means isPlaybackTransition will again accept only a start
        // (position 1).
        streamStarted = false;
        pendingPlaybackItem = null;
    }

    /**
     * Ignored without a secondary device or an adapter, or when isPlaybackTransition rejects the
     * step. The first playback while live stops the live stream before any position is handled.
     */
    public final void playItem(PlaybackPlayingItem data) {
        if (secondaryInfo == null) {
            return;
        }
        if (playbackAdapter == null) {
            return;
        }

        if (!isPlaybackTransition(data)) {
            return;
        }

        if (!playbackMode) {
            stopIpcStream(secondaryInfo.getConnection2());
        }

        // A start stops any earlier playback first, resets the flags and sends command 16. On
        // success the item waits in playingItem until startPlayback moves it to
        // pendingPlaybackItem.
        switch (data.getPosition()) {
            case 1:
                playbackActive = false;
                if (pendingPlaybackItem != null) {
                    onPlaybackStop(secondaryInfo.getConnection2());
                }
                playbackMode = true;
                controlAllowed = true;
                streamAllowed = true;
                streamStarted = false;
                pendingPlaybackItem = null;

                if (requestPlayback(secondaryInfo.getConnection2(), data)) {
                    playingItem = data;

                    addControlBit(16);

                    playbackAdapter.setPlayingItem(data);
                    playbackAdapter.notifyDataSetChanged();
                }
                break;
            // Pause-style steps send command 0 and, on success, store the item as pending at once,
            // so the next transition check sees the new position.
            case 2:
            case 3:
                if (sendPlaybackCommand(secondaryInfo.getConnection2(), data)) {
                    pendingPlaybackItem = data;
                    playbackAdapter.setPlayingItem(data);
                    playbackAdapter.notifyDataSetChanged();
                }
                break;
            // Stopping clears pendingPlaybackItem through onPlaybackStop, but playbackMode and the
            // adapter's highlighted item are left as they are.
            case 4:
                playbackActive = false;
                onPlaybackStop(secondaryInfo.getConnection2());
                break;
            default:
                playbackActive = false;
                Debug.invalidPrecondition();
                break;

        }
    }

    /**
     * Sends command 0 with the event cast to the type its connection expects. A mismatched event
     * or connection type returns false and sends nothing. Only the event and command 0 reach the
     * connection; the item's position number is not passed.
     */
    public final boolean sendPlaybackCommand(IConnection connection, PlaybackPlayingItem item) {
        if (!(connection instanceof IViewIPCamConnection)) {
            Debug.invalidPrecondition();
            return false;
        }

        IPlaybackEvent event = item.getEvent();
        if (connection instanceof PKAvapiConnection) {
            if (!(event instanceof PKAvapiConnection.SAvEvent)) {
                Debug.invalidPrecondition();
                return false;
            }
            PKAvapiConnection.SAvEvent playbackEvent = (PKAvapiConnection.SAvEvent)event;
            return ((PKAvapiConnection)connection).playbackEvent(playbackEvent, 0);
        } else if (connection instanceof GWellDoorBellConnection) {
            if (!(event instanceof GWellDoorBellConnection.PlaybackEvent)) {
                Debug.invalidPrecondition();
                return false;
            }
            GWellDoorBellConnection.PlaybackEvent playbackEvent = (GWellDoorBellConnection.PlaybackEvent)event;
            return ((GWellDoorBellConnection)connection).playbackEvent(playbackEvent, 0);
        }
        Debug.invalidPrecondition();
        return false;
    }

    /**
     * Sets the default range of today plus the two days before it. endOfDay moves cal to 23:59:59
     * before the two days are subtracted, and startOfDay then resets the time. For example, today
     * being the 10th gives 8th 00:00:00 to 10th 23:59:59.
     */
    public final void initDateRange() {
        Calendar cal = Calendar.getInstance();
        endDate = endOfDay(cal).getTime();
        cal.add(Calendar.DAY_OF_YEAR, -2);
        startDate = startOfDay(cal).getTime();
    }

    /**
     * Same type checks as sendPlaybackCommand, but sends command 16, which playItem uses to start
     * an event.
     */
    public final boolean requestPlayback(IConnection connection, PlaybackPlayingItem item) {
        IPlaybackEvent event = item.getEvent();
        if (connection instanceof PKAvapiConnection) {
            if (!(event instanceof PKAvapiConnection.SAvEvent)) {
                Debug.invalidPrecondition();
                return false;
            }
            PKAvapiConnection.SAvEvent playbackEvent = (PKAvapiConnection.SAvEvent)event;
            return ((PKAvapiConnection)connection).playbackEvent(playbackEvent, 16);
        } else if (connection instanceof GWellDoorBellConnection) {
            if (!(event instanceof GWellDoorBellConnection.PlaybackEvent)) {
                Debug.invalidPrecondition();
                return false;
            }
            GWellDoorBellConnection.PlaybackEvent playbackEvent = (GWellDoorBellConnection.PlaybackEvent)event;
            return ((GWellDoorBellConnection)connection).playbackEvent(playbackEvent, 16);
        }
        Debug.invalidPrecondition();
        return false;
    }


    /**
     * After the base cleanup, marks an error as shown and clears the loading and stream flags.
     */
    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        errorShown = true;
        loading = false;
        streamStarted = false;
    }

    /**
     * Bit 32 is set whenever the secondary connection is an IViewIPCamConnection. The request
     * itself is only sent for priorities other than 0 and 1. The end is clamped to now and the
     * start to the end. For example, a start later than now gives start = end = now.
     */
    public final void requestRecordList(Date start, Date end) {
        if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof IViewIPCamConnection) {
            addControlBit(32);
            if (primaryInfo.getDevice().getPriority() != 0 && primaryInfo.getDevice().getPriority() != 1) {
                Date toDate = new Date();
                if (end.getTime() > toDate.getTime()) {
                    end = toDate;
                }
                if (start.getTime() > end.getTime()) {
                    start = end;
                }
                ((IViewIPCamConnection)(secondaryInfo.getConnection2())).listEvents(start.getTime(), end.getTime());
            }
        }
    }

    /**
     * initDateRange runs on each setup, so the range resets to the last three days and any earlier
     * calendar choice is replaced.
     */
    @Override
    public void setupButtons() {
        super.setupButtons();
        initDateRange();

        imgPlaybackRecord.setOnClickListener(
                ee -> {
                    onPlaybackRecordClick(ee);
                }
        );

        imgControlPageBottomMotionDetect.setOnClickListener(
                ee -> {
                    onMotionDetectClick(ee);
                }
        );

        imgControlPageBottomLive.setOnClickListener(
                ee -> {
                    onLiveClick(ee);
                }
        );

        imgControlPageBottomChowBellEx.setOnClickListener(
                ee -> {
                    onChowBellExClick(ee);
                }
        );
    }

    /**
     * Online means a priority other than 0, status 1002 and a verified connection. Guests
     * (priority 1) lose the record button and the playback area and see a no-access message.
     * Motion detection shows only while streaming with bit 16 clear. Live shows only in playback
     * mode.
     */
    @Override
    public boolean updateBottomButtons() {
        super.updateBottomButtons();
        if (secondaryInfo == null) {
            return false;
        }

        PKDevice device = secondaryInfo.getDevice();
        IConnection connection1 = secondaryInfo.getConnection2();
        boolean online = device.getPriority() != 0
                && (connection1.getStatus() == 1002)
                && connection1.isVerified();
        boolean isGuest = (device.getPriority() == 1);
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomCalendar, View.GONE);
        ViewSetter.setVisibilityIfChanged(imgPlaybackRecord, (online && !isGuest) ? View.VISIBLE : View.GONE);
        if (online && isGuest) {
            clPlayBackArea.setVisibility(View.GONE);
            tvBottomMessage.setVisibility(View.VISIBLE);
            tvBottomMessage.setText(getString(R.string.access_priority_not_access));
        }
        boolean showMD = online && streamStarted && !hasControlBit(16);
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomMotionDetect, (showMD) ? View.VISIBLE : View.GONE);
        if (showMD) {
            imgControlPageBottomMotionDetect.setImageResource(
                    (motionDetectEnabled) ? R.drawable.ico_detect_act : R.drawable.ico_detect
            );
        }
        ViewSetter.setVisibilityIfChanged(imgControlPageBottomLive, (online && playbackMode) ? View.VISIBLE : View.GONE);

        String productType = device.getProductType();
        if(productType == null || getContext() == null){
            Debug.invalidPrecondition();
            return true;
        }

        // For product types 194 and 195, the stored extension list is searched for an entry whose
        // chow bell uid matches this device. The first match sets the device index; without a
        // match the device keeps its previous index.
        if(productType.equals("195") || productType.equals("194")){
            List<ItemGWellExtension> allPros = SharedPreferencesDatabase.getInstance().getGWellExtList();
            if (allPros != null) {
                for (int i = 0; i < allPros.size(); i++) {
                    if (device.getUuid().equals(allPros.get(i).getChowBellUid())) {
                        device.setDeviceIndex(allPros.get(i).getExtType());
                        break;
                    }
                }
            }
            if(device.getDeviceIndex() == -1){
                ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx, View.GONE);
            }else {
                switch (device.getDeviceIndex()){
                    case 0 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231059));
                        break;
                    case 1 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231103));
                        break;
                    case 2 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231224));
                        break;
                    case 3 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231172));
                        break;
                    case 4 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231203));
                        break;
                    case 5 :
                        imgControlPageBottomChowBellEx.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131231031));
                        break;
                    default:
                        ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx, View.GONE);
                        break;
                }
                // Runs after the switch and sets visibility from online alone.
                ViewSetter.setVisibilityIfChanged(imgControlPageBottomChowBellEx, (online) ? View.VISIBLE : View.GONE);
            }
        }

        return true;
    }


    /**
     * The menu is inflated before any checks, so it appears even without a primary device. The
     * extension entry is visible only for product types 194 and 195, and the OTA entry is always
     * hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_control_ipc_pkeeper_don,menu);
        if(primaryInfo == null)
            return;

        BasicDevice device = primaryInfo.getDevice();
        if(device == null){
            Debug.invalidPrecondition();
            return;
        }

        boolean isChowbellSupport = false;
        if(device.getProductType() != null){
            String productType = device.getProductType();
            if(productType.equals("195") || productType.equals("194")){
                isChowbellSupport = true;
            }
        }

        MenuItem gwellEnter = menu.findItem(R.id.chow_bell_extension_setting);
        gwellEnter.setVisible(isChowbellSupport);

        MenuItem otaLabel = menu.findItem(R.id.ota_update);
        otaLabel.setVisible(false);

        if(device.getPriority() == 3){
        }else {
            int priority = device.getPriority();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onlineAlarmModel != null) {
            onlineAlarmModel.clearAlarm();
        }
    }

    /**
     * Uses the same online test as updateBottomButtons, but on the primary device and connection.
     */
    @Override
    public boolean isPlaybackUiShown() {
        if (primaryInfo == null) {
            return false;
        }

        BasicDevice device = primaryInfo.getDevice();
        IConnection connection1 = primaryInfo.getConnection2();

        return device.getPriority() != 0 && (connection1.getStatus() == 1002)
                && connection1.isVerified();
    }

    /**
     * Ignored unless this fragment is the current device and the UUID matches the secondary
     * device. errorFlag is cleared, and mEnableMotion values of 0 or 1 set the local flag; any
     * other value leaves it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtIPCamStatusEvent ee) {
        if (getCurrentDevice() != this) {
            return;
        }
        if (secondaryInfo == null) {
            return;
        }
        PtIPCamStatusEvent.IPCamStatus status = ee.getStatus();

        if (!status.mUUID.equals(secondaryInfo.getDevice().getUuid())) {
            return;
        }
        errorFlag = false;
        switch (status.mEnableMotion) {
            case 0:
                motionDetectEnabled = false;
                break;
            case 1:
                motionDetectEnabled = true;
                break;
            default:
                break;
        }
    }

    /**
     * Each selection starts a device-info request whose result is not awaited, so the share check
     * below may read switchOwnerInfo from an earlier request. A failed or empty response stores an
     * empty string. The base result is always returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (primaryInfo == null) {
            return super.onOptionsItemSelected(item);
        }

        PKDevice device = primaryInfo.getDevice();
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(uid, new BackendRestCmdModel.IDeviceInfoCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.DeviceInfoCallbackEvent event) {
                if (event.getResponse() != null && event.getResponse().body() != null) {
                    ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) event.getResponse().body();
                    device.setSwitchOwnerInfo(responseDeviceInfo.getSwitchOwnerInfo());
                } else {
                    device.setSwitchOwnerInfo("");
                }
            }
        });

        switch (item.getItemId()) {
            case R.id.chow_bell_extension_setting : {
                switch (device.getType()) {
                    case "DOOR_BELL_PRO":
                    case "DOOR_BELL":
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentChowBellExtension.newInstance(device.getUuid())));
                        break;
                }
                break;
            }
            case R.id.device_info_setting: {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDevInfo.newInstance(uid, productIndex)));
                break;
            }
            // The owner-switch states "/requesting" and "/wait_for_change_pin" block sharing with
            // a toast. Otherwise priority 3 opens the permission transfer, priority 2 requests an
            // owner transfer, and other priorities do nothing.
            case R.id.share_setting: {
                if (device.getSwitchOwnerInfo() != null && (device.getSwitchOwnerInfo().equals("/requesting") || device.getSwitchOwnerInfo().equals("/wait_for_change_pin"))) {
                    Toast tst = Toast.makeText(getContext(), R.string.switch_owner_warning, Toast.LENGTH_SHORT);
                    tst.setGravity(Gravity.CENTER,0, 0);
                    tst.show();
                    break;
                }
                if (device.getPriority() == 3) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentPermissionTransfer.newInstance(uid, productIndex)));
                } else if (device.getPriority() == 2) {
                    requestOwnerTransfer();
                }
                break;
            }
            default: {
                EventBus.getDefault().post(new PtMenuPressEvent(item.getItemId(), uid));
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the control state after the base pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        resetControlState();
    }

    /**
     * Closes the GWell P2P view when the primary connection is GWell. primaryInfo is read without
     * a null check.
     */
    @Override
    public void onStop() {
        super.onStop();
        IConnection connection = primaryInfo.getConnection2();
        if (connection instanceof GWellDoorBellConnection) {
            ((GWellDoorBellConnection)connection).finishP2PView(getActivity());
        }
    }

    /**
     * Leaves playback mode and clears the highlight before the base class resumes the device.
     */
    @Override
    public void resumeDevice() {
        playbackMode = false;
        if (playbackAdapter != null) {
            playbackAdapter.setPlayingItem(null);
            playbackAdapter.notifyDataSetChanged();
        }

        super.resumeDevice();
    }

    /**
     * After the base handling, a ready camera refetches the record list for the stored range,
     * starting from an empty map.
     */
    @Override
    public void onMessageEvent(PtIPCamReadyEvent ee) {
        super.onMessageEvent(ee);

        if (getCurrentDevice() != this) {
            return;
        }
        if (startDate == null || endDate == null) {
            return;
        }

        Debug.logVerbose("技威相關__開始取得回放列表 = " + startDate);
        Debug.logVerbose("技威相關__開始取得回放列表 = " + endDate);

        recordEvents.clear();
        requestRecordList(startDate, endDate);
    }

    /**
     * Clears the list and fetches the range carried by the event; startDate and endDate were
     * already set by the calendar confirm that posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtEventRefreshEvent event) {
        if (getCurrentDevice() != this) {
            return;
        }

        Debug.logVerbose("技威相關__開始取得回放列表 = " + event.getEndDate());
        Debug.logVerbose("技威相關__開始取得回放列表 = " + event.getEndDate());

        recordEvents.clear();
        requestRecordList(event.getStartDate(), event.getEndDate());
    }

    /**
     * Each page is merged into recordEvents by timestamp and the adapter is rebuilt. Bit 32 is
     * cleared on every page. A page that is not finished and ends with a GWell event triggers
     * another request from startDate to that last event's date, which sets bit 32 again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtCameraEventListResponse response) {
        if (getCurrentDevice() != this) {
            return;
        }

        if (secondaryInfo == null || playbackAdapter == null) {
            return;
        }

        if (!secondaryInfo.getConnection2().getUID().equals(response.getUUID())) {
            return;
        }

        ArrayList<IPlaybackEvent> events = response.getCameraEvents();
        boolean finished = response.isFinished();


        for (IPlaybackEvent o : events) {
            recordEvents.put(String.valueOf(o.getDateTimeInMillis()), o);
        }

        recordEvents.size();

        playbackAdapter.setEvents(recordEvents);
        if (finished) {
            Debug.logVerbose("技威相關__無更多回放紀錄");
            clearControlBit(32);
        } else {
            Debug.logVerbose("技威相關__繼續讀取剩下回放紀錄");

            clearControlBit(32);
            if (events.get(events.size() - 1) instanceof GWellDoorBellConnection.PlaybackEvent) {
                GWellDoorBellConnection.PlaybackEvent event = (GWellDoorBellConnection.PlaybackEvent)events.get(events.size() - 1);
                Date date = event.getDate();
                Date nextEnd = date;
                Debug.logVerbose("技威相關__開始日期 = " + startDate);
                Debug.logVerbose("技威相關__結束日期 = " + nextEnd);

                requestRecordList(startDate, nextEnd);
            }
        }
    }

    /**
     * Status 16 marks playback active. Status 7 moves the pending item to position 4, so its row
     * gets the finished look and its next tap maps to 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtEnableIPCamEvent ee) {
        if (secondaryInfo == null || playbackAdapter == null) {
            return;
        }

        if (!secondaryInfo.getConnection2().getUID().equals(ee.getUUID())) {
            return;
        }
        if (playbackAdapter == null) {
            return;
        }
        switch (ee.getStatus()) {
            case 16:
                playbackActive = true;
                break;
            case 7:
                if (pendingPlaybackItem != null) {
                    pendingPlaybackItem.setPosition(4);
                    if (playbackAdapter != null) {
                        playbackAdapter.setPlayingItem(pendingPlaybackItem);
                        playbackAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The call sequence leaves both bit 32 and bit 16 clear, which ends the record-fetch and
     * start-playback states together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GWellDoorBellConnection.EventGWEllPlayback event) {
        addControlBit(32);
        clearControlBit(32);
        clearControlBit(16);
    }

    /**
     * Only logs the current errorFlag; no state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionWithTimer.EventActionTimeout ee) {

        Debug.logVerbose("技威設備影像__收到TimeOut事件_isTimeout = " + errorFlag);
    }

    /**
     * Returns true when it has put a message in tvTopErrorMessage. The icons get explicit bounds
     * because setCompoundDrawablesRelative draws them at the bounds they carry. A running stream
     * with actionResult 1 returns false at once.
     */
    @Override
    public boolean showLoadingState() {
        if (primaryInfo == null) {
            return false;
        }
        if (normalIcon == null) {
            normalIcon = getResources().getDrawable(R.drawable.ico_warning_good);
            normalIcon.setBounds(0, 0, normalIcon.getMinimumWidth(), normalIcon.getMinimumHeight());
        }
        if (warningIcon == null) {
            warningIcon = getResources().getDrawable(R.drawable.ico_warning_trouble);
            warningIcon.setBounds(0, 0, warningIcon.getMinimumWidth(), warningIcon.getMinimumHeight());
        }
        PKDevice device = primaryInfo.getDevice();
        IConnection connection = primaryInfo.getConnection2();
        int actionResult = connection.getActionResult();
        String message = "";
        Debug.logVerbose("IPCam、技威設備控制頁__connectionStatus = " + connection.getStatus());
        Debug.logVerbose("IPCam、技威設備控制頁__actionResult = " + actionResult);
        Debug.logVerbose("IPCam、技威設備控制頁__connectionErrorCode = " + connection.getErrorCode());

        if (streamStarted && actionResult == 1) {
            return false;
        }

        // actionResult values 8010, 9998 and 10902015 and error codes "-90" and "9998" all give
        // the busy message. The status switch below only runs when no message has been chosen.
        switch (actionResult) {
            case 8010:
            case 9998:
            case 10902015:
                errorShown = true;
                streamStarted = false;
                message = context.getString(R.string.ipc_connect_device_busy);
                break;
            default:
                break;
        }

        if (connection.getErrorCode().equals("-90") || connection.getErrorCode().equals("9998")) {
            errorShown = true;
            streamStarted = false;
            message = context.getString(R.string.ipc_connect_device_busy);
        }

        if (message.equals("")) {
            // Status 1002 clears the error flag and bits 16 and 32, status 1006 changes nothing,
            // statuses 1004, 1005 and 1008 give the busy message, and every other status resets
            // the control state.
            switch (connection.getStatus()) {
                case 1006:
                    break;
                case 1002:
                    errorShown = false;
                    clearControlBit(16);
                    clearControlBit(32);
                    break;
                case 1004:
                case 1005:
                case 1008:
                    errorShown = true;
                    streamStarted = false;
                    message = context.getString(R.string.ipc_connect_device_busy);

                    break;
                default:
                    resetControlState();
                    break;
            }
        }

        // Loading
        if (connection.getStatus() != 1003
                && actionResult != 9999) {
            // This branch runs only when the status is not 1003 and actionResult is not 9999. An
            // unsupported GWell device gets fixed text with the warning icon and no click action,
            // ahead of any busy message.
            if (connection instanceof GWellDoorBellConnection && !FeatureAccessPriority.isGWellAbiSupported()) {
                tvTopErrorMessage.setCompoundDrawablesRelative(warningIcon, null, null, null);
                tvTopErrorMessage.setText("Doesn't support ChowBell device");
                boolean testResult = true;
                tvTopErrorMessage.setOnClickListener(null);
                return testResult;
            } else if (!message.equals("")) {
                // A tap parses the error code as an int and shows that connection error; for
                // example, "-90" gives -90. A code that does not parse throws, the catch takes it,
                // and nothing is shown.
                tvTopErrorMessage.setText(message);
                tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
                tvTopErrorMessage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Debug.logVerbose("技威設備__連線異常提示處理 = " + connection.getErrorCode());
                                try {
                                    long errorCode = Integer.parseInt(connection.getErrorCode());
                                    String id = "";
                                    showConnectionError((int)errorCode, id);
                                } catch (Exception ee) {

                                }
                            }
                        }
                );
                return true;
            } else if (!loading || playbackMode) {
            } else {
                // Reached only while loading and not in playback mode; a tap on the text resumes
                // the device.
                tvTopErrorMessage.setText("Loading...");
                tvTopErrorMessage.setCompoundDrawablesRelative(normalIcon, null, null, null);
                tvTopErrorMessage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Debug.logVerbose("技威設備影像__Loading重新整理");
                                resumeDevice();
                            }
                        });
                return true;
            }
            return false;
        }
        // For status 1003 or actionResult 9999, loading ends and the permission check decides the
        // result.
        this.loading = false;
        return this.showPermissionError(device, connection);
    }

    /**
     * Builds the adapter over recordEvents only for an IViewIPCamConnection and routes row
     * selections into playItem, so rows with no such connection get no list.
     */
    @Override
    public void setupEmptyExtra() {
        Context ctx = getContext();
        if (ctx == null) {
            Debug.invalidPrecondition();
            return;
        }
        if (secondaryInfo != null && secondaryInfo.getConnection2() instanceof IViewIPCamConnection) {

            playbackAdapter = new PlayBackAdapter(ctx, this.recordEvents);
            playbackAdapter.setItemCallback(
                    data -> {
                        playItem(data);
                    }
            );
            rvPlayBack.setLayoutManager(new LinearLayoutManager(ctx));
            rvPlayBack.setAdapter(playbackAdapter);
        }
    }
}
