/*
 * Shows a scrollable history of device records, merging backend logging entries with report
 * messages fetched through the Thing home SDK. On view creation it loads the device list, sets a
 * default date window and calls queryLogs. onHistoricalLoggingResponse then filters the backend
 * records and converts their times. After that, either fetchMessages appends SDK messages or the
 * finished event is posted at once. onMessageEvent, subscribed to that sticky
 * OnGetHistoricalMessageFinishedEvent, hands the shared historicalResponse list to
 * DeviceRecordAdapter, which groups rows under date titles. The date dialog, device picker,
 * pull-to-refresh and scrolling to the bottom all re-run queryLogs using the shared startDate,
 * endDate, allDevices and selectedDevice fields, while cursor and hasMore drive paging.
 */
package tw.evvedor.historicalMessage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bigkoo.pickerview.OptionsPickerView;
import com.savvi.rangedatepicker.CalendarPickerView;
import tw.evvedor.R;
import com.thingclips.smart.home.sdk.ThingHomeSdk;
import com.thingclips.smart.sdk.api.IThingDataCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.message.MessageBean;
import com.thingclips.smart.sdk.bean.message.MessageListBean;
import com.thingclips.smart.sdk.bean.message.MessageType;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.RequestDeviceHistoricalLoggingGet;
import tw.selvitro.model.backend.ResponseDeviceHistoricalLoggingGet;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.Utility.TimeUtility;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtEventRefreshEvent;
import tw.evvedor.inAppPurchase.FragmentRecordExtendMain;
import tw.evvedor.inAppPurchase.ViewModelInAppPurchase;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ipcam.TuyaBell;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

/**
 * Its fields hold the query state shared by the scroll listener, refresh listener, dialogs and
 * network callbacks, so all of them must run on the main thread.
 */
public class FragmentDeviceRecord extends FragmentBasic {

    /**
     * Created in onViewCreated via createAdapter; addLogs also reads it back through getItemCount
     * to decide the empty-state text.
     */
    public DeviceRecordAdapter recordAdapter;

    @BindView(R.id.rv_deviceRecord)
    RecyclerView rvDeviceRecord;

    // 選擇時間用
    @BindView(R.id.message_dateSelector)
    ImageView messageDateSelector;
    public Unbinder unbinder = null;
    public Dialog dateDialog;
    /**
     * The range sent with each query; when a response carries a cursor, endDate is replaced by the
     * cursor time, so the next page asks for records between startDate and that cursor.
     */
    public Date startDate = null, endDate = null;

    // 每次查詢的筆數
    public static final Integer PAGE_SIZE = 150;

    // 選擇裝置用
    public boolean hasPurchasePlan = false;
    /**
     * deviceNames carries the "all devices" label at index 0, so it is one longer than devices and
     * deviceUuids, and picker index n maps to devices index n - 1.
     */
    public ArrayList deviceNames = new ArrayList();
    public ArrayList deviceUuids = new ArrayList();
    public ArrayList devices = new ArrayList();
    public OptionsPickerView devicePicker;

    @BindView(R.id.iv_message_device_selector)
    ImageView messageDeviceSelector;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;

    /**
     * Latest backend response; its logging list is replaced by the filtered records and then
     * appended to by fetchMessages before onMessageEvent passes it to the adapter.
     */
    public ResponseDeviceHistoricalLoggingGet historicalResponse;

    /**
     * True means queries use every device in devices; false means a one-element list holding
     * selectedDevice.
     */
    public boolean allDevices = true;
    public PKDevice selectedDevice = null;

    @BindView(R.id.pb_logging_loading)
    ProgressBar pbLoggingLoading;

    @BindView(R.id.swipeRefresh_deviceRecord)
    SwipeRefreshLayout swipeRefreshLogging;

    @BindView(R.id.tv_messageNoRecord)
    TextView tvMessageNoRecord;

    @BindView(R.id.iv_messageExporter)
    ImageView messageExporter;

    /**
     * Set by showLoading and cleared by hideLoading; the scroll listener skips paging while it is
     * true, so only one page request is in flight.
     */
    public boolean loading = false;

    /**
     * True only when the last response had a non-empty cursor; refresh and date confirmation reset
     * it before their fresh query.
     */
    public boolean hasMore = false;

    /**
     * Raw cursor string from the last response, also parsed into endDate for the next page.
     */
    public String cursor;

    public ViewModelInAppPurchase purchaseViewModel;

    public static FragmentDeviceRecord newInstance() {
        return new FragmentDeviceRecord();
    }

