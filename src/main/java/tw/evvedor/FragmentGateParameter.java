/*
 * Shows a gate device's parameters in a grid, reads them from the device and writes edited values
 * back. The fragment finds the device through the "Uid" argument, and onStart checks the device
 * info before it starts polling. pollRunnable throttles itself and calls schedulePoll, which asks
 * for a function read and re-posts the runnable after pollDelayMs. UART replies arrive over
 * EventBus: read and write replies raise responseCount and go to handleFunctionResponse, which
 * rebuilds the ParameterAdapter and stores parameterText as the baseline. Grid edits post
 * PtParameterEvent, which shows the save hint when the values differ; the save button writes them
 * and schedules a re-read.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.product.IProduct;
import tw.evvedor.events.PtDeviceAddEvent;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.events.PtParameterEvent;
import tw.evvedor.events.PtParameterRefreshEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.product.garage.P710W;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;

public class FragmentGateParameter extends Fragment {
    /**
     * Wrap bound for responseCount and lastResponseCount; each resets to 0 once it passes 5000,
     * and both wrap at this same value, so they stay comparable.
     */
    private final int COUNTER_LIMIT = 5000;

    private MenuItem   toggleMenuItem;

    private GridView   gridView;
    private TextView   emptyView;
    private TextView   placeText;        // 商品擺放場所
    private ProgressBar progressBar;     // 進度條
    private LinearLayout hintLayout;     // 變更設定的提示
    private Button     actionButton;      // 設定變更按鈕

    /**
     * True from a save click until a WRITE FUNCTION reply; while it is true, a READ FUNCTION reply
     * does not return early and goes on to the poll-delay step.
     */
    private boolean    writeInProgress   = false;
    private boolean    refreshPending    = false;
    /**
     * Baseline set from the last read function string with its prefix removed;
     * updateHintVisibility compares the grid's encoded values with it.
     */
    private String     parameterText      = "";      // 舊的參數
    private IProduct   product           = new P710W();
    private ParameterAdapter adapter     = null;  // 商品參數的列表
    private Context    context           = null;
    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment; it
     * carries pollRunnable and its delayed re-posts.
     */
    private final Handler handler        = new Handler();

    /**
     * Delay before the re-read that follows a write, and also the step added to pollDelayMs after
     * each handled reply.
     */
    private int        retryIntervalMs   = 1000;  // 寫入後的 retry 間隔
    /**
     * Wait between polls: starts at 10000 ms, grows by retryIntervalMs per handled reply (10000,
     * 11000, 12000…) and drops to retryIntervalMs when the user saves.
     */
    private int        pollDelayMs       = 10000; // action操作後 增加的delay
    private String     pendingValue;       // 即將寫入的參數字串
    private boolean    polling           = false;
    private String     uuid              = null;
    /**
     * responseCount counts function replies received and lastResponseCount counts those already
     * handled; handleFunctionResponse acts only while the two differ.
     */
    private int        responseCount     = 0; // 所有的restul個數
    private int        lastResponseCount = 0; // 裝置回傳的restul個數(傳到handler)
    private String     lastCommand         = null;

    private PKDevice   device            = null;
    private String     productName       = null;
    private boolean    infoConsistent    = false;


    private boolean    needsSync         = false;
    /**
     * Set by the first successful function read; until then updateHintVisibility never shows the
     * hint.
     */
    private boolean    gateLoaded        = false;    // 開閘門初次讀取

    /**
     * Time of the last poll that was let through; pollRunnable uses it to throttle.
     */
    private Date       lastRequestTime   = null;

    /**
     * Loops by itself: a run that gets through calls schedulePoll, which posts this runnable again
     * after pollDelayMs, so the loop stops only when onStop or a READ FUNCTION reply removes it.
     * If the last run was under 1000 ms ago it retries after 500 ms, without updating the
     * timestamp. Example: runs at t=0 and t=400 lead to a retry at 900, which is still too early,
     * then one at 1400 that proceeds.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears every pending copy first, so a direct post from startPolling and a delayed
            // copy don't turn into two loops.
            handler.removeCallbacks(pollRunnable);

            // 如果requestIntervel太短，就再get一次
            Date curNow = new Date();
            long requestInterval = 1000;
            if ( (lastRequestTime != null) &&
                    ( (curNow.getTime() - lastRequestTime.getTime() ) < requestInterval)) {
                // requrest 動太頻繁
                handler.postDelayed(pollRunnable, requestInterval/2);
                return;
            }
            lastRequestTime = new Date();

            schedulePoll();
        }
    };

    /**
     * A positive result is cached in infoConsistent and returned at once afterwards. Otherwise the
     * check passes only when the connection's device info equals the stored one and contains both
     * the remembered productName and the device's current product name. A null productName fails
     * the check, and a missing device or connection returns false without caching anything.
     */
    private boolean isDeviceInfoConsistent() {
        if (infoConsistent) return true;
        device = PKApplication.getDevice(uuid);
        if (device == null || device.getConnection() == null) {
            Debug.invalidPrecondition();
            return false;
        }
        String curDeviceInfo = device.getConnection().getDeviceInfo();
        boolean checked =
                device.getDeviceInfo() != null && curDeviceInfo != null
                        && curDeviceInfo.equals(device.getDeviceInfo())
                        && productName != null && curDeviceInfo.contains(productName)
                        && curDeviceInfo.contains(device.getProductName());
        infoConsistent = checked;
        return checked;
    }

    /**
     * Returns null when the device is null, when the feature is not enabled at its priority, or
     * when its connection is missing or unverified; otherwise only the uuid is passed, under
     * "Uid", and onCreate reads it back.
     */
    public static FragmentGateParameter newInstance(PKDevice device) {
        if (device == null) {
            Debug.invalidPrecondition();
            return null;
        }

        boolean enabled = FeatureAccessPriority.isGateDeviceFeatureEnabled(device);
        if (!enabled) {
            Debug.logMessage("This feature cannot be accessed at the current priority. priority = " + device.getPriority());
            return null;
        }

        if (device.getConnection() == null || !device.getConnection().isVerified()) {
            return null;
        }

        FragmentGateParameter fragment = new FragmentGateParameter();
        Bundle bundle = new Bundle();
        bundle.putString("Uid", device.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reports the device's pending-command flag, which enterAdvancedMode sets; device must be
     * non-null here.
     */
    public boolean isPowerOn() {
        // 取device data
        return device.isPendingCmd();
    }

    /**
     * Returns silently when there is no product or no device in the registry, and that ends the
     * poll loop.
     */
    private void schedulePoll() {
        if (product == null) {
            return;
        }

        device = PKApplication.getDevice(uuid);
        if (device == null) {
            return;
        }


        // Posted before the read, so the loop goes on even if no reply comes; a READ FUNCTION
        // reply removes it.
        handler.postDelayed(pollRunnable, pollDelayMs);

        // 執行read函數
        progressBar.setVisibility(View.VISIBLE);
        device.readFunction();
    }

    /**
     * Acts only for this fragment's uuid: clears the write flag and pending command on the device,
     * hides the hint and rebuilds the grid with no function string.
     */
    public void reloadWithoutInfo(String _uuid) {
        if (!_uuid.equals(uuid)) {
            return;
        }

        device = PKApplication.getDevice(uuid);
        if (device != null) {
            // 關閉進階參數flag
            writeInProgress = false;
            device.resetGateParams(writeInProgress);
            device.setPendingCmd(false);
        }

        hintLayout.setVisibility(View.GONE);
        adapter = new ParameterAdapter(context, product, uuid, null);
        gridView.setAdapter(adapter);
        updateEmptyView();
        gridView.invalidate();
    }

    /**
     * Needs the device and a non-null function string. Sets the pending command to enable, also
     * clears the registry device's restoring-default flag when disabling, and then rebuilds the
     * grid from the current function string.
     */
    public void enterAdvancedMode(boolean enable) {
        if (device == null) {
            return;
        }

        String function = device.buildFunctionString();
        if (function == null) {
            Debug.logVerbose("參數設定__開始進入進階模式__失敗");
            return;
        }
        Debug.logVerbose("參數設定__開始進入進階模式__成功");

        device.setPendingCmd(enable);
        if (!enable) {
            PKDevice mainDevice = PKApplication.getDevice(uuid);
            mainDevice.setRestoringDefault(enable);
        }
        hintLayout.setVisibility(View.GONE);
        adapter = new ParameterAdapter(context, product, uuid, device.buildFunctionString());
        gridView.setAdapter(adapter);
        updateEmptyView();
        gridView.invalidate();
    }

    /**
     * Sets polling, which updateHintVisibility requires, and runs pollRunnable at once; the 1000
     * ms throttle still applies.
     */
    public void startPolling(String _uuid) {
        if (!_uuid.equals(uuid)) {
            return;
        }

        polling = true;
        handler.post(pollRunnable);
    }

    /**
     * Clears the cached info and asks for a fresh read; the answer comes back as a READ DEVINFO
     * event.
     */
    private void refreshDeviceInfo() {
        if (device == null || device.getConnection() == null) {
            Debug.invalidPrecondition();
            return;
        }

        device.getConnection().clearDeviceInfo();
        device.getConnection().readDeviceInfo();
    }

    private void tryStartPolling() {
        if (!PKApplication.isConnectionReady(uuid)) {
            Debug.logError("The connection is not ready, uuid =  " + uuid);
            return;
        }

        startPolling(uuid);
    }

    private void postDeviceAddEvent() {
        PtDeviceAddEvent event = new PtDeviceAddEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Only while polling and after the first read, it compares the grid's encoded values, without
     * their first character, against parameterText. Example: baseline "0102" with the grid
     * encoding "X0103" gives "0103", which differs, so the save button is enabled and the hint
     * appears; if they are equal, the hint is hidden.
     */
    public void updateHintVisibility(boolean show) {
        if (!polling && !refreshPending) {
            return;
        }

        String newVals = adapter.encodeValues().substring(1);
        if (gateLoaded) {
            if (parameterText.equals(newVals)) {
                hintLayout.setVisibility(View.GONE);
            }else{
                actionButton.setEnabled(true);
                hintLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * toggleMenuItem exists only after onCreateOptionsMenu.
     */
    private void updateMenuIcon() {
        // 工具列按鈕
        toggleMenuItem.setIcon(isPowerOn() ? R.drawable.icon_power_on : R.drawable.icon_power_off);
    }


    private void handleFunctionResponse() {
        // 嘗試取得最新的裝置資訊
        device = PKApplication.getDevice(uuid);
        if (device == null) {
            // 找不到設定過的裝置
            progressBar.setVisibility(View.GONE);
            return;
        }

        // 防呆，只處理新收到的回應
        if (responseCount != lastResponseCount) {
            // Advancing with the same wrap rule as responseCount marks this reply as handled.
            if (++lastResponseCount > COUNTER_LIMIT)
                lastResponseCount = 0;

            // 防呆
            if (lastCommand != null) {
                // 讀取function
                if (lastCommand.contains("READ FUNCTION")) {

                    // The read has been answered, so the pending poll is dropped.
                    handler.removeCallbacks(pollRunnable);
                    String function = device.buildFunctionString();
                    if (function != null) {
                        // 解析函數列表
                        if (function.isEmpty()) {
                            parameterText = "";
                        }else{
                            // The prefix dropped depends on the product's UART version: 18
                            // characters for version 0, one character otherwise.
                            if(product.getUartVersion()==0){
                                parameterText = function.substring(18);
                            }else{
                                parameterText = function.substring(1);
                            }
                        }

                        // A fresh adapter each time, so the grid always shows the latest function
                        // string.
                        adapter = new ParameterAdapter(context, product, uuid, function);
                        gridView.setAdapter(adapter);
                        updateEmptyView();
                        gridView.invalidate();
                        gateLoaded = true;
                        // Without a write in progress it returns here, and pollDelayMs stays
                        // unchanged.
                        if (!writeInProgress) {
                            progressBar.setVisibility(View.GONE);
                            return;
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Debug.logInvalidPrecondition(String.format("Invalid product parameter content, UUID = %s, mGateFunction = null", device.getUuid()));
                    }
                } else if (lastCommand.contains("WRITE FUNCTION")) {
                    // 寫入function
                    hintLayout.setVisibility(View.GONE);

                    // 寫入完成，清除進階參數flag
                    this.writeInProgress = false;
                    device.resetGateParams(writeInProgress);

                    // After a write, re-reads after retryIntervalMs so the grid shows the values
                    // the device has stored.
                    handler.postDelayed(pollRunnable, retryIntervalMs);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // Stops the addition from overflowing int.
        if (pollDelayMs < Integer.MAX_VALUE - retryIntervalMs) {
            pollDelayMs += retryIntervalMs;  // 逐步增加Poll
        }

        if (lastCommand != null && lastCommand == "WP") {
            pollDelayMs = retryIntervalMs;
        }

        progressBar.setVisibility(View.GONE);
    }
    private void updateEmptyView() {
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * device is set in onCreateView. When present, this shows the place, wires the save button and
     * clears the pending command; otherwise it posts a device-add event.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (device != null) {
            // 清除進階參數設定
            writeInProgress = false;

            // 商品擺放場所
            placeText.setText(device.getPlace());

            //保存設定
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the write, encodes the grid and sends it; if the send fails, nothing
                    // else changes.
                    writeInProgress = true;
                    device.resetGateParams(writeInProgress);
                    pendingValue = adapter.encodeValues();
                    boolean writeResult = device.writeFunction(pendingValue);
                    if (!writeResult) {
                        return;
                    }

                    // 重新更新開閘門的參數
                    lastResponseCount = responseCount;
                    // After a sent write, every reply received so far counts as handled, the
                    // button stays disabled until the next edit, and a poll follows after
                    // retryIntervalMs.
                    actionButton.setEnabled(false);
                    pollDelayMs = retryIntervalMs;
                    handler.postDelayed(pollRunnable, pollDelayMs);
                }
            });

            device.setPendingCmd(false);
            return;
        }
        postDeviceAddEvent();
    }

    /**
     * Missing arguments leave uuid null, and the UART handler then rejects every event.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            Debug.invalidPrecondition();
            return;
        }
        uuid = getArguments().getString("Uid");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.parameter_menu, menu);
        toggleMenuItem = menu.findItem(R.id.ad_button);
        updateMenuIcon();
    }

    /**
     * If the device or its product is missing, this returns the layout without an options menu and
     * posts a device-add event. Resetting infoConsistent makes onStart check the device info
     * again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        View layout = inflater.inflate(R.layout.fragment_gate_parameter, container, false);
        placeText = layout.findViewById(R.id.place_text);
        gridView = layout.findViewById(R.id.parameter_grid);
        gridView.setVerticalScrollBarEnabled(false);
        emptyView = layout.findViewById(R.id.empty_view);
        progressBar = layout.findViewById(R.id.progress_bar);
        hintLayout = layout.findViewById(R.id.hint_layout);
        actionButton = layout.findViewById(R.id.button_action);

        // 接收到UUID就抓Device出來
        if (getArguments() != null) {
            device = PKApplication.getDevice(uuid);
        } else {
            device = null;
        }

        if (device == null    || device.getProductOrCreate() == null) {  // 找不到設定過的裝置
            postDeviceAddEvent();
            return layout;
        }

        uuid = device.getUuid();
        // 撈商品名稱
        product = device.getProductOrCreate();
        productName = device.getProductName();
        infoConsistent = false;
        needsSync = false;


        setHasOptionsMenu(true);
        return layout;
    }

    // 斷線
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtDisconnectEvent event) {
        // Disconnect events arrive for every device. reloadWithoutInfo filters by uuid, and
        // enterAdvancedMode, which acts on this fragment's device, runs only for its own uuid.
        String uid = event.getUID();
        BasicDevice disconnectedDevice = PKApplication.getDevice(uid);
        if (disconnectedDevice == null) {
            return;
        }

        // Skips devices flagged for backend removal and devices without a connection.
        if (disconnectedDevice.isNeedSyncBackendRemoveDeviceBit()) {
            return;
        }

        if (disconnectedDevice.getConnection() == null) {
            return;
        }

        reloadWithoutInfo(uid);
        if (uid.equals(uuid)) {
            enterAdvancedMode(false);
        }
        // Restarts the session of the disconnected device, whichever one it is.
        disconnectedDevice.startConnectionSess();
    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }

        if (item.getItemId() == R.id.ad_button) { // 開啟/關閉進階設定
            // Toggles advanced mode to the opposite of the current pending-command flag.
            enterAdvancedMode(!isPowerOn());
            updateMenuIcon();
            return true;
        }
        // Other menu items are forwarded on EventBus with this fragment's uuid.
        EventBus.getDefault().post(new PtMenuPressEvent(item.getItemId(), uuid));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (PKApplication.isConnectionReady(uuid)) {
            startPolling(uuid);
        }

        // Guarded by isRegistered, so registration in both onStart and onResume happens only once;
        // onStop unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Either asks for fresh device info or starts polling. The READ DEVINFO reply starts polling
     * only when the check still fails, after it adopts the device's current product name.
     * schedulePoll then issues a read in both cases.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (device == null || device.getConnection() == null) {
            Debug.invalidPrecondition();
            return;
        }

        // 開始抓去device Info
        if (!isDeviceInfoConsistent()) {
            refreshDeviceInfo();
        } else {
            tryStartPolling();
        }

        schedulePoll();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Stopping the loop and clearing polling also stops updateHintVisibility from reacting.
        handler.removeCallbacks(pollRunnable);
        polling = false;
    }

    /**
     * Handles only this uuid: device-info replies, factory-restore replies and function read or
     * write replies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        Debug.logVerbose("參數設定頁___收到UartResponse事件");

        if (uuid == null) {
            Debug.invalidPrecondition();
            return;
        }

        if (!event.getUUID().equals(uuid)) {
            return;
        }

        String cmd = event.getCommand();


        if (cmd.equals("READ DEVINFO")) {
            if (event.isTimeOut()) {
                Debug.logError("PtUartResponseEvent timeout.");
                return;
            }

            if (device == null || device.getConnection() == null) {
                Debug.invalidPrecondition();
                return;
            }

            uuid = device.getUuid();
            product = device.getProductOrCreate();


            // Check if the device information is consistent.
            if (!isDeviceInfoConsistent()) {
                String previousPrdName = productName == null ? "" : productName;
                String latestPrdName = device.getProductName() == null ? "" : device.getProductName();
                Debug.logMessage(String.format("Device Information Inconsistent. previous product name = %s, latest product name = %s", previousPrdName, latestPrdName));
                Toast.makeText(getContext(), "Device Information Inconsistent\nStart sync parameters.", Toast.LENGTH_LONG).show();
                needsSync = false;
                // Reload device Information
                productName = device.getProductName();
                product = device.getProductOrCreate();
                tryStartPolling();
            }
            return;
        }

        if (cmd.contains("RESTORE")) {
            Debug.logVerbose("參數設定頁___收到UartResponse事件 出廠還原 = " + cmd);
            Debug.logVerbose("參數設定頁___收到UartResponse事件 出廠還原 = " + event.getUUID());

            // Clears and unbinds the home-screen widget items of the restored device before
            // telling widgets to refresh.
            WidgetHelper widgetHelper = WidgetHelper.INSTANCE;
            widgetHelper.cleanupWidgetItemsForDevice(event.getUUID());
            widgetHelper.unbindDevice(event.getUUID());
            // A separate handler, so removeCallbacks(pollRunnable) never cancels this broadcast.
            // The widgets' receiver is the application's, so the broadcast still goes out when the
            // user has left the page within the 300 ms delay.
            final Handler handler = new Handler(Looper.getMainLooper());
            long delay = 300;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("WIDGET_REFRESH");
                    LocalBroadcastManager.getInstance(PKApplication.getAppContext()).sendBroadcast(intent);
                }
            }, delay);
            return;
        }

        // Any other command is ignored and does not touch the counters.
        if (!cmd.contains("READ FUNCTION") && !cmd.contains("WRITE FUNCTION")) {
            return;
        }

        lastCommand = cmd;
        // Same wrap rule as lastResponseCount, so that handleFunctionResponse sees them differ by
        // one.
        if (++responseCount > COUNTER_LIMIT) {
            responseCount = 0;
        }
        progressBar.setVisibility(View.VISIBLE);
        handleFunctionResponse();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtParameterRefreshEvent event) {
        // Issues a read and restarts the delayed poll.
        schedulePoll();
    }

    // A value changed in the grid.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtParameterEvent event) {
        // The flag is passed on, but whether the hint shows depends on the value comparison.
        updateHintVisibility(event.getEnabled());
    }

}
