/*
 * Runs the add-new-device screen: a grid shows one of three product lists, and choosing a product,
 * arriving as a PtProductSelectEvent, routes by type code to a Bluetooth, camera LAN search,
 * doorbell PIN or Tuya flow. For WBT01 setup the same grid is switched to a Bluetooth device
 * adapter, filled from discovery events and reordered by RSSI taken from ACTION_FOUND broadcasts.
 * Tapping a device starts a chain of GATT actions whose completions come back as
 * BluetoothActionFinishedEvent. Events are received only between onStart and onStop, and
 * navigation happens by posting CurrentFragmentSwitchEvent.
 */
package tw.evvedor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.addDeviceTuya.FragmentAddTuyaMain;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtProductSelectEvent;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.wbt01.FragmentBluetoothWBT01SetupScan;
import tw.evvedor.wbt01.FragmentBluetoothWBTSetupPin;
import tw.lanmeto.log.Debug;

/**
 * Relies on its superclass for wbt01BluetoothViewModel, aphcamBluetoothViewModel and the status,
 * toast and waiting-dialog helpers called below.
 */
public class FragmentAddNewDeviceHome extends FragmentBluetoothInit {
    /* * UI * */
    @BindView(R.id.rb_wbt_device)
    RadioButton mRadioBtnWbtDevice;
    @BindView(R.id.rb_basic_device)
    RadioButton mRadioBtnBasicDevice;
    @BindView(R.id.v_radio_add_new_device)
    RadioGroup mRadioGroupAddNewDevice;
    /**
     * Shared by two adapters: productAdapter for the category lists and wbtDeviceAdapter while a
     * Bluetooth scan is shown. startBluetoothScan and updateProductList swap between them.
     */
    @BindView(R.id.wbt01_discovered_device_list)
    GridView mGridViewDeviceType;

    /**
     * Pull-to-refresh restarts the scan through onSearchRefresh; it is enabled only on the
     * scanning paths and disabled by every other category.
     */
    @BindView(R.id.new_sr_device_searbar)
    SwipeRefreshLayout swipeRefreshLayoutWbtDeviceSearch;
    @BindView(R.id.iv_chow_gatewayboy)
    ImageView mIvGateOpener;
    @BindView(R.id.iv_chow_hubWBT01)
    ImageView ivChowHub;
    @BindView(R.id.iv_chow_accessories)
    ImageView mIvAccessories;
    @BindView(R.id.imgQrcodeScan)
    ImageView imgQrcodeScan;
    @BindView(R.id.pb_bluetooth_searcing)
    ProgressBar pbBluetoothDeviceSearching;
    @BindView(R.id.tvNoticeQrcode)
    TextView tvNoticeQrcode;

    /* Product items of device type */
    private List<ProductAdapter.ProductItem> productItems;
    /* Gate Opener 門口機 product item list */
    private List<ProductAdapter.ProductItem> gateOpenerProducts;
    /* ChowHub product item list */
    private List<ProductAdapter.ProductItem> chowHubProducts;
    /* Accessory 配件 product item list */
    private List<ProductAdapter.ProductItem> accessoryProducts;
    /**
     * Created in onViewCreated over productItems, which updateProductList refills in place so this
     * adapter keeps the same list object; it stays null until then, which updateProductList checks
     * for.
     */
    private ProductAdapter productAdapter = null;

    /* * Lan Search * */
    private String mIPCamSsid = null;
    /**
     * The single camera picked by the LAN search; connection and UART events are matched against
     * its UID, and it is cleared once a UART response of type 0 arrives.
     */
    private LanSearchInfo mLanSearchInfo = null;
    /**
     * True from startLanSearch until a device is picked or retries run out; found events are
     * ignored while false, and each change shows or hides the waiting dialog through
     * setLanSearching.
     */
    private boolean mLanSearching = false;
    /**
     * Counts finished searches without a match; the second one ends the search with the not-found
     * dialog.
     */
    private int mLanSearchRetries = 0;
    private IConnection mIConnection = null;

    /* * Dialog Prompts * */
    DialogMessageWithImage chowCamDialog = null;
    DialogMessage genericDialog = null;
    DialogMessageWithImage gwApDialog = null;

    /**
     * Each dialog reference is kept so its show method can skip creating a second copy while one
     * is still visible.
     */
    DialogMessage ssidNotFoundDialog = null;
    DialogMessage timeoutDialog = null;
    // 延遲兩秒關閉提示窗

    private Handler mainHandler = new Handler();
    /**
     * mainHandler runs on the looper of the thread that constructs the fragment. This runnable is
     * posted two seconds after the network dialog appears and is removed by that dialog's dismiss
     * listener and by onDestroyView.
     */
    private Runnable timeoutRunnable = () -> dismissDialog();

    Unbinder unbinder = null;

    // 選定的藍芽設備
    private WBT01 selectedWbtDevice = null;
    // 選定的藍芽設備代號
    private String selectedDeviceName = null;
    /**
     * Address of the device being connected; tapping another device first disconnects this one's
     * GATT, and a failed action disconnects it and clears the selection.
     */
    private String selectedDeviceAddress = null;

    /**
     * Set when a prompt opens and cleared by each button handler before it dismisses the dialog,
     * so the dismiss listeners continue the flow only when a prompt closes without a button.
     */
    private boolean promptShowing = false;
    /**
     * Read when the gate-opener category is picked: when true the scan is stopped and
     * pull-to-refresh disabled, otherwise refresh is enabled and the scan restarted.
     */
    private boolean scanEnabled = true;

    /**
     * Tells the prompts, the QR page and the cancel event which flow started them: ChowBT leads on
     * to the WBT01 setup scan page, while WBT restarts scanning on this screen.
     */
    public enum DialogSource { WBT, ChowBT }

    // WBT Device variable.
    private List<BluetoothDevice> discoveredDevices = new ArrayList<>();
    private BluetoothDevAdapter wbtDeviceAdapter = null;
    // RSSI by device name, collected from ACTION_FOUND broadcasts
    private HashMap bluetoothRssiMap;