    //初始化看的到的畫面 關聯到xml檔
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_device_record, container, false);
        // The unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, v);
        // Needed for onCreateOptionsMenu to be called and inflate the purchase menu item.
        setHasOptionsMenu(true);

        final FragmentActivity activity = getActivity();
        if (null != activity) {
            // Scoped to the activity, so the same view model instance is shared with other
            // fragments of that activity.
            purchaseViewModel = ViewModelProviders.of(activity).get(ViewModelInAppPurchase.class);
            purchaseViewModel.enable();
            purchaseViewModel.setEnabled(false);
        } else {
            // With no activity, purchaseViewModel stays null.
            Debug.invalidPrecondition();
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 設置歷史訊息列表
        recordAdapter = createAdapter();
        rvDeviceRecord.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDeviceRecord.setAdapter(recordAdapter);
        // Pages in older records when the user scrolls to the end of the list.
        rvDeviceRecord.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                // getChildCount counts attached rows, so adding the first visible position gives
                // the position just past the last shown row; with 10 children, first visible 40
                // and 50 items, 50 >= 50 triggers a load.
                int lastPosition = lm.getChildCount();
                int totalCount = lm.getItemCount();

                int iFirstVisiblePos = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();

                final int lastItemCount = lastPosition + iFirstVisiblePos;
                // findFirstVisibleItemPosition returns -1 on an empty list, so an empty list never
                // triggers paging.
                if(lastItemCount >= totalCount && iFirstVisiblePos >= 0) {
                    // Only pages when the previous response returned a cursor and nothing is
                    // loading; the query reuses startDate and the cursor-based endDate.
                    if(hasMore && !loading) {
                        if (allDevices) {
                            queryLogs(devices, startDate, endDate);
                        } else {
                            ArrayList selectedDevices = new ArrayList();
                            selectedDevices.add(selectedDevice);
                            queryLogs(selectedDevices, startDate, endDate);
                        }
                    }
                }
            }
        });

        // 先呼叫 showloading()
        showLoading();

        // 設置之後活動進來時會預設的資料
        tvDeviceName.setText(this.getString(R.string.Message_AllDevice));
        tvMessageNoRecord.setText(String.format("%s", this.getString(R.string.Common_NoData)));

        // Pull-to-refresh discards paging state and the picked range and queries the default
        // window again.
        swipeRefreshLogging.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 每次下拉更新
                hasMore = false;
                // Returns to the default seven-day window, dropping any user range and any endDate
                // moved by a cursor.
                resetDateRange();
                // 清空紀錄列表
                recordAdapter.clear();

                if (allDevices) {
                    queryLogs(devices, startDate, endDate);
                } else {
                    // Restores the label to the selected device's name.
                    tvDeviceName.setText(selectedDevice.getDisplayName());
                    ArrayList selectedDevices = new ArrayList();
                    selectedDevices.add(selectedDevice);
                    queryLogs(selectedDevices, startDate, endDate);
                }
            }
        });

        // 先把開始與結束日期初始化
        resetDateRange();

        // 載入裝置列表
        loadDeviceList();

        // Must run after loadDeviceList, since both this query and checkPurchasePlan read the
        // devices field it fills.
        queryLogs(devices, startDate, endDate);

        checkPurchasePlan();

        Debug.logVerbose("timezone.getDefault" + TimeZone.getDefault());
    }

    /**
     * Sets hasPurchasePlan when any loaded device has a purchase-plan product ID; it only ever
     * sets the flag to true, and clearing happens in the device picker.
     */
    public final void checkPurchasePlan() {
        // 是否要使用訂閱制, 根據目標裝置是否有設置 ProductID
        // 判斷是否需要詢問購買狀態, 所有裝置裡面只要有一個裝置需要
        for (PKDevice device : (ArrayList<PKDevice>) devices) {
            if(device.getDeviceRecordPurchasePlanProductID() != null) {
                hasPurchasePlan = true;
                break;
            }
        }
    }

    /**
     * Copies the application's devices into the picker lists; because of the isEmpty guard,
     * repeated calls from onResume change nothing once the names are filled.
     */
    public final void loadDeviceList() {
        // 將每台裝置填到頂部的裝置列表去
        ArrayList devices = PKApplication.getDeviceList();

        Debug.logVerbose("歷史紀錄列表頁__目前設備數量 = " + devices.size());

        if (deviceNames.isEmpty()) {
            for (Object device : devices) {
                PKDevice pkDevice = (PKDevice) device;
                deviceUuids.add(pkDevice.getUuid());
                deviceNames.add(pkDevice.getDisplayName());
                this.devices.add(pkDevice);
            }
            // Inserted after the loop, which gives the one-position offset between deviceNames and
            // devices.
            deviceNames.add(0, this.getString(R.string.Message_AllDevice));
        }
    }

    /**
     * Builds a new range-picker dialog on each tap; it returns early if the dialog is already
     * showing, so repeated taps do not stack dialogs.
     */
    @OnClick
    public void onDateSelectClick() {
        // 點擊時間顯示選單
        Context context = getContext();
        if(context == null) {
            Debug.invalidPrecondition();
            return;
        }

        if(dateDialog != null && dateDialog.isShowing()) {
            return;
        }

        dateDialog = new Dialog(context, 2131951905);
        dateDialog.setContentView(R.layout.layout_inflater_dialog_date_picker);

        final CalendarPickerView dateRangePickerView = dateDialog.findViewById(R.id.dateRangePickerView);

        // The latest selectable day is tomorrow, ending at 23:59:59 local time.
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.DATE, 1);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        Debug.logVerbose("End " + endDate.getTime());

        // The earliest selectable day is three months and one day back with a purchase plan,
        // otherwise six days back, at 00:00:00; for example, on the 15th without a plan, days from
        // the 9th to the 16th can be picked.
        Calendar startDate = Calendar.getInstance();
        if(hasPurchasePlan) {
            startDate.add(Calendar.MONTH, -3);
            startDate.add(Calendar.DATE, -1);
        } else {
            startDate.add(Calendar.DATE, -6);
        }
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);

        // 有訂閱時開始日期為三個月前, 然後 -1 天
        dateRangePickerView.init(startDate.getTime(), endDate.getTime(), new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()))
                .inMode(CalendarPickerView.SelectionMode.RANGE);

        ((Button)dateDialog.findViewById(R.id.btn_dateRange_confirm)).setOnClickListener(button -> onDateRangeConfirm(dateRangePickerView, button));
        ((Button)dateDialog.findViewById(R.id.btn_dateRange_cancel)).setOnClickListener(button -> dismissDateDialog(button));

        // Confirm and cancel are wired above, so the dialog is dismissed only by those buttons or
        // by the platform.
        dateDialog.show();
    }

    private void dismissDateDialog(View button) {
        dateDialog.dismiss();
    }

    /**
     * An empty selection returns with the dialog still open. One picked day is used as both start
     * and end. Both dates go through calendarToDate after the end is moved to 23:59:59.
     */
    private void onDateRangeConfirm(CalendarPickerView dateRangePickerView, View button) {
        final List<Date> selected = dateRangePickerView.getSelectedDates();

        int size = selected.size();
        if(size <= 0) {
            return;
        } else if(size == 1) {
            // A single pick yields a one-day range once the end is moved to 23:59:59 below.
            startDate = selected.get(0);
            endDate = startDate;
        } else {
            // In RANGE mode the picker returns every date in the range, so the first and last
            // entries are the bounds.
            startDate = selected.get(0);
            endDate = selected.get(selected.size() - 1);
        }

        // 把結束日改成 23:59:59
        Calendar c = Calendar.getInstance();
        // The end is moved to the end of its day before the zone shift, so the whole last day is
        // included.
        c.setTime(endDate);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        endDate = calendarToDate(c);

        Calendar s = Calendar.getInstance();
        s.setTime(startDate);
        // The start keeps the time of day of the selected date and only gets the zone shift.
        startDate = calendarToDate(s);

        // 通知 startDate, endDate 已更新
        EventBus.getDefault().post(new PtEventRefreshEvent(startDate, endDate));

        dateDialog.dismiss();

        // 每次查詢時清空列表
        this.hasMore = false;
        // Clearing first makes the new range replace the shown rows instead of appending to them.
        recordAdapter.clear();

        if (this.allDevices) {
            queryLogs(this.devices, startDate, endDate);
        } else {
            ArrayList selectedDevice = new ArrayList();
            selectedDevice.add(this.selectedDevice);
            queryLogs(selectedDevice, startDate, endDate);
        }
    }

    /**
     * Shifts the instant earlier by the zone plus DST offset. Example in UTC+8: local 23:59:59
     * becomes an instant 8 hours earlier, which formatRequestDate, formatting in the default zone,
     * prints as 15:59:59 with a literal Z, the UTC reading of the original local time.
     */
    public final Date calendarToDate(Calendar c) {
        int x = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        long t = c.getTimeInMillis();
        return new Date(t - x);
    }

    /**
     * The default window ends at 23:59:59 today and starts seven days back at 23:49:59 local time,
     * with both passed through calendarToDate.
     */
    public final void resetDateRange() {
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        endCal.set(Calendar.SECOND, 59);
        this.endDate = calendarToDate(endCal);

        Debug.logVerbose("歷史紀錄__初始化結束日期 = " + endDate);

        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.DATE, -7);
        startCal.set(Calendar.HOUR_OF_DAY, 23);
        startCal.set(Calendar.MINUTE, 49);
        startCal.set(Calendar.SECOND, 59);
        this.startDate = calendarToDate(startCal);

        Debug.logVerbose("歷史紀錄__初始化開始日期 = " + startDate);
    }

    /**
     * Collects the UUIDs of every queried device for the backend request and, separately, those
     * with a TuyaConnection for fetchMessages; the response comes back through the lambda.
     */
    public final void queryLogs(final ArrayList queryDevices, final Date fromDate, final Date toDate) {
        this.showLoading();

        ArrayList deviceUuids = new ArrayList();
        ArrayList tuyaDeviceUuids = new ArrayList();

        for (Object device : queryDevices) {
            PKDevice pkDevice = (PKDevice) device;
            deviceUuids.add(pkDevice.getUuid());
            if (pkDevice.getConnection() instanceof TuyaConnection) {
                tuyaDeviceUuids.add(pkDevice.getUuid());
            }
        }

        // With no devices at all, the empty state is shown right away.
        if (deviceUuids.size() == 0 && tuyaDeviceUuids.size() == 0) {
            this.hideLoading();
            tvMessageNoRecord.setVisibility(View.VISIBLE);
        }

        // Both bounds go through formatRequestDate, and the TuyaConnection UUID list travels with
        // the callback for the second stage.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceHistoricalLoggingGet(new RequestDeviceHistoricalLoggingGet(deviceUuids, formatRequestDate(fromDate), formatRequestDate(toDate), PAGE_SIZE), event -> onHistoricalLoggingResponse((ArrayList) tuyaDeviceUuids, event));
    }

    private void onHistoricalLoggingResponse(final ArrayList tuyaDeviceUuids, BackendRestCmdModel.DeviceHistoricalLoggingGetCallbackEvent response) {
        // A missing or unexpected body hides the spinner and posts no event, so the list keeps
        // what it had.
        if (response.getResponse() == null || !(response.getResponse().body() instanceof ResponseDeviceHistoricalLoggingGet)) {
            hideLoading();
            return;
        }

        // Stored in a field because the fetchMessages callbacks and onMessageEvent read this list
        // later.
        historicalResponse = (ResponseDeviceHistoricalLoggingGet) response.getResponse().body();
        cursor = historicalResponse.getCursor();

        ArrayList<ResponseDeviceHistoricalLoggingGet.Logging> removedRedundantIdlingRecords = new ArrayList<>();

        // A null or empty cursor ends paging; otherwise the cursor, in the same ISO pattern,
        // becomes the next endDate.
        if(cursor == null || cursor.equals("")) {
            this.hasMore = false;
        } else {
            this.hasMore = true;
            // 將 cursor 轉換格式做為下一次查詢的結束日期
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            this.endDate =(TimeUtility.parseDate(this.cursor,"yyyy-MM-dd'T'HH:mm:ss'Z'"));
        }

        // Keeps only records whose content contains ';' and rewrites their times; a record whose
        // time fails to parse is dropped because the add is skipped.
        for (ResponseDeviceHistoricalLoggingGet.Logging record : historicalResponse.getLogging()) {
            //只拿有意義的紀錄去轉換時間
            try {
                if (!isPlainRecord(record.getRecordContain())) {
                    String time = convertRecordTime(record.getRecordTime());
                    record.setRecordTime(time);
                    removedRedundantIdlingRecords.add(record);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The filtered list replaces the original one, and fetchMessages appends to this list.
        historicalResponse.setLogging(removedRedundantIdlingRecords);
        // With TuyaConnection devices, the finished event is posted from the SDK callbacks after
        // merging; otherwise it is posted here.
        if (!tuyaDeviceUuids.isEmpty()) {
            fetchMessages(tuyaDeviceUuids, startDate, endDate);
        } else {
            EventBus.getDefault().postSticky(new OnGetHistoricalMessageFinishedEvent());
        }
    }

    /**
     * Parses in the default zone, treating Z as a literal, then formatRecordTime adds the offset
     * back; in UTC+8, "…T07:00:00Z" becomes "…T15:00:00Z", the local reading of that UTC time.
     */
    public final String convertRecordTime(String oldTime) throws ParseException {
        Debug.logVerbose("歷史紀錄__時間轉換 = " + oldTime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        Date d = f.parse(oldTime);
        return formatRecordTime(d);
    }

    /**
     * True when the content has no ';' separator; such records are dropped by
     * onHistoricalLoggingResponse.
     */
    public final boolean isPlainRecord(String c) {
        return !(c.contains(";"));
    }

    /**
     * For each UUID it resolves the SDK device bean, using getDeviceByUuid for priority 3 and
     * getSharedDeviceByUuid otherwise, and then requests its report messages.
     */
    public final void fetchMessages(final ArrayList deviceUuids, final Date fromDate, final Date toDate) {
        // Parses the date string of each SDK message.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");

        for (Object deviceUuid : deviceUuids) {
            final String uuid = (String) deviceUuid;
            final BasicDevice pkDevice = PKApplication.getDevice(uuid);
            if (pkDevice == null)
                return;

            DeviceBean tuyaDevice;

            if (pkDevice.getPriority() == 3) {
                tuyaDevice = FamilyManager.getInstance(PKApplication.getInstance()).getDeviceByUuid(uuid);
            } else {
                tuyaDevice = FamilyManager.getInstance(PKApplication.getInstance()).getSharedDeviceByUuid(uuid);
            }

            if (tuyaDevice == null) {
                return;
            }

            final String deviceId = tuyaDevice.getDevId();

            // Asks for the first PAGE_SIZE report messages of this device from offset 0; each
            // device gets its own callback.
            ThingHomeSdk.getMessageInstance().getMessageListByMsgSrcId(0, PAGE_SIZE, MessageType.MSG_REPORT, deviceId, true, new IThingDataCallback<MessageListBean>() {
                @Override
                public void onSuccess(MessageListBean messageListBean) {

                    for (int i = 0; i < messageListBean.getDatas().size(); i++) {
                        String type = ((MessageBean)messageListBean.getDatas().get(i)).getMsgTypeContent();
                        String msgTime = ((MessageBean)messageListBean.getDatas().get(i)).getDateTime();
                        Debug.logVerbose("tuya time" + msgTime);

                        // Message times are compared in seconds, so the millisecond bounds are
                        // divided by 1000 (for example, 5000 ms becomes 5 s); both bounds are
                        // exclusive.
                        if (((MessageBean)messageListBean.getDatas().get(i)).getTime() > fromDate.getTime() / 1000L &&
                                ((MessageBean)messageListBean.getDatas().get(i)).getTime() < toDate.getTime() / 1000L) {
                            try {
                                // Each message is appended to the shared list with its type text
                                // as content; it bypasses the ';' filter, which has already run.
                                historicalResponse.getLogging().add(new ResponseDeviceHistoricalLoggingGet.Logging(
                                        uuid,
                                        type,
                                        formatRequestDate(dateFormat.parse(msgTime))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Re-sorts the merged list newest first after each device's messages are
                    // added.
                    sortLogList(historicalResponse.getLogging());

                    EventBus.getDefault().postSticky(new OnGetHistoricalMessageFinishedEvent());

                }

                @Override
                public void onError(String s, String s1) {
                    // Shows the SDK error code and message in a centered toast; any failure to get
                    // a context or show the toast is only logged.
                    try {
                        Context context = PKApplication.getInstance().getContext();
                        if(context != null) {
                            Toast toast = Toast.makeText(context, s + " " + s1, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } catch (Exception ex){
                        Debug.logError(ex.getMessage());
                    }

                    // Even on error the finished event is posted, so the backend records are still
                    // shown.
                    hideLoading();

                    EventBus.getDefault().postSticky(new OnGetHistoricalMessageFinishedEvent());
                }
            });
        }
    }

    /**
     * Orders records newest first: if o1 is earlier it returns 1, unequal later times return -1,
     * and equal strings return 0; for example, o1 at 10:00 and o2 at 11:00 gives 1, so o1 is
     * placed after o2. A parse failure returns 0.
     */
    public class MyComparator implements Comparator<ResponseDeviceHistoricalLoggingGet.Logging> {
        private MyComparator() {
        }

        @Override
        public int compare(ResponseDeviceHistoricalLoggingGet.Logging o1, ResponseDeviceHistoricalLoggingGet.Logging o2) {
            int result = 0;
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

            try {
                if(f.parse(o1.getRecordTime()).before(f.parse(o2.getRecordTime()))) {
                    result = 1;
                } else if (!o1.getRecordTime().equals(o2.getRecordTime())) {
                    result = -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Any exception thrown by the sort is logged with the stored user's account, or an empty
     * string, and the list is left in whatever order the sort reached.
     */
    public final void sortLogList(ArrayList neglectItems){
        try {
            MyComparator mc = new MyComparator();
            Collections.sort(neglectItems, mc);
        }
        catch (Exception e){
            PKUser user = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
            String account = "";
            if(user != null) {
                account = user.getAccount();
            }

            Debug.logError("sortTuyaHistoricalLogList Exception = " + e.getMessage() + " , User = " + account);
        }

    }

    /**
     * Does nothing while views are unbound, and then the loading flag is also left unchanged.
     */
    public final void showLoading() {
        if (swipeRefreshLogging == null || pbLoggingLoading == null)
            return;

        loading = true;
        pbLoggingLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Also stops the swipe-refresh spinner, so it ends both kinds of loading indicator.
     */
    public final void hideLoading() {
        if (swipeRefreshLogging == null || pbLoggingLoading == null)
            return;

        loading = false;
        swipeRefreshLogging.setRefreshing(false);
        pbLoggingLoading.setVisibility(View.GONE);
    }

    /**
     * Formats the date into an ISO string shifted by the zone offset, using the formatter's
     * calendar.
     */
    public final String formatRecordTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(Calendar.getInstance().getTimeZone());
        Date newTime = date;
        // Called for its side effect of setting the formatter's calendar to the date; the returned
        // string is discarded, and without this call toGmtTimeString would read a calendar that
        // does not hold this date.
        formatter.format(newTime);
        String result = toGmtTimeString(formatter.getCalendar());
        return result;

    }

    /**
     * Formats in the default zone with a literal Z; this pairs with the shift done by
     * calendarToDate.
     */
    public final String formatRequestDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        return f.format(date);
    }

    /**
     * Adds the zone plus DST offset to the instant and formats it in the default zone, so the
     * printed wall-clock time is moved forward by the offset.
     */
    public final String toGmtTimeString(Calendar calendar){
        int offSet = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        long time = calendar.getTimeInMillis() + offSet;

        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        Debug.logVerbose("將UTC 轉回GMT結果 = " + format.format(date));

        return format.format(date);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_get_message, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Switches to the record-extension purchase screen through an event.
        if (item.getItemId() == R.id.purchase_extended) {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resets the query state without issuing a query; the next scroll, refresh or pick uses all
     * devices and the default window.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 每次進來都回到預設
        allDevices = true;
        resetDateRange();
        loadDeviceList();
    }

    @Override
    public void onDestroyView() {
        // After unbinding, the bound views are null, so showLoading and hideLoading become no-ops.
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
    }

    @OnClick
    public void onMessageExportClick() {
    }

    /**
     * Builds a new single-column picker over deviceNames on each tap.
     */
    @OnClick
    public void onDeviceSelectClick() {
        devicePicker = new OptionsPickerView.Builder(getContext(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 == 0) {
                    // Index 0 is the "all devices" entry; checkPurchasePlan can only turn the plan
                    // flag on here.
                    tvDeviceName.setText(getString(R.string.Message_AllDevice));
                    allDevices = true;

                    checkPurchasePlan();

                    queryLogs(devices, startDate, endDate);
                } else {
                    allDevices = false;
                    // The picker index is offset by the label at index 0, so option 2 selects
                    // devices index 1.
                    selectedDevice = (PKDevice) devices.get(options1 - 1);

                    // For a single device, the plan flag follows that device alone, and without a
                    // plan the range returns to the default seven days.
                    if (selectedDevice.getDeviceRecordPurchasePlanProductID() != null) {
                        hasPurchasePlan = true;
                    } else {
                        resetDateRange();
                        hasPurchasePlan = false;
                    }

                    tvDeviceName.setText(((PKDevice)devices.get(options1 - 1)).getDisplayName());

                    ArrayList selectedItem = new ArrayList();
                    selectedItem.add(selectedDevice);
                    queryLogs(selectedItem, startDate, endDate);
                }
            }
        }).setTitleText("")
                .setContentTextSize(22)
                .setDividerColor(0xFF000000)
                .setSelectOptions(0)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0xFFFFFFFF)
                .setTitleColor(0xFFFFFFFF)
                .setTextColorCenter(0xFF000000)
                .setCancelColor(this.getResources().getColor(R.color.Display_Text_3))
                .setSubmitColor(this.getResources().getColor(R.color.Theme_Color_3))
                .setCancelText(this.getString(R.string.Common_Cancel))
                .setSubmitText(this.getString(R.string.Common_Confirm))
                .setLineSpacingMultiplier(1.8f)
                .setBackgroundId(0x66000000)
                .build();

        // Only the first level is populated, so options2 and options3 are unused.
        devicePicker.setPicker(deviceNames);
        devicePicker.show();
    }

    /**
     * Receives the sticky event on the main thread and removes it, so it is not delivered again
     * later, then appends the current shared list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnGetHistoricalMessageFinishedEvent event) {
        EventBus.getDefault().removeStickyEvent(OnGetHistoricalMessageFinishedEvent.class);
        recordAdapter.addLogs(historicalResponse.getLogging());
    }

    /**
     * Carries no data; the records live in historicalResponse.
     */
    public static class OnGetHistoricalMessageFinishedEvent {
    }

    public interface LoadMoreDataListener {
    }

    /**
     * Flattens records into a list of date titles and record rows, inserting a title whenever the
     * date changes.
     */
    public class DeviceRecordAdapter extends RecyclerView.Adapter<DeviceRecordAdapter.ViewHolder> {
        /**
         * A non-empty title marks a date header and an empty title marks a record row;
         * getItemViewType relies on this.
         */
        public class DisplayItem {
            public String title;

            public DisplayItem(String title) {
                this.title = title;
            }
        }

        public class DisplayTitleItem extends DisplayItem {
            public DisplayTitleItem(String title) {
                super(title);
            }
        }

        public class DisplayRecordItem extends DisplayItem {
            public ResponseDeviceHistoricalLoggingGet.Logging record;

            public DisplayRecordItem(String title, ResponseDeviceHistoricalLoggingGet.Logging record) {
                super(title);
                this.record = record;
            }
        }

        public final int TYPE_TITLE = 0;
        public final int TYPE_RECORD = 1;

        // 需要呈現在列表上的物件, 包含標題 DisplayTitleItem / 紀錄 DisplayRecordItem
        public List<DisplayItem> items = new ArrayList<>();
        public LoadMoreDataListener loadMoreListener;

        /**
         * Date of the last header added; it persists across addLogs calls, so a page that
         * continues the same day adds no duplicate header, and clear resets it.
         */
        public String lastDate = "";

        /**
         * Only the views for its own kind are looked up; the others stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView contentView;
            public TextView timeView;
            public TextView titleView;
            public TextView deviceNameView;
            public ImageView iconView;

            public boolean isTitle;

            public ViewHolder(View v, boolean isTitle) {
                super(v);
                this.isTitle = isTitle;
                if (isTitle) {
                    titleView = v.findViewById(R.id.tv_recordDate);

                } else {
                    deviceNameView = v.findViewById(R.id.tv_device_name);
                    contentView = v.findViewById(R.id.tv_record_content);
                    timeView = v.findViewById(R.id.tv_record_time);
                    iconView = v.findViewById(R.id.iv_recordIcon);
                }
            }
        }

        public DeviceRecordAdapter() {
            super();
            loadMoreListener = new LoadMoreDataListener() {
            };
        }

        public void clear() {
            lastDate = "";
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * The date key is the first ten characters with '-' replaced by " / ", so "yyyy-MM-dd"
         * becomes "yyyy / MM / dd"; the records are expected in date order for the grouping.
         */
        public void addLogs(ArrayList logs) {
            if (this.items == null) {
                this.items = new ArrayList<DisplayItem>();
            }

            for (int i = 0; i < logs.size(); ++i) {
                String currentDate = ((ResponseDeviceHistoricalLoggingGet.Logging)logs.get(i)).getRecordTime().substring(0, 10).replace("-", " / ");
                String nextDate = "";

                if (i != logs.size() - 1) {
                    nextDate = ((ResponseDeviceHistoricalLoggingGet.Logging)logs.get(i + 1)).getRecordTime().substring(0, 10).replace("-", " / ");
                }

                if (!currentDate.equals(lastDate)) {
                    lastDate = currentDate;
                    items.add(new DisplayTitleItem(currentDate));
                }

                items.add(new DisplayRecordItem("", ((ResponseDeviceHistoricalLoggingGet.Logging)logs.get(i))));
            }

            // Uses this same adapter's count after appending, so the empty state shows only when
            // nothing is listed at all.
            if (recordAdapter.getItemCount() == 0) {
                // NoRecord
                tvMessageNoRecord.setVisibility(View.VISIBLE);
            } else {
                tvMessageNoRecord.setVisibility(View.GONE);
            }

            // Ends the query cycle started by showLoading.
            hideLoading();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The layout is chosen by the type from getItemViewType; any other type returns null.
            if (viewType == TYPE_TITLE) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_item_recordtitle, parent, false);
                return new ViewHolder(v, true);
            } else if (viewType == TYPE_RECORD) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflater_item_historical_message, parent, false);
                return new ViewHolder(v, false);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DisplayItem current = items.get(position);

            if (current instanceof DisplayTitleItem && holder.titleView != null) {
                holder.titleView.setText(current.title);
            } else if (current instanceof DisplayRecordItem) {
                DisplayRecordItem deviceRecord = (DisplayRecordItem) current;
                String uuid = deviceRecord.record.getUuid();
                String rawRecord = deviceRecord.record.getRecordContain();
                String recordTime = deviceRecord.record.getRecordTime();

                PKDevice pkDevice = PKApplication.getDevice(uuid);

                // Skips a record bound to a title holder, whose record views are null.
                if (holder.timeView == null && holder.contentView == null) {
                    return;
                }

                // 設備名稱
                holder.deviceNameView.setText(PKApplication.getDeviceName(uuid));

                // Alignment and visibility are reset because a recycled holder may have been
                // hidden by an earlier bind.
                holder.contentView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                holder.itemView.setVisibility(View.VISIBLE);

                int condition = -1;

                // Tuya 裝置直接顯示訊息內容
                if (pkDevice.getConnection() instanceof TuyaConnection) {

                    if (pkDevice.getProductOrCreate() instanceof TuyaBell) {
                        condition = 2;
                        holder.contentView.setText(rawRecord);
                        holder.timeView.setText(formatRecordTime(recordTime));
                    } else {
                        condition = 3;
                        holder.contentView.setText(rawRecord);
                        holder.timeView.setText(formatRecordTime(recordTime));
                    }

                } else {
                    // Other devices get an icon code and a readable sentence from their raw
                    // content.
                    condition = getRecordType(rawRecord);
                    String action = describeAction(rawRecord);

                    holder.contentView.setText(action);
                    holder.timeView.setText(formatRecordTime(recordTime));

                    // 無法描述的訊息不顯示
                    if (action.equals("")) {
                        // The row stays in the list but takes no space.
                        holder.itemView.setVisibility(View.GONE);
                    }
                }

                // 設置icon
                switch (condition) {
                    // Codes follow getRecordType; code 0 for unknown events falls through to the
                    // error icon.
                    case 1:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_indicator_button));
                        break;

                    case 2:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_detection));
                        break;

                    case 3:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_idling));
                        break;

                    case 4:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_padlock_lock));
                        break;

                    case 5:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_padlock_unlock));
                        break;

                    case 6:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_creature_in));
                        break;

                    case 7:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_moving_body));
                        break;

                    case 8:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_notification));
                        break;

                    default:
                        holder.iconView.setImageDrawable(getResources().getDrawable(R.drawable.message_error));
                        break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Record rows are created with an empty title, so an empty title means a record.
            if (items.get(position).title.equals("")) {
                return TYPE_RECORD;
            } else {
                return TYPE_TITLE;
            }
        }

        /**
         * Turns raw content of the form key;value into display text through the application's
         * action map.
         */
        public final String describeAction(String s) {
            // 符合此格式的訊息不顯示
            if (Pattern.compile("^([a-f0-9]){1,4}-(([a-f0-9]){1,2}\\.){9,10}([a-f0-9]){1,2}-(([a-f0-9]){1,2}\\.){9,10}([a-f0-9]){1,2}$").matcher(s).matches()) {
                return "";
            }

            // Upper-casing with Locale.US keeps keys independent of the device language, since
            // some locales case letters differently.
            String action = s.split(";")[0].toUpperCase(Locale.US);

            if (PKApplication.getActionStringMap().containsKey(action)) {
                String actionStr = getString((Integer) PKApplication.getActionStringMap().get(action));

                // The user part is the second segment without its first four characters; for
                // "KEY;abcdP12345", it is "P12345", which takes the 'P' branch and looks up
                // "12345".
                String mailStr = s.split(";")[1].substring(4);

                if (mailStr == null || mailStr.equals("0001") || mailStr.contains("P9999999")) {
                    mailStr = "APP";

                } else if (mailStr.length() < 5) {
                    SharedPreferencesDatabase preferencesDatabase = SharedPreferencesDatabase.getInstance();
                    mailStr = preferencesDatabase.getAccount(mailStr);

                } else if (mailStr.charAt(0) == 'P') {
                    mailStr = mailStr.substring(1);

                    if(mailStr.contains("\r\n")) {
                        mailStr = mailStr.replace("\r\n", "");
                    }

                    SharedPreferencesDatabase preferencesDatabase = SharedPreferencesDatabase.getInstance();
                    String account = preferencesDatabase.getAccount(mailStr);

                    // An unknown P-code falls back to "APP".
                    if (account != null) {
                        mailStr = account;
                    } else {
                        mailStr = "APP";
                    }

                } else {
                    mailStr = getString(2131887569);

                }

                // Fills the resource text with the resolved user name.
                action = String.format(actionStr, mailStr);

                Debug.logVerbose("loggingContent = " + s + ", action = " + action);
            }

            // Keys missing from the map return the upper-cased key itself, so only pattern matches
            // produce an empty string.
            return action;
        }

        /**
         * Maps the upper-cased key to the icon codes 1 to 8 used by onBindViewHolder, or 0 when
         * unmatched.
         */
        public final int getRecordType(String c) {
            String event = c.split(";")[0].toUpperCase(Locale.US);

            if (event.equals(PKApplication.ACTION_PRESSING_1) || event.equals(PKApplication.ACTION_PRESSING_2) || event.equals(PKApplication.ACTION_PRESSING_3)) {
                return 1;

            } else if (event.equals(PKApplication.ACTION_DETECTING)) {
                return 2;

            } else if (event.equals(PKApplication.ACTION_IDLING)) {
                return 3;

            } else if (event.equals(PKApplication.ACTION_LOCKED_1) || event.equals(PKApplication.ACTION_LOCKED_2) || event.equals(PKApplication.ACTION_LOCKED_3) || event.equals(PKApplication.ACTION_LOCKED_4)) {
                return 4;

            } else if (event.equals(PKApplication.ACTION_UNLOCKED_1) || event.equals(PKApplication.ACTION_UNLOCKED_2)) {
                return 5;

            } else if (event.equals(PKApplication.ACTION_CREATURE_IN)) {
                return 6;

            } else if (event.equals(PKApplication.ACTION_MOVING_BODY)) {
                return 7;
            } else if (event.equals(PKApplication.ACTION_NOTIFICATION_1) || event.equals(PKApplication.ACTION_NOTIFICATION_2) || event.equals(PKApplication.ACTION_NOTIFICATION_3) || event.equals(PKApplication.ACTION_NOTIFICATION_4)) {
                return 8;
            }

            return 0;
        }

        /**
         * Takes HH:mm from positions 11 to 16 of the ISO string; hours of 12 or more give "HH:mm
         * pm" with the 24-hour value kept, for example "15:07 pm", while "09:05" gives "09:05 am".
         */
        public final String formatRecordTime(String oldTime) {
            //加入AMPM就好
            String date = oldTime.substring(0, 10);
            String time = oldTime.substring(11, 16);
            String formatTime = time + " am";
            Integer hours = Integer.valueOf(oldTime.substring(11, 13));
            Integer minutes = Integer.valueOf(oldTime.substring(14, 16));

            Format formatter = new DecimalFormat("00");

            if (Integer.valueOf(hours) >= 12) {
                formatTime = String.format("%s:%s pm", formatter.format(hours), formatter.format(minutes));
            }

            return formatTime;
        }
    }

    /**
     * The factory onViewCreated uses to build the list adapter.
     */
    public DeviceRecordAdapter createAdapter() {
        return new DeviceRecordAdapter();
    }
}
