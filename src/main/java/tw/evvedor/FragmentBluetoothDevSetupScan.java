/*
 * Scans for Bluetooth devices, lists the ones APHCAM.canInstanceVia accepts, and orders them by
 * the RSSI that ACTION_FOUND broadcasts report for each device name. Tapping a device starts a
 * connect call. Each later step starts only after the previous BluetoothActionFinishedEvent
 * carries result code 1: check service, open notification, unlock, read device info, then a switch
 * to FragmentBluetoothDevSetupPin. selectedAddress marks the device in progress: it is set when
 * the chain starts and cleared on failure or at the end, and while it is set, taps and swipe
 * refreshes are ignored. Events arrive over EventBus on the main thread between onStart and
 * onStop.
 */
package tw.evvedor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.bluetooth.device.APHCAM;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadDeviceInfoAction;
import tw.selvitro.viewmodel.APHCAMBluetoothViewModel;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.torromex.device.action.IActionInfo;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.gdpr.WrapContentHeightGridView;
import tw.lanmeto.log.Debug;

public class FragmentBluetoothDevSetupScan extends FragmentBluetoothDevSetup {
    /**
     * These views are assigned by FragmentBluetoothDevSetupScan_ViewBinding when onCreateView
     * binds, and they are set back to null by unbind in onDestroyView.
     */
    @BindView(R.id.tv_refresh_title)
    TextView mTvRefreshTitle;
    @BindView(R.id.lan_device_list)
    WrapContentHeightGridView mLanDeviceList;
    @BindView(R.id.swipeRefreshLayout_search)
    SwipeRefreshLayout mSwipeRefreshLayoutSearch;
    @BindView(R.id.progress_searching)
    ProgressBar mProgressSearching;
    @BindView(R.id.img_qrcode_scan)
    ImageView imgQrcodeScan;
    @BindView(R.id.tv_notice_qrcode)
    TextView tvNoticeQrcode;

    /**
     * Holds the binding from onCreateView so that onDestroyView can release the views.
     */
    public Unbinder unbinder;
    /**
     * The adapter is built on this list object, and filterDevices and updateDeviceList change it
     * in place, so keep the same instance or the adapter stops seeing updates.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();
    public BluetoothDevAdapter adapter = null;
    /**
     * Keyed by device name rather than address, with the RSSI as an Integer, so two devices with
     * the same name share one entry and the later broadcast wins; it is created anew in each
     * onViewCreated.
     */
    public HashMap discoveredRssi;
    /**
     * The address of the device whose setup chain is running, or null when idle; onMessageEvent
     * also reads it to know which device a result belongs to.
     */
    public String selectedAddress = null;