    /**
     * Records RSSI per device name from discovery broadcasts and re-sorts the device list after
     * each one; a device reported twice under the same name keeps only its latest reading.
     */
    private final BroadcastReceiver bluetoothFoundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String name = null;

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // A missing RSSI extra reads as Short.MIN_VALUE, which places that device last
                // after sorting.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                Debug.w("收到的藍芽訊號強度 = "+rssi+"dBm\n");
                Debug.w("收到的藍芽訊號_name = "+name);
                // Nameless reports are dropped because the map is keyed by name and devices are
                // later matched by getName().
                if(name != null && !name.equals("")) {
                    bluetoothRssiMap.put(name, Integer.valueOf(rssi));
                    updateRssiDeviceList();
                }
            }
        }
    };

    // 0: gate opener, 1: ChowHub, 2: accessories
    private int selectedCategory = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_device_home, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        this.unbinder = ButterKnife.bind(this, view);
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any running scan, removes the pending network-dialog timeout and unregisters the
        // receiver added in onViewCreated before the views are unbound, since both the receiver
        // and the timeout call back into this fragment.
        if (wbt01BluetoothViewModel != null && getActivity() != null)
            wbt01BluetoothViewModel.cancelScan(getActivity());
        mainHandler.removeCallbacks(timeoutRunnable);
        if(getActivity()!=null)
            getActivity().unregisterReceiver(bluetoothFoundReceiver);
        this.unbinder.unbind();
    }

    /**
     * Returns with a trace when detached. Every branch first stops the refresh spinner and hides
     * the QR hints; startBluetoothScan is what shows those hints again.
     */
    @OnClick()
    public void onViewClicked(final View view) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Debug.trace();
            return;
        }
        // 取消swiperefrush
        swipeRefreshLayoutWbtDeviceSearch.setRefreshing(false);
        imgQrcodeScan.setVisibility(View.GONE);
        tvNoticeQrcode.setVisibility(View.GONE);
        switch (view.getId()) {
            // The QR button and the accessories icon both select category 2 and show accessory
            // products with scanning stopped.
            case R.id.btn_new_qrcode_scan:
            case R.id.iv_accessories:
                selectedCategory = 2;
                wbt01BluetoothViewModel.cancelScan(getActivity());
                pbBluetoothDeviceSearching.setVisibility(View.GONE);

                //取消下拉refresh功能
                swipeRefreshLayoutWbtDeviceSearch.setEnabled(false);
                updateProductList(accessoryProducts);
                break;

            case R.id.iv_chow_hub:
            case R.id.btn_add_wbt:
                selectedCategory = 1;
                wbt01BluetoothViewModel.cancelScan(getActivity());
                pbBluetoothDeviceSearching.setVisibility(View.GONE);
                //取消下拉refresh功能
                swipeRefreshLayoutWbtDeviceSearch.setEnabled(false);

                // With this build flag the hub category only lists its products; without it, the
                // screen goes straight to pairing after the network and SSID checks.
                if(BuildConfig.flagCopy6){
                    updateProductList(chowHubProducts);
                    return;
                }

                // When offline or without a connected network, only the two-second timeout dialog
                // is shown.
                if (!PKApplication.getInstance().isOnline() || !SystemServiceInfo.isNetworkConnected(activity)) {
                    showTimeoutDialog();
                    return;
                }
                // A null SSID, also returned while location permission still has to be requested
                // with code 1, stops here.
                if (SystemServiceInfo.getSsidOrRequestPermission(this, activity, 1) == null)
                    return; // Wait for permission grant : onRequestPermissionsResult()
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentPkPair.newInstance(2)));
                break;

            // Category 0 is the default, and it is the only category for which onResume goes on to
            // check the radio buttons.
            case R.id.iv_gate_opener:
            case R.id.btn_add_basic:
                // Update view list.
                selectedCategory = 0;
                updateProductList(gateOpenerProducts);
                if(scanEnabled){
                    // Stop bluetooth scanning.
                    wbt01BluetoothViewModel.cancelScan(getActivity());
                    pbBluetoothDeviceSearching.setVisibility(View.GONE);
                    //取消下拉refresh功能
                    swipeRefreshLayoutWbtDeviceSearch.setEnabled(false);
                }else{
                    swipeRefreshLayoutWbtDeviceSearch.setEnabled(true);
                    // Bluetooth scanning.
                    wbt01BluetoothViewModel.cancelScan(getActivity());
                    startBluetoothScan();
                }
                break;

            // Both links stop the WBT scan before leaving: one opens the Bluetooth prompt, the
            // other opens the QR page tagged WBT, so cancelling that page restarts scanning here.
            case R.id.tv_wbt_go_to_setting:
                wbt01BluetoothViewModel.cancelScan(getActivity());
                pbBluetoothDeviceSearching.setVisibility(View.GONE);
                showBluetoothEnableDialog(activity);
                break;

            case R.id.tv_wbt_scan_qr_code:
                wbt01BluetoothViewModel.cancelScan(getActivity());
                pbBluetoothDeviceSearching.setVisibility(View.GONE);
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(DialogSource.WBT)));
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() == null) {
            Debug.trace();
            return;
        }

        // The three product lists are built once; updateProductList later compares against these
        // exact list objects to pick the highlighted icon.
        gateOpenerProducts = ProductAdapter.ProductItem.fromTypedArray(getContext(), getResources().obtainTypedArray(R.array.new_device_gate_opener_products));
        chowHubProducts = ProductAdapter.ProductItem.fromTypedArray(getContext(), getResources().obtainTypedArray(R.array.new_device_chow_hub_products));
        accessoryProducts = ProductAdapter.ProductItem.fromTypedArray(getContext(), getResources().obtainTypedArray(R.array.new_device_accessories_products));

        productItems = new ArrayList<>();
        productItems.addAll(gateOpenerProducts);
        productAdapter = new ProductAdapter(getContext(), productItems);
        mGridViewDeviceType.setAdapter(productAdapter);

        imgQrcodeScan.setVisibility(View.GONE);
        tvNoticeQrcode.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();

        // Releases any Bluetooth state left from before, ahead of setting up this screen's adapter
        // and receiver.
        wbt01BluetoothViewModel.stopAndRelease(activity, PKApplication.getAppConfig());

        wbtDeviceAdapter = new BluetoothDevAdapter(getContext() , discoveredDevices);
        wbtDeviceAdapter.setDefaultName("WBT Device");
        swipeRefreshLayoutWbtDeviceSearch.setEnabled(false);
        swipeRefreshLayoutWbtDeviceSearch.setOnRefreshListener(() -> onSearchRefresh());

        // Created before the receiver is registered because onReceive writes into it as soon as a
        // broadcast arrives.
        bluetoothRssiMap = new HashMap<String, Integer>();
        
        if (getActivity() != null) {
            // From API 34 the exported flag is passed explicitly; older versions use the
            // two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                getActivity().registerReceiver(bluetoothFoundReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_FOUND),
                        Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(bluetoothFoundReceiver,
                        new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }
        }

        // 點選WBT裝置後，連接並設定
        mGridViewDeviceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The grid also shows product items, so a position counts as a device only when it
                // lies inside discoveredDevices, and taps are ignored while the adapter already
                // reports a selected device.
                if (position < discoveredDevices.size() && !wbtDeviceAdapter.isSelected()) {
                    BluetoothDevice device = discoveredDevices.get(position);

                    Debug.w("WBT Item點擊 = " + device.getAddress());
                    // Devices the adapter marks as registered are not connected again.
                    if (wbtDeviceAdapter.isDeviceRegistered(device.getAddress()))
                        return;
                    wbt01BluetoothViewModel.startListening(getActivity());
                    // Reset the connection if it still connected.
                    if (selectedDeviceAddress != null && !selectedDeviceAddress.equals("")) {
                        wbt01BluetoothViewModel.disconnectGatt(getActivity(), selectedDeviceAddress);
                    }
                    // A null address stops here with a trace before anything is selected.
                    selectedDeviceAddress = device.getAddress();
                    if(selectedDeviceAddress == null) {
                        Debug.trace();
                        return;
                    }
                    // The device is highlighted before connectDevice runs; the later steps
                    // continue in the BluetoothActionFinishedEvent handler, and a nonzero status
                    // from this call is shown as an error popup.
                    updateSelectedDeviceName(selectedDeviceAddress);
                    // 連接並設定
                    int status = wbt01BluetoothViewModel.connectDevice(getActivity(), selectedDeviceAddress, 2);
                    // 顯示各種連接狀態的錯誤畫面
                    handleBluetoothStatus("Connect Device", status);
                }
            }});
    }

    // 選擇產品後的新增流程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PtProductSelectEvent event) {
        // Routes a chosen product by its type code. Both activity and context are required,
        // because later steps start listeners and read the Wi-Fi SSID.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Debug.trace();
            return;
        }
        final Context context = getContext();
        if (context == null) {
            Debug.trace();
            return;
        }

        switch (event.getProduct().getType()) {
            // These types only open the Bluetooth prompt; its Scan button then continues through
            // the APHCam view model.
            case 1:
            case 2:
            case 3:
            case 7:
            case 9:
                Debug.w("開始一般門機_新增流程:需要貼紙確認步驟");
                showBluetoothEnableDialog(activity);
                break;

            case 4:
                Debug.w("開始APHCam_新增流程:不須貼紙確認步驟");
                // Type 4 skips the prompt: if listening starts with status 0, the view model is
                // released again and the setup scan page opens; any other status is reported by
                // handleStartActionStatus.
                BluetoothViewModel aphcamBluetooth = aphcamBluetoothViewModel;
                if (aphcamBluetooth == null) {
                    Debug.trace();
                    return;
                }
                int status = aphcamBluetooth.startListening(activity);
                handleStartActionStatus(null, "Init Bluetooth", status);
                if (status == 0) {
                    aphcamBluetoothViewModel.stopAndRelease(activity, PKApplication.getAppConfig());
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentBluetoothDevSetupScan()));
                }
                break;

            case 5:
                // The phone must already be joined to the camera's own network; its SSID, for
                // example ChowCam_ABC123, is later checked against the UID found on the LAN.
                String chowCamSsid = findWifiSsidWithPrefix(context, "ChowCam");
                if (chowCamSsid == null) {
                    showChowCamNotFoundDialog();
                    return;
                }
                startLanSearch(chowCamSsid);
                break;

            case 6:
                // Same check for the gateway's network; the full SSID, prefix included, is handed
                // to openDoorbellPin.
                String gwApSsid = findWifiSsidWithPrefix(context, "GW_AP_");
                if (gwApSsid == null) {
                    showGwApNotFoundDialog();
                    return;
                }
                openDoorbellPin(gwApSsid);
                break;

            case 8:
            case 10:
                Debug.w("開始新增WBT_直接進WBT新增流程::不須貼紙確認步驟");
                // The WBT view model is released whether or not listening started; the connect
                // prompt opens only on status 0, tagged ChowBT so that a cancel leads to the WBT01
                // setup scan page.
                status = wbt01BluetoothViewModel.startListening(activity);
                showStartActionError("Init Bluetooth", status, null);
                wbt01BluetoothViewModel.stopAndRelease(activity, PKApplication.getAppConfig());
                if (status != 0)
                    break;
                // 顯示開始新增設備的提示畫面
                showConnectPrompt(DialogSource.ChowBT);
                break;

            case 11:
                // Each Tuya product passes its own type code on to the Tuya flow.
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddTuyaMain.newInstance(11)));
                break;

            case 12:
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddTuyaMain.newInstance(12)));
                break;

            default:
                Debug.trace();
        }
    }

    private void updateProductList(List<ProductAdapter.ProductItem> productList) {
        // Returns with a trace if called before onViewCreated has created the adapter.
        if (productAdapter == null) {
            Debug.trace();
            return;
        }
        Debug.w("更新列表product = "+scanEnabled);
        // Update the target product list.
        productItems.clear();
        productItems.addAll(productList);

        // The adapter is set again because startBluetoothScan may have swapped the grid to the
        // device adapter.
        mGridViewDeviceType.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();

        // Icons are chosen by reference equality, so only the three lists built in onViewCreated
        // highlight a category. Passing the accessories list lights the third icon and resets the
        // other two.
        mIvGateOpener.setImageResource(productList == gateOpenerProducts ? R.drawable.selected_chow_gatewayboy : R.drawable.icon_chow_gatewayboy);
        ivChowHub.setImageResource(productList == chowHubProducts ? R.drawable.selected_chow_hub : R.drawable.icon_chow_hub);
        mIvAccessories.setImageResource(productList == accessoryProducts ? R.drawable.selected_chow_accessories : R.drawable.icon_chow_accessories);
    }

    /* * Lan Search Utilities * */
    private void startLanSearch(String f_ipcamSsid) {
        // The SSID is stored even when a search is already running, so that search matches against
        // the newest SSID; the retry count resets only when a new search starts.
        mIPCamSsid = f_ipcamSsid;
        if (!mLanSearching) {
            setLanSearching(true);
            mLanSearchRetries = 0;
            LanSearchModel.startLanSearchThread();
        }
    }
    private void setLanSearching(boolean f_lanSearching) {
        mLanSearching = f_lanSearching;
        if (f_lanSearching)
            showWaitingDialog(null);
        else
            dismissWaitingDialog(null);
    }

    /**
     * Accepts only a single search result whose UID starts with the part of the SSID after its
     * eight-character prefix. For example, SSID ChowCam-ABC123 gives ABC123, so UID ABC123XYZ
     * passes and XYZ123 fails. An empty list also shows a retry toast; several results return null
     * without one.
     */
    private LanSearchInfo findLanDeviceForSsid(String f_ipcamSsid, ArrayList<st_LanSearchInfo2> f_devices) {
        if (f_devices == null || f_devices.size() < 1) {
            Toast.makeText(getContext(), "Not found device, please Re-Try.", Toast.LENGTH_LONG).show();
            return null;
        }

        if (f_devices.size() > 1) {
            // Cannot determine which one is the target device when more than one is found on the LAN
            Debug.error("Not only find one IPCam device via LanSearch");
            return null;
        }

        // A null conversion from the raw search record rejects the device.
        LanSearchInfo result = LanSearchInfo.fromSearchInfo(f_devices.get(0), true);
        if (result == null)
            return null;

        String uid = result.getUid();
        // Both separator forms, underscore and hyphen, are accepted; any other eighth character
        // rejects the SSID.
        String tempString = (f_ipcamSsid.substring(0, 8).equals("ChowCam_"))
                ? f_ipcamSsid.substring(8) : (f_ipcamSsid.substring(0, 8).equals("ChowCam-"))
                ? f_ipcamSsid.substring(8) : null;
        if (tempString == null) {
            Debug.error("uid = " + uid + ", ssid = " + f_ipcamSsid);
            return null;
        }

        // Only the UID's leading characters are compared, as many as the suffix has.
        if (!uid.substring(0, tempString.length()).equals(tempString)) {
            Debug.error("Invalid IPCAM Uid, uid = " + uid);
            return null;
        }

        return result;
    }

    private String findWifiSsidWithPrefix(Context f_context, String f_ssidPrefix) {
        // Returns the current SSID only when it begins with the prefix; for example, GW_AP_1234
        // with GW_AP_ is returned whole. A missing SSID, including one held back for a permission
        // request with code 1, or one shorter than the prefix gives null.
        String currentSsid = SystemServiceInfo.getSsidOrRequestPermission(this, f_context, 1);
        if (currentSsid == null || currentSsid.length() < f_ssidPrefix.length())
            return null;
        if (!f_ssidPrefix.equals(currentSsid.substring(0, f_ssidPrefix.length())))
            return null;
        return currentSsid;
    }

    // Error handling
    public void handleBluetoothStatus(String action, int status) // it will show fitting error status popup.
    { super.showStartActionError(action, status, selectedWbtDevice); }

    private void showSsidNotFoundDialog() {
        // Skips when the same dialog is already visible, so repeated failures do not stack copies.
        if (ssidNotFoundDialog != null && ssidNotFoundDialog.isVisible())
            return;
        ssidNotFoundDialog = DialogMessage.create();
        ssidNotFoundDialog.setTitleText(getString(R.string.msg_device_not_found_001));
        ssidNotFoundDialog.showDialog(getChildFragmentManager());
    }

    // Dialog prompt
    private void showChowDeviceDialog(DialogSource source) {
        // Three-button prompt: Scan opens the QR page with the same source. Retry and Skip both
        // open the retry dialog, which leads back to showConnectPrompt.
        promptShowing = true;
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(true);
        dialog.setTitleText(getString(R.string.addgb_description1))
                .setSubTitle(getString(R.string.card_rtmd_B16_switch))
                .setCustomerLayout(R.layout.ewn_add_device_new_chowbox_window, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
                    // 掃描按鈕
                    private void onScanClicked(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
                        promptShowing = false;
                        f_dialog.dismissAllowingStateLoss();
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(f_source)));
                    }
                    private void onRetryClicked(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
                        promptShowing = false;
                        f_dialog.dismissAllowingStateLoss();
                        showRetryDialog(f_source);
                    }
                    private void onSkipClicked(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
                        promptShowing = false;
                        f_dialog.dismissAllowingStateLoss();
                        showRetryDialog(f_source);
                    }
                    @Override
                    public void onCustomerLayoutCreated(android.view.View f_customerView) {
                        ConstraintLayout layoutBtnScan = (ConstraintLayout) f_customerView.findViewById(R.id.button_scan);
                        ConstraintLayout layoutBtnRetry = (ConstraintLayout) f_customerView.findViewById(R.id.button_try);
                        ConstraintLayout layoutBtnSkip = (ConstraintLayout) f_customerView.findViewById(R.id.button_skip);
                        layoutBtnScan.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onScanClicked(dialog, source, f_view); } });
                        layoutBtnRetry.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onRetryClicked(dialog, source, f_view); } });
                        layoutBtnSkip.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onSkipClicked(dialog, source, f_view); } });
                    }}).showDialog(getChildFragmentManager());
        // The dismiss listener is attached after showDialog. Button handlers clear promptShowing
        // before they dismiss, so onChowPromptDismissed continues the flow only when the prompt
        // closes some other way, such as a cancel.
        dialog.setDismissListener((DialogInterface dlg) -> onChowPromptDismissed(source, dlg));
    }

    // 點選ChowBox後的下一頁提示內容
    private void showConnectPrompt(DialogSource source) {
        // Offers the QR page or the device prompt from showChowDeviceDialog; a close without a
        // button goes through onWbtPromptDismissed.
        promptShowing = true;
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(true);
        dialog.setTitleText(getString(R.string.addgb_description2));
        dialog.setCustomerLayout(R.layout.ewn_add_device_main_window, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
            // 掃描按鈕
            private void onScanClicked(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
                promptShowing = false;
                f_dialog.dismissAllowingStateLoss();
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(f_source)));
            }
            private void onChowDeviceClicked(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
                promptShowing = false;
                f_dialog.dismissAllowingStateLoss();
                showChowDeviceDialog(f_source);
            }
            @Override
            public void onCustomerLayoutCreated(android.view.View f_customerView) {
                Button buttonScan = (Button) f_customerView.findViewById(R.id.btn_scan);
                TextView buttonChow = (TextView) f_customerView.findViewById(R.id.tvChow);
                buttonScan.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onScanClicked(dialog, source, f_view); } });
                buttonChow.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onChowDeviceClicked(dialog, source, f_view); } });
            }}).showDialog(getChildFragmentManager());
        dialog.setDismissListener((DialogInterface dlg) -> onWbtPromptDismissed(source, dlg));
    }
    /**
     * A cancelled prompt continues the flow rather than stopping it: ChowBT opens the WBT01 setup
     * scan page with argument 10, and WBT restarts scanning on this screen.
     */
    private void onChowPromptDismissed(DialogSource f_source, DialogInterface dialog) {
        if (!promptShowing)
            return;
        if (f_source == DialogSource.ChowBT)
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBT01SetupScan.newInstance(10)));
        else
            startBluetoothScan();
    }

    /**
     * Same follow-up as onChowPromptDismissed, applied to the connect prompt.
     */
    private void onWbtPromptDismissed(DialogSource f_source, DialogInterface dialog) {
        if (!promptShowing)
            return;
        if (f_source == DialogSource.ChowBT)
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBT01SetupScan.newInstance(10)));
        else
            startBluetoothScan();
    }

    /**
     * Used by showBluetoothEnableDialog, so closing that dialog without a button leads nowhere.
     */
    private static void ignoreDialogDismiss(DialogInterface dialog) {}
    /**
     * Keeps the auto-dismiss from running after the network dialog has already closed.
     */
    private void cancelTimeoutCallback(DialogInterface dialog) { mainHandler.removeCallbacks(timeoutRunnable); }

    /**
     * Closes the retry dialog and reopens the connect prompt with the same source.
     */
    private void dismissAndShowPrompt(DialogMessage f_dialog, DialogSource f_source, android.view.View f_view) {
        f_dialog.dismissAllowingStateLoss();
        showConnectPrompt(f_source);
    }

    // 重試裝置搜尋_Dialog
    private void showRetryDialog(final DialogSource source) {
        // Not cancelable, so confirm is the only way out, and it always returns the user to the
        // connect prompt.
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(false);
        dialog.setSubTitle(getString(R.string.no_product_specific_return_home))
                .setPositiveButton(getString(R.string.str_confirm), f_view -> dismissAndShowPrompt(dialog, source, f_view))
                .showDialog(getChildFragmentManager());
    }

    // 藍芽未連接
    private void showBluetoothEnableDialog(final FragmentActivity f_activity) {
        // Scan starts listening through the APHCam view model and, on status 0, opens the connect
        // prompt with the WBT source. The other option checks the network first, then opens
        // location settings when the passive provider is off, or opens pairing otherwise.
        promptShowing = true;
        final DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(true);
        dialog.setTitleText(getString(R.string.str_open_ble));
        dialog.setCustomerLayout(R.layout.ewn_device_status_view, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
            private void onScanClicked(DialogMessage f_dialog, FragmentActivity f_activity, View f_view) {
                promptShowing = false;
                f_dialog.dismissAllowingStateLoss();
                int status = aphcamBluetoothViewModel.startListening(f_activity);
                handleStartActionStatus(null, "Init Bluetooth", status);
                if (status == 0)
                    showConnectPrompt(DialogSource.WBT);
            }
            private void onSettingsClicked(DialogMessage f_dialog, FragmentActivity f_activity, View f_view) {
                promptShowing = false;
                f_dialog.dismissAllowingStateLoss();
                // With no network, only the timeout dialog is shown.
                if (!PKApplication.getInstance().isOnline() || !SystemServiceInfo.isNetworkConnected(f_activity))
                    { showTimeoutDialog(); return; }
                if (!SystemServiceInfo.isPassiveProviderEnabled(f_activity)) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    f_activity.startActivity(intent);
                } else
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentPkPair.newInstance(2)));
            }
            @Override
            public void onCustomerLayoutCreated(android.view.View f_customerView) {
                Button buttonScan = (Button) f_customerView.findViewById(R.id.btn_scan);
                TextView buttonSettings = (TextView) f_customerView.findViewById(R.id.tvChow);
                buttonScan.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onScanClicked(dialog, f_activity, f_view); } });
                buttonSettings.setOnClickListener(new android.view.View.OnClickListener() { public void onClick(android.view.View f_view) { onSettingsClicked(dialog, f_activity, f_view); } });
            }}).showDialog(getChildFragmentManager());
        dialog.setDismissListener((DialogInterface dlg) -> ignoreDialogDismiss(dlg));
    }

    // ChowGB 連接裝置失敗_Dialog
    private void showGwApNotFoundDialog() {
        // Shown when the current SSID lacks the GW_AP_ prefix; its confirm button only closes it.
        if (gwApDialog != null && gwApDialog.isVisible())
            return;
        gwApDialog = DialogMessageWithImage.newWithImage(R.drawable.img_gwboy_setup);
        gwApDialog.setTitleText(getString(R.string.msg_cannot_find_gateway_boy)).setSubTitle(getString(R.string.check_doorbell_restore_reset))
                .setShowCancelIcon(false).setPositiveButton(getString(R.string.str_confirm), null)
                .showDialog(getChildFragmentManager());
    }

    // 連接裝置失敗_Dialog
    private void showChowCamNotFoundDialog() {
        // Shown when the current SSID lacks the ChowCam prefix; the subtitle fills the
        // sample-states format string with the states text.
        if (chowCamDialog != null && chowCamDialog.isVisible())
            return;
        String sampleStates = getString(R.string.msg_sample_states);
        String states = getString(R.string.declaration_3_2);
        chowCamDialog = DialogMessageWithImage.newWithImage(R.drawable.img_chowchowcam_setup);
        chowCamDialog.setTitleText(getString(R.string.msg_wait_5s_and_shutdown_power)).setSubTitle(String.format(sampleStates, states))
                .setPositiveButton(getString(R.string.str_restore_device), null)
                .showDialog(getChildFragmentManager());
    }

    // 網路未開啟提示視窗，兩秒後自動關閉
    private void showTimeoutDialog() {
        if (timeoutDialog != null && timeoutDialog.isVisible())
            return;
        timeoutDialog = DialogMessage.create();
        // Line breaks in the string are removed before it is used as the title of this 70%-wide
        // dialog.
        timeoutDialog.setTitleText(getString(R.string.pls_enable_network).replace("\n", ""));
        timeoutDialog.setWidthRatio(0.7f);
        timeoutDialog.setDismissListener(dialog -> cancelTimeoutCallback(dialog));
        timeoutDialog.showDialog(getChildFragmentManager());
        // Closed after 2000 ms by timeoutRunnable unless it is dismissed earlier, which removes
        // the callback.
        mainHandler.postDelayed(timeoutRunnable, 2000);
    }

    private void dismissDialog() {
        // Checks that the dialog still exists and is visible before closing it when the delayed
        // call fires.
        if (timeoutDialog != null && timeoutDialog.isVisible())
            timeoutDialog.dismissAllowingStateLoss();
    }

    private void onSearchRefresh() {
        startBluetoothScan();
    }

    /**
     * Keeps only devices that WBT01 can be built from and replaces the list in place, because
     * wbtDeviceAdapter holds this same list; callers then run updateRssiDeviceList to reorder it.
     */
    private void updateDiscoveredDevices(List<BluetoothDevice> devices) {
        // Check the prerequisite.
        if (getContext() == null || wbtDeviceAdapter == null) {
            Debug.trace();
            return;
        }

        // Update the devices list.
        discoveredDevices.clear();
        for (BluetoothDevice device : devices) {
            if (WBT01.canInstanceVia(device)) {
                discoveredDevices.add(device);
            }
        }

        wbtDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Reorders discoveredDevices by the RSSI collected per name, strongest first, and passes the
     * sorted map to the adapter. Example: readings A -70, B -50, C -90 sort to C, A, B; walking
     * that backwards gives B, A, C. Devices whose name has no reading drop out of the rebuilt
     * list, and with no readings the list is left as it is. This method and sortMapByRssi both
     * lock the fragment.
     */
    private synchronized void updateRssiDeviceList() {
        HashMap mapBTSignalRssi = new HashMap();

        Debug.v("FragmentAddNewDeviceHome_mapBTSignalRssi_2 = " + new Gson().toJson(bluetoothRssiMap));
        for (Map.Entry<String, Integer> entry : (Set<Map.Entry<String, Integer>>)bluetoothRssiMap.entrySet()) {
            // Keys that are null or the text null are skipped.
            if(entry.getKey() != null && !entry.getKey().equals("null")){
                mapBTSignalRssi.put(entry.getKey(), entry.getValue());
            }
        }
        mapBTSignalRssi = sortMapByRssi(mapBTSignalRssi);
        if(wbtDeviceAdapter != null && mapBTSignalRssi.size()>0){
            List<BluetoothDevice> newDiscoveredDevices = new ArrayList<>();

            // Strongest signal first
            ArrayList<String> forward_tmpBTarray = new ArrayList<String>(mapBTSignalRssi.keySet());
            for (int i = forward_tmpBTarray.size()-1; i >= 0; i--){
                // A name shared by several devices adds each of them at that name's position.
                for (int j = 0; j < discoveredDevices.size(); j++) {
                    if (forward_tmpBTarray.get(i).equals(discoveredDevices.get(j).getName()))
                        newDiscoveredDevices.add(discoveredDevices.get(j));
                }
            }
            discoveredDevices.clear();
            discoveredDevices.addAll(newDiscoveredDevices);
            wbtDeviceAdapter.setRssiMap(mapBTSignalRssi);
            wbtDeviceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the names in ascending RSSI order, weakest first. Values and names are both sorted,
     * and for each value the first remaining name in alphabetical order that maps to it is taken
     * and removed. Equal readings therefore come out alphabetically, and no name appears twice.
     */
    private synchronized LinkedHashMap sortMapByRssi(HashMap<String, Integer> hm){

        LinkedHashMap<String, Integer> temp = new LinkedHashMap<String, Integer>();
        List<String> keys = new ArrayList(hm.keySet());
        List<Integer> values = new ArrayList(hm.values());
        Collections.sort(values);
        Collections.sort(keys);

        for (Integer seekRssi : values) {
            Iterator<String> keyIter = keys.iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (hm.get(key) == seekRssi) {
                    keyIter.remove(); // remove through the iterator while iterating
                    temp.put(key, seekRssi);
                    break;
                }
            }
        }
        return temp;
    }

    /**
     * The grid switches to the device list and the QR hints appear before the checks, so they
     * change even when no scan can start.
     */
    private void startBluetoothScan() {
        mGridViewDeviceType.setAdapter(wbtDeviceAdapter);
        imgQrcodeScan.setVisibility(View.VISIBLE);
        tvNoticeQrcode.setVisibility(View.VISIBLE);
        if (getActivity() == null || wbt01BluetoothViewModel == null) {
            Debug.trace();
            return;
        }

        Debug.w("start initViewModel");
        // Listening is started off the main thread, and each call creates a new single-thread
        // executor.
        Executor executors = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        executors.execute(() -> startScanInBackground(handler));
    }

    /**
     * Every view update goes back to the main thread through the handler. The list is cleared and
     * the status reported first; only status 0 stops the refresh spinner and starts scan, while
     * the progress bar is shown whatever the status.
     */
    private void startScanInBackground(Handler handler) {
        int status = wbt01BluetoothViewModel.startListening(getActivity());
        handler.post(() -> {
            discoveredDevices.clear();
            handleBluetoothStatus("Init Bluetooth", status);
        });
        if (status == 0) {
            Debug.w("startScanDevice");
            handler.post(() -> {
                SwipeRefreshLayout swipeRefreshLayout = swipeRefreshLayoutWbtDeviceSearch;
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            });
            wbt01BluetoothViewModel.scan(getActivity());
        }
        handler.post(() -> showSearchProgress());
    }

    private void showSearchProgress() {
        if (pbBluetoothDeviceSearching != null) {
            pbBluetoothDeviceSearching.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the six-character GW_AP_ prefix, so GW_AP_12345 gives device ID 12345, and opens the
     * PIN page with the UID derived from it; a null UID stops with a trace.
     */
    private void openDoorbellPin(String f_uid) {
        DeviceId deviceId = new DeviceId(f_uid.substring(6));
        String uid = GWellDoorBellConnection.convertToUID(deviceId);
        if (uid == null) {
            Debug.trace();
            return;
        }
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewDoorbellPin.newInstance(uid)));
    }

    /**
     * @param deviceName 選定裝置的藍芽位址，null 表示取消選定
     */
    private void updateSelectedDeviceName(String deviceName) {
        // The value is stored before the adapter check, so it is kept even when the adapter does
        // not exist yet; null clears the highlight.
        selectedDeviceName = deviceName;
        if (wbtDeviceAdapter == null) {
            Debug.trace();
            return;
        }
        wbtDeviceAdapter.setSelectedAddress(deviceName);
        wbtDeviceAdapter.notifyDataSetChanged();
    }

    // 此事件於取消QRCode掃描時送出
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCancelQRCodeScan event) {
        // 移除黏性事件
        EventBus.getDefault().removeStickyEvent(event);

        // The event is sticky, so it reaches this fragment when the fragment re-registers in
        // onStart after the QR page. A cancel from the ChowBT flow only logs; a WBT cancel
        // restarts scanning here.
        if (event.getSource() == DialogSource.ChowBT)
            Debug.w("收到ChowBT 取消QRCode事件");
        else {
            Debug.w("收到WBTDevice 取消QRCode事件");
            startBluetoothScan();
        }
    }

    /**
     * Read by the sticky subscriber to decide whether scanning restarts on this screen.
     */
    public static class EventCancelQRCodeScan {
        private DialogSource source = null;
        public DialogSource getSource() { return source; }
        public EventCancelQRCodeScan(DialogSource f_source)
        { super(); source = f_source; }
    }

    // 此事件接收WBT 的data資訊
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent event) {
            // Each discovery event replaces the list with its WBT01 devices and re-sorts it by
            // RSSI. A started event also stops the refresh spinner and logs WBT01 devices the
            // client manager already holds; a finished event also hides the progress bar.
            List<BluetoothDevice> devices = event.getDevices();
            switch (event.getAction()) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    if(BluetoothClientManager.getInstance() != null) {
                        List<BluetoothDevice> binds = BluetoothClientManager.getInstance().getDiscoveredDevList();
                        for (BluetoothDevice device : binds) {
                            if (WBT01.canInstanceVia(device))
                                Debug.w("Already found WBT01, (" + devices.size() + ") " + device.getAddress() + ", " + device.getName());
                        }
                    }
                    swipeRefreshLayoutWbtDeviceSearch.setRefreshing(false);
                    updateDiscoveredDevices(devices);
                    updateRssiDeviceList();
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:

                    updateDiscoveredDevices(devices);
                    updateRssiDeviceList();
                    swipeRefreshLayoutWbtDeviceSearch.setRefreshing(false);
                    pbBluetoothDeviceSearching.setVisibility(View.GONE);
                    break;

                default:
                    updateDiscoveredDevices(devices);
                    updateRssiDeviceList();
                    break;
        }
    }

    // 藍芽動作完成後依動作類型進行下一個步驟
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        final FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null) {
            Debug.trace();
            return;
        }
        // Only WBT01 devices continue; any other device at the event's address is disconnected
        // with a toast.
        GattDevice device = wbt01BluetoothViewModel.getGattDevice(event.getAddress());
        if (!(device instanceof WBT01)) {
            Toast.makeText(getContext(), "This device is not WBT01, Address = " + event.getAddress(), Toast.LENGTH_LONG).show();
            Debug.error("This device is not WBT01, Address = " + event.getAddress());
            wbt01BluetoothViewModel.disconnectGatt(activity, event.getAddress());
            return;
        }

        // A result code other than 1 fails every action except a mode change, whose codes are
        // checked below; a failure disconnects the selected device and clears the highlight.
        boolean isChangeMode = event.getActionInfo() instanceof ChangeOperationModeAction;
        if (!isChangeMode && event.getResultCode() != 1) {
            showToastError("Unable To [" + event.getActionInfo().getClass().getSimpleName() + "]", "Address = " + event.getAddress());
            wbt01BluetoothViewModel.disconnectGatt(activity, selectedDeviceAddress);
            updateSelectedDeviceName(null);
            return;
        }

        int status = 0;
        // Each finished action picks the next call by its type; a nonzero status from that call is
        // shown and also disconnects the event's address at the end.
        if (event.getActionInfo() instanceof ConnectGattCallbackHandler) {
            ((WBT01)device).clearSuccessfulChangeOperationModeAction();
            status = wbt01BluetoothViewModel.connectDevice(activity, event.getAddress());
            handleBluetoothStatus("Check Service", status);

        } else if (event.getActionInfo() instanceof CheckServiceAction) {
            status = wbt01BluetoothViewModel.disconnectDevice(activity, event.getAddress());
            handleBluetoothStatus("Open Notification", status);

        } else if (event.getActionInfo() instanceof OpenNotificationAction) {
            status = wbt01BluetoothViewModel.discoverServices(activity, event.getAddress());
            handleBluetoothStatus("Unlock Device", status);

        } else if (isChangeMode) {
            ChangeOperationModeAction action = (ChangeOperationModeAction) event.getActionInfo();
            // In non-lock mode, result codes 1 and 2 both open the PIN setup page and other codes
            // are only logged; lock mode does nothing here.
            if (!action.isLockMode()) {
                if (event.getResultCode() == 1) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBTSetupPin.newInstance4(event.getAddress())));

                } else if (event.getResultCode() == 2) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBTSetupPin.newInstance4(event.getAddress())));

                } else
                Debug.error("ChangeOperationModeAction Fail, action result = " + event.getResultCode() + ", Address = " + event.getAddress());
            }
        }

        // status stays 0 after a mode change, so that branch never disconnects here.
        if (status != 0)
        wbt01BluetoothViewModel.disconnectGatt(activity, event.getAddress());
    }

    @Override
    public void onRequestPermissionsResult(int f_requestCode, String[] f_permissions, int[] f_grantResults) {
        super.onRequestPermissionsResult(f_requestCode, f_permissions, f_grantResults);

        // Code 1 is the request raised by getSsidOrRequestPermission. Anything but a grant shows a
        // toast and opens this app's details page in system settings.
        if (f_requestCode == 1) {
            if (!(f_grantResults.length > 0 && f_grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // An interrupted request returns empty results
                int tempErrCode = f_grantResults.length > 0 ? f_grantResults[0] : PackageManager.PERMISSION_DENIED;
                this.showToastError("Location Permission Not Granted ! ", tempErrCode == PackageManager.PERMISSION_DENIED ? "Denied" : String.valueOf(tempErrCode));
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "tw.evvedor", null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    // 進入 FragmentAddNewDeviceHome後執行，顯示所有發現的裝置
    @Override
    public void onResume() {
        super.onResume();

        // The hub and accessory categories return without touching the scan or refresh state.
        if(selectedCategory == 1 || selectedCategory == 2)
            return;

        // With the WBT radio button checked, pull-to-refresh is turned on and a scan starts on
        // every resume; with the basic one checked, refresh is only disabled.
        if(mRadioBtnWbtDevice.isChecked()){
            //開啟下拉刷新功能
            swipeRefreshLayoutWbtDeviceSearch.setEnabled(true);
            startBluetoothScan();
        }else if(mRadioBtnBasicDevice.isChecked()){
            swipeRefreshLayoutWbtDeviceSearch.setEnabled(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is guarded because EventBus rejects a second register of the same
        // subscriber. Pairing it with onStop means that, apart from sticky ones, events posted
        // while stopped are not received.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    /* * Camera Device Event * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final LanSearchModel.TutkLanSearchFoundNewDeviceEvent event) {
        // Ignored unless a search is running for a stored SSID. Each found event is checked on its
        // own list, so a list holding anything but exactly one matching camera leaves the search
        // running.
        if (!mLanSearching || mIPCamSsid == null)
            return;
        
        LanSearchInfo device = findLanDeviceForSsid(mIPCamSsid, event.getInfos());
        if (device != null && event.getInfos() != null) {
            // The device is stored before connecting so that the connection and UART handlers can
            // match their UID against it.
            mLanSearchInfo = device;
            setLanSearching(false);
            LanDeviceAdapter.startConnection(device);
            return;
        }
        
        // A finished search without a match logs the Wi-Fi signal and then retries once: the first
        // finish makes the count 1 and restarts, the second makes it 2 and ends with the not-found
        // dialog.
        if (event instanceof LanSearchModel.TutkLanSearchFinishedEvent) {

            Context context = getContext();
            if (context != null) {
                WifiInfo info = SystemServiceInfo.getWifiInfo(context);
                if (info != null) {
                    ToastWithErrorLog.makeLoggedToast(context,
                            "Connection WIFI Rssi = " + info.getRssi(),
                            "mIPCamSsid = " + mIPCamSsid,
                            Toast.LENGTH_LONG).show();
                }
            }

            if (++ mLanSearchRetries > 1) {
                
                Debug.error(String.format("Cannot found the ssid %s, device list size = %s ", mIPCamSsid, event.getInfos() == null ? 0 : event.getInfos().size()));
                showSsidNotFoundDialog();
                setLanSearching(false);
                
            } else
                LanSearchModel.startLanSearchThread();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PtConnectionEvent event) {
        final String uid = event.getUID();
        // Only events for the camera chosen by the LAN search count.
        if (mLanSearchInfo == null || !mLanSearchInfo.getUid().equals(uid))
            return;
        
        final IConnection connection = LanSearchModel.exportLanDeviceNetConnection(mLanSearchInfo);
        if (connection == null) {
            Debug.trace();
            return;
        }

        // Statuses 1002 and 1003 with event type 1 or 2 ask the connection to verify itself; 1004
        // to 1006 only show a toast, and anything outside 1002 to 1006 is ignored.
        if (connection.getStatus() < 1002 || connection.getStatus() > 1006)
            return;

        if (connection.getStatus() == 1002 || connection.getStatus() == 1003) {
            if (event.getType() == 1 || event.getType() == 2)
                connection.verifyConnection();
            return;
        }
        
        Toast.makeText(getContext(), "Connection Status: " + connection.getStatus(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final PtUartResponseEvent event) {
        Debug.w(String.format("[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s", event.getCommand(), event.getUUID(), String.valueOf(event.getType())));
        final String uuid = event.getUUID();
        if (mLanSearchInfo == null || !mLanSearchInfo.getUid().equals(uuid))
            return;
        
        final IConnection connection = LanSearchModel.exportLanDeviceNetConnection(mLanSearchInfo);
        if (connection == null) {
            Debug.trace();
            return;
        }
        
        // A type 0 response ends the flow. The device is cleared first so later events are
        // ignored; then status 1002 or 1003 opens the camera PIN page with the LAN device name,
        // and any other status shows the not-found dialog.
        if (event.getType() == 0) {

            LanSearchInfo device = mLanSearchInfo;
            mLanSearchInfo = null;
            setLanSearching(false);
            int status = connection.getStatus();
            if (status != 1002 && status != 1003)
                showSsidNotFoundDialog();
            else
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewIPCamPin.createWithName(uuid, device.getLanSearchDeviceName())));
        }
    }
}
