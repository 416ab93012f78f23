/*
 * Lists nearby Bluetooth devices that pass WBT01.canInstanceVia, ordered by signal strength, and
 * takes a tapped device through a chain of GATT steps before switching to the PIN setup screen.
 * Discovery batches arrive over EventBus from the view model; each batch is filtered into
 * deviceList and then reordered by updateDeviceList. The reordering uses RSSI values that the
 * system FOUND broadcast receiver stores in foundDevices by device name. A tap records
 * connectingAddress and starts connectDevice, and each BluetoothActionFinishedEvent for that
 * address starts the next step. EventBus delivery runs only between onStart and onStop, and a
 * failed step disconnects the link and clears the selection.
 */
package tw.evvedor.wbt01;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.GattDevice;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.evvedor.BluetoothDevAdapter;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentAddNewDeviceHome;
import tw.evvedor.FragmentAddWBTDeviceQRcodePage;
import tw.evvedor.FragmentBluetoothDevSetup;
import tw.evvedor.PKApplication;
import tw.evvedor.R;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.gdpr.WrapContentHeightGridView;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothWBT01SetupScan extends FragmentBluetoothDevSetup {
    /**
     * Raw list of BluetoothDevice objects shared with deviceAdapter, which receives this same list
     * object in onViewCreated. Grid positions index into it, so it is refilled with clear and
     * addAll rather than reassigned.
     */
    List deviceList = new ArrayList();
    BluetoothDevAdapter deviceAdapter = null;
    @BindView(R.id.tv_refresh_title)
    TextView mTvRefreshTitle;
    @BindView(R.id.gv_bluetooth_list)
    WrapContentHeightGridView mGridViewLanWBTList;
    @BindView(R.id.swipe_layout_search)
    SwipeRefreshLayout mSwipeRefreshLayoutSearch;
    @BindView(R.id.progress_searching)
    ProgressBar mProgressSearching;
    @BindView(R.id.img_qrcode_scan)
    ImageView imgQrcodeScan;
    @BindView(R.id.tv_notice)
    TextView tvNoticeQrcode;
    private View headerView;

    /**
     * While non-null, swipe-to-refresh is ignored; setSelectedAddress keeps it and the adapter's
     * selection in step.
     */
    private String selectedAddress = null;
    /**
     * Only action events carrying this address are handled, and the previous address is
     * disconnected before a new tap replaces it.
     */
    private String connectingAddress = null;
    private String pendingAddress = null;
    private Boolean pendingFlag = null;

    /**
     * Read from the "Product Type" argument, defaulting to 0, and passed to the adapter.
     */
    private int productType;

    private ResponseAwsDeviceCertificateCreate certificateResponse = null;
    private BluetoothViewModel.BluetoothActionFinishedEvent lastActionEvent = null;

    private String iotEndpointHost = "iot-endpoint.example";
    /**
     * Registered with AWSIotEndpoint in onViewCreated and removed in onDestroyView; its handlers
     * take no action.
     */
    private final AWSIotEndpoint.AWSIotEndpointSetupCallback iotSetupCallback = new AWSIotEndpoint.AWSIotEndpointSetupCallback() {
        @Override
        public void onInitializeError(Exception e) {

        }
        @Override
        public void onInitIoTClientWithLoadCertificateFinished(AWSIotEndpoint iot, boolean keyDeleted) {

        }
        @Override
        public void onInitIoTClientWithSaveCertificateFinished(AWSIotEndpoint iot, boolean success, Exception e) {

        }
    };
    /**
     * Set to false when discovery starts and to true when it finishes.
     */
    private boolean discoveryFinished = false;

    // Collects the RSSI of every named device found during discovery
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.device.action.FOUND".equals(action)) {
                // Short.MIN_VALUE stands in when the intent carries no RSSI extra.
                short rssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                String name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                Debug.logVerbose("\u6536\u5230\u7684\u8a0a\u865f = " + rssi + "dBm\n");
                Debug.logVerbose("\u6536\u5230\u7684\u8a0a\u865f_name = " + name);

                // Unnamed devices are skipped because the map is keyed by name. A repeated name
                // overwrites the earlier RSSI, so two devices with the same name share one value.
                if ((name != null) && !"".equals(name)) {
                    // foundDevices is created in onViewCreated before this receiver is registered,
                    // so it is non-null here.
                    foundDevices.put(name, (int) rssi);
                    updateDeviceList();
                }
            }
        }
    };

    /**
     * Maps an advertised device name to its latest RSSI in dBm; it is the only source of the
     * ordering in updateDeviceList.
     */
    private HashMap foundDevices;
    private Unbinder unbinder;

    /**
     * Stores the product type under "Product Type", the key that onCreateView reads back.
     */
    public static FragmentBluetoothWBT01SetupScan newInstance(int productType) {
        Bundle bundle = new Bundle();
        bundle.putInt("Product Type", productType);
        FragmentBluetoothWBT01SetupScan fragment;
        fragment = new FragmentBluetoothWBT01SetupScan();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bt_setup_scan, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Inflated without a parent; onViewCreated adds it to the grid as a header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_bluetooth_tips,null);
        if (getArguments() != null) {
            productType = getArguments().getInt("Product Type", 0);
        } else {
            // Without arguments the fragment logs the broken precondition and leaves through a
            // back press.
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields set by the generated binding; calling it a second time would
        // throw.
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (foundReceiver != null) {
            // Undoes the FOUND registration made in onViewCreated.
            getActivity().unregisterReceiver(foundReceiver);
        }

        WBT01BluetoothViewModel viewModel = wbt01BluetoothViewModel;
        if ((viewModel != null) && (getActivity() != null)) {
            AWSIotEndpoint.removeSetupCallback(iotSetupCallback);
        } else
            Debug.invalidPrecondition();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing manager or context ends setup here, leaving no adapter, listeners or receiver.
        BluetoothClientManager bleManager = BluetoothClientManager.getInstance();
        if (bleManager == null) {
            Debug.invalidPrecondition();
            return;
        }

        Context context;

        context = getContext();

        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Refresh is ignored while a device is selected; otherwise the spinner is hidden and a new
        // scan begins.
        mSwipeRefreshLayoutSearch.setOnRefreshListener(() -> {
            if (selectedAddress != null) {
                return;
            }
            mSwipeRefreshLayoutSearch.setRefreshing(false);
            startScan();
        });

        // The adapter is handed deviceList itself, so later edits to the list show after
        // notifyDataSetChanged.
        deviceAdapter = new BluetoothDevAdapter(context, deviceList, productType);
        if (productType == 10) {
            deviceAdapter.setDefaultName(getString(R.string.item_brand_express));
        } else {
            deviceAdapter.setDefaultName(getString(R.string.item_brand_express));
        }
        FragmentActivity activity = getActivity();
        // Stops and releases the view model first. Scanning restarts through startScan, which is
        // reached from initBluetooth or a swipe refresh.
        wbt01BluetoothViewModel.stopAndRelease(activity, PKApplication.getAppConfig());



        mGridViewLanWBTList.addHeaderView(headerView);
        mGridViewLanWBTList.setAdapter(deviceAdapter);
        mGridViewLanWBTList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions beyond the current device list.
                if (position >= deviceList.size())
                    return;

                // Taps are ignored while the adapter reports a selection.
                if (deviceAdapter.isSelected())
                    return;

                BluetoothDevice dev = (BluetoothDevice) deviceList.get(position);

                // Devices that are already registered cannot be chosen.
                if (deviceAdapter.isDeviceRegistered(dev.getAddress()))
                    return;

                // Drops the previous GATT link before a new device is connected.
                if ((connectingAddress != null) && (!connectingAddress.equals("")))
                    wbt01BluetoothViewModel.disconnectGatt(getActivity(), connectingAddress);

                connectingAddress = dev.getAddress();
                if (connectingAddress == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                setSelectedAddress(connectingAddress);
                pendingAddress = null;
                pendingFlag = null;
                // The connect result goes to connectWbt01Device under a step label. When the
                // connection finishes, the chain continues in
                // onMessageEvent(BluetoothActionFinishedEvent) with a ConnectGattCallbackHandler
                // action.
                int result = wbt01BluetoothViewModel.connectDevice(getActivity(), connectingAddress,2 );
                connectWbt01Device("Connect Device", result);
            }
        });
        imgQrcodeScan.setOnClickListener(FragmentBluetoothWBT01SetupScan::onScanQrcodeClicked);
        tvNoticeQrcode.setOnClickListener(this::onNoticeClicked);

        // Created before the receiver is registered, so onReceive never meets a null map.
        foundDevices = new HashMap();
        if (getActivity() != null) {
            // From API 34 a runtime registration takes an export flag; older levels use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= 34) {
                getActivity().registerReceiver(foundReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"), Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(foundReceiver, new IntentFilter("android.bluetooth.device.action.FOUND"));
            }
        }

        AWSIotEndpoint.addSetupCallback(iotSetupCallback);
    }
    /**
     * Static, because it only posts a fragment switch event that opens the QR code page with
     * source ChowBT.
     */
    private static void onScanQrcodeClicked(View view) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(FragmentAddNewDeviceHome.DialogSource.ChowBT)));
    }
    private void onNoticeClicked(View view) {
        showQrcodeNotice();
    }
    /**
     * Shows the QR code notice text in a message dialog that the OK button closes.
     */
    private void showQrcodeNotice() {
        DialogMessage.create().setTitleText(getString(R.string.notice))
                .setMessage(tvNoticeQrcode.getText().toString())
                .setPositiveButton(getString(R.string.ok), null)
                .showDialog(getChildFragmentManager());
    }
    /**
     * Only reveals the list; hiding the progress bar is left to the DISCOVERY_FINISHED branch.
     */
    private void showResultList() {
        mTvRefreshTitle.setVisibility(View.VISIBLE);
        mSwipeRefreshLayoutSearch.setVisibility(View.VISIBLE);
    }
    /**
     * Swaps the list for the progress indicator during a scan.
     */
    private void showSearching() {
         mProgressSearching.setVisibility(View.VISIBLE);
         mTvRefreshTitle.setVisibility(View.GONE);
         mSwipeRefreshLayoutSearch.setVisibility(View.GONE);
    }
    /**
     * Copies foundDevices without the literal name "null", sorts it by RSSI, then rebuilds
     * deviceList by matching names from strongest to weakest against each device's getName.
     * Devices with no RSSI entry drop out. For example, with foundDevices {A:-70, B:-50} and
     * deviceList [A, B, C], the walk meets B and then A, giving [B, A] with C removed. Nothing
     * changes when no valid names remain.
     */
    private synchronized void updateDeviceList() {
        HashMap validMap = new HashMap();
        Iterator iterator = foundDevices.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry deviceSet = (Map.Entry) iterator.next();

            String name = (String) deviceSet.getKey();
            if ((name == null) || (name.equals("null")))
                continue;

            validMap.put((String) deviceSet.getKey(), (Integer) deviceSet.getValue());
        }

        // The result is a LinkedHashMap, so its key set iterates in ascending RSSI order.
        validMap = sortDevicesByRssi(validMap);

        if ((this.deviceAdapter != null) && validMap.size() > 0) {
            List tmpDeviceList = new ArrayList();
            List tmpRssiList;

            Set<String> rssiSet = validMap.keySet();
            tmpRssiList = new ArrayList(rssiSet);

            // Walk the names from the strongest signal down
            int objectCount = tmpRssiList.size();
            for (int i = objectCount - 1; i >= 0; i--) {
                for (int j = 0; j < deviceList.size(); j++) {
                    if (((String) tmpRssiList.get(i)).equals(((BluetoothDevice) deviceList.get(j)).getName())) {
                        tmpDeviceList.add((BluetoothDevice) deviceList.get(j));
                    }
                }
            }

            deviceList.clear();
            deviceList.addAll(tmpDeviceList);
            deviceAdapter.setRssiMap(validMap);
            deviceAdapter.notifyDataSetChanged();
        }
    }
    // Orders the device names by ascending RSSI
    public synchronized LinkedHashMap sortDevicesByRssi(HashMap map) {
        List keys = new ArrayList(map.keySet());
        List values = new ArrayList(map.values());

        LinkedHashMap sortedMap = new LinkedHashMap();
        Collections.sort(values);
        Collections.sort(keys);

        for (int i = 0; i < values.size(); i++) {
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String o = (String) it.next();
                if (map.get(o) == values.get(i)) {
                    it.remove();
                    sortedMap.put(o, (Integer) values.get(i));
                    break;
                }
            }
        }

        return sortedMap;
    }
    /**
     * Starts listening and reports the result through connectWbt01Device. It clears the list and
     * scans only when the result is 0.
     */
    private void startScan() {
       FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null) {
            Debug.invalidPrecondition();
            return;
        }
        Debug.logVerbose("start initViewModel");
        int result = wbt01BluetoothViewModel.startListening(activity);
        deviceList.clear();
        connectWbt01Device("Init Bluetooth", result);
        if (result == 0) {
            Debug.logVerbose("startScanDevice");
            showSearching();
            wbt01BluetoothViewModel.scan(getActivity());
        }

    }

    /**
     * Replaces deviceList with the devices that WBT01.canInstanceVia accepts. The result list is
     * revealed only once at least one device matches.
     */
    private void filterWbtDevices(List devices) {
        Context context = getContext();
        if (context == null || deviceAdapter == null) {
            Debug.invalidPrecondition();
            return;
        }

        deviceList.clear();

        for (Object obj : devices) {
            BluetoothDevice device = (BluetoothDevice) obj;
            if (WBT01.canInstanceVia(device)) {
                deviceList.add(device);
            }
        }

        if (deviceList.size() >= 1) {
            showResultList();
        }

        deviceAdapter.notifyDataSetChanged();
    }
    @Override
    public void releaseBluetoothViewModels() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        BluetoothViewModel viewModel = wbt01BluetoothViewModel;
        if (viewModel != null) {
            viewModel.stopAndRelease(activity, PKApplication.getAppConfig());
        }
    }

    @Override
    public boolean initBluetooth() {
        if (!super.initBluetooth())
            return false;

        startScan();

        return true;
    }

    @Override
    public boolean initWbtBluetooth() {
        FragmentActivity activity = getActivity();
        if (activity == null || wbt01BluetoothViewModel == null) {
            Debug.invalidPrecondition();
            return false;
        }
        int result = wbt01BluetoothViewModel.startListening(activity);

        handleStartActionStatus(null, "Init WBT Bluetooth", result);

        return result == 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent event) {
        List devices = event.getDevices();

        switch (event.getAction()) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                discoveryFinished = false;

                // This loop only logs devices already known to the manager.
                BluetoothClientManager manager = BluetoothClientManager.getInstance();
                if (manager != null)
                    for (BluetoothDevice device : manager.getDiscoveredDevList()) {
                        if (WBT01.canInstanceVia(device)) {
                            Debug.logVerbose("Already found WBT01, (" + devices.size() + ") " + device.getAddress() + ", " + device.getName());
                        }
                }

                filterWbtDevices(devices);
                updateDeviceList();
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                filterWbtDevices(devices);
                updateDeviceList();

                // Discovery is over, so the list is shown and the progress bar hidden even when no
                // device matched.
                showResultList();
                mProgressSearching.setVisibility(View.GONE);

                discoveryFinished = true;
                break;
            default:
                filterWbtDevices(devices);
                updateDeviceList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * A null address clears the selection, which lets swipe-to-refresh start scans again.
     */
    private void setSelectedAddress(String addr) {
        selectedAddress = addr;
        if (deviceAdapter == null)
            Debug.invalidPrecondition();
        else {
            deviceAdapter.setSelectedAddress(addr);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        FragmentActivity activity = getActivity();
        if ((activity == null) || (wbt01BluetoothViewModel == null)) {
            Debug.invalidPrecondition();
            return;
        }

        WBT01BluetoothViewModel viewModel = wbt01BluetoothViewModel;

        if ((this.connectingAddress == null) || (!this.connectingAddress.equals(event.getAddress())))
            return;
        GattDevice device = viewModel.getGattDevice(event.getAddress());

        if (!WBT01.class.isInstance(device)) {
            Toast.makeText(getContext(), "This device is not WBT01, Address = " + event.getAddress(), Toast.LENGTH_LONG).show();
            Debug.logError("This device is not WBT01, Address = " + event.getAddress());
            viewModel.disconnectGatt(activity, event.getAddress());

            return;
        }

        int result = 0;

        if ((event.getResultCode() == 1) || (ChangeOperationModeAction.class.isInstance(event.getActionInfo()))) {
            if (ConnectGattCallbackHandler.class.isInstance(event.getActionInfo())) {
                ((WBT01) device).clearSuccessfulChangeOperationModeAction();

                result = viewModel.checkService(activity, event.getAddress());
                connectWbt01Device("Check Service", result);
            } else if (CheckServiceAction.class.isInstance(event.getActionInfo())) {
                result = viewModel.openNotification(activity, event.getAddress());
                connectWbt01Device("Open Notification", result);
            } else if (OpenNotificationAction.class.isInstance(event.getActionInfo())) {
                result = viewModel.unlockDeviceWithDefaultPassword(activity, event.getAddress());
                connectWbt01Device("Unlock Device", result);
            } else if ((ChangeOperationModeAction.class.isInstance(event.getActionInfo())) && (!((ChangeOperationModeAction) event.getActionInfo()).isLockMode())) {
                if (event.getResultCode() == 1) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBTSetupPin.newInstance4(event.getAddress())));
                } else if (event.getResultCode() == 2) {
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBTSetupPin.newInstance4(event.getAddress())));
                } else {
                    Debug.logError("ChangeOperationModeAction Fail, action result = " + event.getResultCode() + ", Address = " + event.getAddress());
                    viewModel.disconnectGatt(activity, event.getAddress());
                    setSelectedAddress(null);
                }
            }
        } else {
            // A failed step other than a mode change shows the error, drops the link and clears
            // the selection.
            showToastError("Unable To [" + event.getActionInfo().getClass().getSimpleName() + "]", "Address = " + event.getAddress());

            viewModel.disconnectGatt(activity, this.connectingAddress);
            setSelectedAddress(null);
        }

        // A nonzero start result from the step just launched also ends the connection.
        if (result != 0) {
            viewModel.disconnectGatt(activity, event.getAddress());
            setSelectedAddress(null);
        }

    }

}