    // Records the signal strength of each found device
    public final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // When the broadcast has no RSSI extra, -32768 is stored, which sorts below any
                // real reading.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String ble_play_name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                Debug.w("收到的訊號 = " + rssi + "dBm" + "\n" );
                Debug.w("收到的訊號_name = " + ble_play_name);
                // The name may be null or missing; updateDeviceList drops such entries before
                // sorting.
                discoveredRssi.put(ble_play_name, (int) rssi);
                // The list is re-sorted on every found broadcast, not only when discovery ends.
                updateDeviceList();

            }
        }
    };

    /**
     * A refresh during a device setup would rebuild the list under the running chain, so it is
     * skipped.
     */
    private void onRefresh() {
        if (selectedAddress != null) {
            return;
        }

        // The swipe spinner is stopped at once, because showSearching shows mProgressSearching as
        // the scan indicator instead.
        mSwipeRefreshLayoutSearch.setRefreshing(false);
        startScan();
    }

    private void onDeviceClicked(FragmentActivity activity,
                                 AdapterView<?> adapterView,
                                 View view,
                                 int position,
                                 long id) {
        if (selectedAddress != null) {
            return;
        }

        BluetoothDevice device = (BluetoothDevice) adapterView.getItemAtPosition(position);
        if (activity == null || aphcamBluetoothViewModel == null) {
            Debug.logFail();
            return;
        }

        String address = device.getAddress();
        if (address == null) {
            Debug.logFail();
            return;
        }
        // The address is stored before connecting so the connect result and later steps can find
        // it; a non-zero return from connectDevice means the request did not start, so the
        // selection is cleared again.
        setSelectedAddress(address);
        int enable = aphcamBluetoothViewModel.connectDevice(activity, address, 0);
        handleStartActionStatus(null, "Connect Device", enable);
        if (enable != 0) {
            setSelectedAddress(null);
        }
    }

    @Override
    public boolean setupBluetooth() {
        // A scan is started only after the superclass setup succeeds.
        boolean res = super.setupBluetooth();
        if (!res) {
            return false;
        }

        startScan();
        return true;
    }

    @Override
    public boolean initBluetooth() {
        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null) {
            Debug.logFail();
            return false;
        }
        // A return of 0 means listening started; any other code is reported through
        // handleStartActionStatus and makes this method return false.
        int enable = aphcamBluetoothViewModel.startListening(activity);
        handleStartActionStatus(null, "Init Bluetooth", enable);
        return enable == 0;
    }

    /**
     * Mirrors the address into the adapter so it can mark the selected row; before onViewCreated
     * creates the adapter, only the field is updated.
     */
    public final void setSelectedAddress(String address) {
        selectedAddress = address;
        if (adapter == null) {
            Debug.logFail();
            return;
        }

        adapter.setSelectedAddress(address);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh, menu);
        // The menu refresh item stays disabled, so the swipe gesture is the only way to rescan.
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setEnabled(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_blue_tooth_dev_setup_search_device, container, false);
        // The bound views can be used from onViewCreated onward.
        unbinder = ButterKnife.bind(this, v);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistration mirrors onViewCreated, which registers the receiver only when an activity
        // is present.
        if (getActivity() != null) {
            getActivity().unregisterReceiver(foundReceiver);
        }
        // EventBus is unregistered in onStop, which runs before onDestroyView, so handlers that
        // touch the views have stopped by the time they are nulled here.
        unbinder.unbind();
        if (aphcamBluetoothViewModel == null || getActivity() == null) {
            Debug.logFail();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent event) {

        // Every discovery event replaces the list. Only the finished action also forces the
        // results view and hides the progress bar, even when no matching device was found.
        List<BluetoothDevice> devices = event.getDevices();
        switch (event.getAction()) {
            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                filterDevices(devices);
                showResults();
                mProgressSearching.setVisibility(View.GONE);
                break;
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
            default:
                filterDevices(devices);
                break;
        }
    }




    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Alias used by the listener lambdas below.
        FragmentBluetoothDevSetupScan that = this;
        // The searching state is shown from the start; filterDevices or a finished discovery
        // switches to the results.
        showSearching();
        mSwipeRefreshLayoutSearch.setOnRefreshListener(() -> that.onRefresh());

        Context context = getContext();
        if (context == null) {
            Debug.logFail();
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoping the view model to the activity lets it outlive this fragment's view; if
            // there is no activity, the field keeps its old value and the guarded methods log a
            // failure.
            aphcamBluetoothViewModel = ViewModelProviders.of(activity).get(APHCAMBluetoothViewModel.class);
        }

        imgQrcodeScan.setVisibility(View.GONE);
        tvNoticeQrcode.setVisibility(View.GONE);

        // RSSI readings from an earlier view are discarded.
        discoveredRssi = new HashMap<Object, Object>();

        if (getActivity() != null) {
            // Below API 30 and from 30 to 33, the two-argument registration is used; from API 34
            // the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot send
            // broadcasts to it.
            if(Build.VERSION.SDK_INT < 30)
                getActivity().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            else if(Build.VERSION.SDK_INT >= 34) {
                getActivity().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND), Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                getActivity().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }



        }

        // The adapter shares the devices list, so later changes in place only need
        // notifyDataSetChanged.
        adapter = new BluetoothDevAdapter(context, devices);
        mLanDeviceList.setAdapter(adapter);
        // The activity captured here may be null; onDeviceClicked checks it before connecting.
        mLanDeviceList.setOnItemClickListener((AdapterView.OnItemClickListener) (adapterView, view1, position, id) -> that.onDeviceClicked(activity, adapterView, view1, position, id));
    }

    /**
     * Result code 1 means the service check passed, and the next step opens notifications; a start
     * code other than 0 ends the chain.
     */
    public final void onCheckServiceResult(FragmentActivity activity,
                                      APHCAMBluetoothViewModel viewModel,
                                      String address,
                                      BluetoothViewModel.BluetoothActionFinishedEvent event) {
        int resultCode = event.getResultCode();
        if (resultCode != 1) {
            showToastError("Device Service Is Incorrect", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }

        int enable = viewModel.openNotificationForAphcam(activity, address);
        handleStartActionStatus(null, "Open Notification", enable);
        if (enable != 0) {
            setSelectedAddress(null);
        }
    }

    /**
     * The address comes straight from selectedAddress and may be null here, because onMessageEvent
     * routes connect results before its null check.
     */
    public final void onConnectResult(FragmentActivity activity,
                                 APHCAMBluetoothViewModel viewModel,
                                 String address,
                                 BluetoothViewModel.BluetoothActionFinishedEvent event) {
        int resultCode = event.getResultCode();
        if (resultCode != 1) {
            showToastError("Unable To Connect To Device, Please Try Again", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }

        if (viewModel == null) {
            return;
        }

        // The chain stops here only when the connected GATT device is not an APHCAM and there is
        // also no selected address; if either is present it goes on to the service check.
        if (!(viewModel.getGattDevice(event.getAddress()) instanceof APHCAM) && address == null) {
            showToastError("Invalid Device Address", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }

        int enable = viewModel.checkServiceForAphcam(activity, address);
        handleStartActionStatus(null, "Connect Device", enable);
        if (enable != 0) {
            setSelectedAddress(null);
            return;
        }
        // Setting the address again refreshes the adapter's selected row.
        setSelectedAddress(address);
    }

    public final void onOpenNotificationResult(FragmentActivity activity,
                                          APHCAMBluetoothViewModel viewModel,
                                          String address,
                                          BluetoothViewModel.BluetoothActionFinishedEvent event) {
        int resultCode = event.getResultCode();
        if (resultCode != 1) {
            showToastError("Unable To Open Device Notification", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }

        // After notifications open, the device is unlocked; the unlock result comes back as a
        // ChangeOperationModeAction.
        int enable = viewModel.unlockDefaultForAphcam(activity, address);
        handleStartActionStatus(null, "Unlock Device", enable);
        if (enable != 0) {
            setSelectedAddress(null);
        }
    }

    public final void onReadDeviceInfoResult(FragmentActivity activity,
                                        APHCAMBluetoothViewModel viewModel,
                                        String address,
                                        BluetoothViewModel.BluetoothActionFinishedEvent event) {
        int resultCode = event.getResultCode();
        if (resultCode != 1) {
            showToastError("Unable To Read Device Information", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }
        // This is the last step: the PIN fragment for this address replaces this one.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothDevSetupPin.newInstance(address)));
        // Clearing the selection re-enables taps and refresh if the user returns to this screen.
        setSelectedAddress(null);
    }

    public final void onUnlockResult(FragmentActivity activity,
                                APHCAMBluetoothViewModel viewModel,
                                String address,
                                BluetoothViewModel.BluetoothActionFinishedEvent event) {
        int resultCode = event.getResultCode();
        if (resultCode != 1) {
            showToastError("Unable To Unlock Device", "Address = " + event.getAddress());
            setSelectedAddress(null);
            return;
        }

        // After a successful unlock, the device information is read; its result ends the chain in
        // onReadDeviceInfoResult.
        int enable = viewModel.readDeviceInfoForAphcam(activity, address);
        handleStartActionStatus(null, "Read Wifi List", enable);
        if (enable != 0) {
            setSelectedAddress(null);
        }
    }

    /**
     * Only shows the list views; hiding mProgressSearching is left to the caller.
     */
    public final void showResults() {
        mTvRefreshTitle.setVisibility(View.VISIBLE);
        mSwipeRefreshLayoutSearch.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the progress bar and hides the title and list until results arrive.
     */
    public final void showSearching() {
        mProgressSearching.setVisibility(View.VISIBLE);
        mTvRefreshTitle.setVisibility(View.GONE);
        mSwipeRefreshLayoutSearch.setVisibility(View.GONE);
    }

    // Orders the device list by signal strength, strongest first
    public final synchronized void updateDeviceList() {
        // Only entries with a real name are copied, so a device reported without a name never gets
        // a ranking.
        HashMap map = new HashMap<Object, Object>();
        for (Object key :
                discoveredRssi.entrySet()) {
            String keyName = ((Map.Entry<String, Integer>) key).getKey();
            // A name equal to the text "null" is also left out.
            if (keyName != null && !keyName.equals("null")) {
                map.put(((Map.Entry<String, Integer>) key).getKey(), ((Map.Entry<String, Integer>) key).getValue());
            }

        }
        // sortByRssi returns the weakest signal first, so the loop below walks the keys from last
        // to first. For example, {A=-80, B=-50} sorts to A, B, and the loop picks B and then A.
        map = sortByRssi(map);
        // When no named reading exists, the list and its current order stay as they are.
        if (adapter != null && map.size() > 0) {
            List<BluetoothDevice> sortList = new ArrayList<BluetoothDevice>();
            ArrayList sortKey = new ArrayList<>(map.keySet());

            // For each name, from the strongest signal down, every device with that name is added,
            // so devices without a matching name drop out of the rebuilt list.
            for (int keyIndex = sortKey.size() - 1; keyIndex >= 0; keyIndex--) {
                for (int listIndex = 0; listIndex < devices.size(); listIndex++) {

                    if (sortKey.get(keyIndex).equals(devices.get(listIndex).getName())) {
                        sortList.add(devices.get(listIndex));
                    }

                }
            }
            // The list is refilled in place because the adapter holds this same list.
            devices.clear();
            devices.addAll(sortList);

            adapter.setRssiMap(map);
            adapter.notifyDataSetChanged();
        }
    }

    // Returns the entries ordered by ascending RSSI
    public synchronized LinkedHashMap sortByRssi(HashMap ulMap) {
        // The values are sorted in ascending order and the keys in alphabetical order; then each
        // value is paired with the first remaining key that maps to it. For example, {A=-50,
        // B=-80, C=-65} gives the values -80, -65, -50 and the result B, C, A.
        List liKey = new ArrayList(ulMap.keySet());
        List liValue = new ArrayList(ulMap.values());
        Collections.sort(liValue);
        Collections.sort(liKey);
        LinkedHashMap lhmSort = new LinkedHashMap();
        Iterator itValue = liValue.iterator();
        while (itValue.hasNext()) {
            Object oValue = itValue.next();
            Iterator itKey = liKey.iterator();
            while (itKey.hasNext()) {
                Object oKey = itKey.next();
                Object oCompValue = ulMap.get(oKey);
                if (oCompValue == oValue) {
                    // Removing the matched key stops it from being paired again with a later value
                    // that is equal to it.
                    itKey.remove();
                    lhmSort.put(oKey, oValue);
                    break;
                }
            }
        }
        return lhmSort;
    }

    public final void startScan() {
        // Needs both the activity and the view model; without them, no scan starts and the current
        // UI stays as it is.
        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null) {
            Debug.logFail();
            return;
        }
        showSearching();
        aphcamBluetoothViewModel.scan(activity);
    }

    public final void filterDevices(List<BluetoothDevice> devices) {

        // The list is cleared and refilled with accepted devices in event order, dropping any RSSI
        // order until the next found broadcast calls updateDeviceList.
        this.devices.clear();

        for (BluetoothDevice i :
                devices) {
            if (!APHCAM.canInstanceVia(i)) {
                continue;
            }
            this.devices.add(i);
        }
        if (getContext() == null || adapter == null) {
            Debug.logFail();
            return;
        }

        // The results appear as soon as one matching device is known; with none, the searching
        // state remains until discovery finishes.
        if (this.devices.size() >= 1) {
            showResults();
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent event) {
        FragmentActivity activity = getActivity();
        if (activity == null || aphcamBluetoothViewModel == null) {
            Debug.logFail();
            return;
        }
        IActionInfo actionInfo = event.getActionInfo();

        // Connect results are handled before the null-address check because onConnectResult deals
        // with a missing address itself.
        if (actionInfo instanceof ConnectGattCallbackHandler) {
            onConnectResult(activity, aphcamBluetoothViewModel, this.selectedAddress, event);
            return;
        }

        String address = this.selectedAddress;
        if (address == null) {
            Debug.logFail();
            return;
        }

        if (actionInfo instanceof CheckServiceAction) {
            onCheckServiceResult(activity, aphcamBluetoothViewModel, address, event);
        }
        else if (actionInfo instanceof OpenNotificationAction) {
            onOpenNotificationResult(activity, aphcamBluetoothViewModel, address, event);
        }
        else if (actionInfo instanceof ChangeOperationModeAction) {
            // Only an unlock (isLockMode false) continues the chain; null and true are just
            // logged.
            Boolean isLockMode = ((ChangeOperationModeAction) actionInfo).isLockMode();

            if (isLockMode == null) {
                Debug.logFail();
            }
            else if (isLockMode) {
                Debug.logFail();
            }
            else {
                onUnlockResult(activity, aphcamBluetoothViewModel, this.selectedAddress, event);
            }
        }
        else if (actionInfo instanceof ReadDeviceInfoAction) {
            onReadDeviceInfoResult(activity, aphcamBluetoothViewModel, address, event);
        }
        else {
            Debug.logError("Unknown ActionInfo = " + actionInfo.getClass().getSimpleName());
        }
    }

}
