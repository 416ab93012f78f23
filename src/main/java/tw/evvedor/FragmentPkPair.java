/*
 * Lets the user find devices on the local network and add them, by LAN search or by a Wi-Fi setup
 * form. beginLanSearch starts up to three searches, chosen by lanSearchType, and their results
 * come back as EventBus events into a grouped list adapter. While no device in the adapter is
 * active, a 30-second handler loop restarts the search. The setup form reads the current SSID and
 * starts an AirKiss pairing task behind a countdown dialog; results 2 and 3 lead into a chain of
 * Bluetooth, setup, retry and QR-code dialogs. Adding a wired Tuya gateway runs these steps in
 * order: get a token, activate the gateway, reload the home, check the backend owner, register the
 * device, then show a rename dialog.
 */
package tw.evvedor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.api.IThingActivator;
import com.thingclips.smart.sdk.api.IThingActivatorGetToken;
import com.thingclips.smart.sdk.api.IThingSmartActivatorListener;
import com.thingclips.smart.sdk.bean.DeviceBean;
import com.thingclips.smart.sdk.bean.PauseStateData;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

import tw.selvitro.model.PKUser;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.backend.ResponseDeviceInfo;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.solbelio.wrapper.WrapperUDPLib;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.addDeviceTuya.DialogDeviceName;
import tw.evvedor.addDeviceTuya.TuyaLanSearchInfo;
import tw.evvedor.events.AirKissTaskCancelEvent;
import tw.evvedor.events.AirKissTaskCompleteEvent;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.wbt01.FragmentBluetoothWBT01SetupScan;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

import unnamed.ActivatorPauseStateDispatcher;

public class FragmentPkPair extends Fragment {
    /**
     * Comes from LanSearchModel.startLanSearchThread for search types 0 and 1; onDestroyView
     * interrupts it if it is still alive.
     */
    public Thread searchThread;
    /**
     * Assigned only when lanSearchType is 0; onDestroyView releases it.
     */
    public WrapperUDPLib.ScanLanDevice udpScanner;
    /**
     * Holds the current sorted search results. beginLanSearch resets it to an empty array,
     * handleLanSearchResult replaces it, and the adapter gets it through setSearchInfos.
     */
    public st_LanSearchInfo2[] lanSearchResults;
    /**
     * Countdown dialog shown while AirKiss pairing runs. Both its cancel and dismiss listeners
     * stop pairIpcTask, and the pairing callbacks close it with cancel().
     */
    public DialogCountingNew dialog;
    public EditText ssid;
    public EditText et_password;
    public ImageView iv_passwordVisible;
    public boolean passwordVisible;
    /**
     * Stops beginLanSearch from starting overlapping runs. It becomes true when a search starts,
     * and false on the first result batch, when setProgressVisible(false) finds the finish
     * conditions met, or in onDestroyView.
     */
    public Boolean isSearching = false;
    /**
     * Together with the next flag, this decides when setProgressVisible(false) may hide the
     * progress layout for search types 0 and 1; beginLanSearch clears both flags.
     */
    public Boolean tutkSearchFinished = false;
    public Boolean gwellSearchFinished = false;
    public ConstraintLayout layoutSearching=null;
    public LinearLayout layoutProgress=null;
    public SwipeRefreshLayout swipeRefreshLayout=null;
    public RelativeLayout relativeLayout=null;
    public ListView mLanSearchListView = null;
    public Context context=null;
    public LanDeviceTypeGroupAdapter mLanSearchListViewAdapter=null;
    public Button Btn_Connect=null;
    public TextView ssidDetail, textViewCreatedTo;
    public Handler refreshHandler=new Handler();
    /**
     * Calls onAutoRefresh, which reposts this same runnable after 30 s, so it runs as a repeating
     * loop until startSearch or onStop removes it.
     */
    public Runnable refreshRunnable=new Runnable() {
        @Override
        public void run() {
            onAutoRefresh();
        }
    };
    /**
     * viewCreatedTo picks the first screen: 1 starts a search, 2 shows the setup form.
     * lanSearchType picks the searches: 0 runs all three, 1 runs only the thread search, 2 runs
     * only the Tuya search.
     */
    public int viewCreatedTo,lanSearchType;
    public int wifiRssi;
    /**
     * signalStrength stays at its last label when RSSI is -80 or lower. gwUuid holds the uuid of
     * the last gateway activated in startTuyaWirelessPairing, and warranty pairing and the rename
     * dialog read it.
     */
    public String signalStrength="No Signals", gwUuid="";
    public String title;
    public DialogDeviceName dialogDeviceName = null;
    /**
     * Taken from the activity scope in onViewCreated, so it is shared with other fragments of the
     * same activity; it stays null when no activity is attached.
     */
    public WBT01BluetoothViewModel mViewModel;
    /**
     * Holds the header item first, then one LanDeviceTypeGroupItem for each category label that is
     * not empty, in the order 1, 3, 2.
     */
    public List group;
    public List pendingResults;
    /**
     * Set true when the Bluetooth or setup dialog opens. Button handlers clear it before
     * dismissing, so the dismiss listeners navigate to the WBT01 scan only when the dialog closes
     * some other way, such as back or a tap outside.
     */
    public boolean waitingForBluetooth=false;
    /**
     * Given to the list adapter when it is built. startTuyaWirelessPairing goes on to warranty
     * pairing only when the new gateway's uuid is in this list.
     */
    public List<String> mPairedUuids = new ArrayList<>();
    public IThingActivator activator;
    /**
     * Holds the AirKiss task returned by startPairWifiViaAirKiss, so the countdown dialog's
     * listeners can stop it.
     */
    public PKRdtConnection.PairWifiViaAirKiss pairIpcTask;
    public Comparator<st_LanSearchInfo2> uidComparator = (info1, info2) -> compare(info1, info2);

    public FragmentPkPair() {
    }

    /**
     * Decodes both UID byte arrays as UTF-8 and compares them without regard to case, so "abc1"
     * and "ABC1" count as equal. If the decode throws, it returns 0 and the two entries count as
     * equal.
     */
    private static int compare(st_LanSearchInfo2 info1, st_LanSearchInfo2 info2) {
        int rel = 0;
        try {
            String uid1 = new String(info1.UID, "UTF-8");
            String uid2 = new String(info2.UID, "UTF-8");
            rel = String.CASE_INSENSITIVE_ORDER.compare(uid1, uid2);
        } catch (UnsupportedEncodingException var) {
        }
        return rel;
    }
    /**
     * Sets only the mode. onCreateView then falls back to lanSearchType 0, which runs all three
     * searches.
     */
    public static FragmentPkPair newInstance(int mode) {
        FragmentPkPair f = new FragmentPkPair();
        Bundle args = new Bundle();
        args.putInt("View Created To", mode);
        f.setArguments(args);

        return f;
    }

    public static FragmentPkPair newInstanceWithType(int mode, int searchType) {
        FragmentPkPair f = new FragmentPkPair();
        Bundle args = new Bundle();
        args.putInt("View Created To", mode);
        args.putInt("Lan search type", searchType);
        f.setArguments(args);

        return f;
    }

    /**
     * Posts sticky title, status-bar and toolbar events first. Then, only when Wi-Fi is connected,
     * it maps RSSI to a label: -55 fails "> -50" but passes "> -60", giving "Good", and -85
     * matches no branch and keeps the old label. It ends by refreshing the SSID field. context
     * must already be set by onCreateView.
     */
    public final void updateSignalStatus(){
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(title));
        EventBus.getDefault().postSticky(new FragmentManagerDevices.EventUpdateStatusBarColor(false, R.color.TeleGrey));
        EventBus.getDefault().postSticky(new MainActivity.PtToolbarChangeEvent(1));
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int numberOfLevels = 5;
            // 取得目前連線的 access point RSSI 強度值
            wifiRssi = wifiInfo.getRssi();
            WifiManager.calculateSignalLevel(wifiRssi, numberOfLevels);
            if(wifiRssi > -50){
                signalStrength="Excellent";
            }else if(wifiRssi > -60){
                signalStrength="Good";
            }else if(wifiRssi > -70){
                signalStrength="Fair";
            }else if(wifiRssi > -80){
                signalStrength="Weak";
            }

            updateWifiSsid(context);
        }
    }

    /**
     * Swaps the result list for the setup form. It runs updateSignalStatus first, so the SSID
     * field is filled before the form shows.
     */
    public void showSetupView(){
        swipeRefreshLayout.setVisibility(View.GONE);
        updateSignalStatus();
        layoutSearching.setVisibility(View.VISIBLE);
        this.relativeLayout.setBackgroundColor(PKApplication.getColorCompat(getActivity(), R.color.Always255White));
    }

    /**
     * Shown before startAirKissPairing runs, so the pairing callbacks always have a dialog to
     * cancel. stop() is reached from both listeners, so it may run more than once for one task.
     */
    public final void showCountingDialog(){
        dialog = new DialogCountingNew(this.getActivity(), R.style.DefaultDialogStyle, R.string.S218_Setting, 31);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                if(pairIpcTask != null){
                    pairIpcTask.stop();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                if(pairIpcTask != null){
                    pairIpcTask.stop();
                }
            }
        });
        dialog.show();
    }

    /**
     * Hides the swipe spinner at once; the search's own progress layout shows its state instead.
     */
    private void onSwipeRefresh(){
        swipeRefreshLayout.setRefreshing(false);
        scheduleSearchRestart();
    }

    /**
     * Runs from refreshRunnable; scheduleSearchRestart reposts the runnable, which keeps the 30 s
     * loop going.
     */
    private void onAutoRefresh(){
        scheduleSearchRestart();
    }

    /**
     * Returns early if a rename dialog is already visible, and if gwUuid matches no known device,
     * so no navigation happens in either case. Once shown, any dismissal, whether confirmed or
     * not, switches to the device manager screen.
     */
    public final void showRenameDialog(){
        if(dialogDeviceName != null && dialogDeviceName.isVisible()){
            return;
        }
        PKDevice pkDevice = PKApplication.getDeviceByUuid(gwUuid);
        if(pkDevice  == null){
            Debug.w("TAG UUID = " + gwUuid);
            Debug.logUnexpected();
            return;
        }
        dialogDeviceName = DialogDeviceName.newInstance(this.getContext(), pkDevice.getDisplayName());
        dialogDeviceName.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
            }
        });
        dialogDeviceName.setConfirmListener((name)->{renameDevice3(pkDevice, name);});
        dialogDeviceName.showDialog(getChildFragmentManager());
        Debug.w("更改成功");
    }
    /**
     * Dismisses first, and that fires the dismiss listener that navigates away. It then renames
     * the local device and queues the backend rename with a null callback, so this code never
     * observes the result.
     */
    private void renameDevice3(PKDevice pkDevice, String name){
        dialogDeviceName.dismissAllowingStateLoss();
        pkDevice.setDeviceName(name);
        BackendRestCmdModel.enqueueCmdModifyDevName(PKApplication.getRuntimeData(), SharedPreferencesDatabase.getInstance(), gwUuid, name, null);
    }

    /**
     * Reads the SSID and password only after the checks pass. The countdown dialog must exist
     * before pairing starts, because the pairing callbacks cancel it.
     */
    private void onConnectClicked(Context context, View v){
        if (this.isReadyToConnect()) {
            String sSid = this.ssid.getText().toString();
            String password = this.et_password.getText().toString();
            showCountingDialog();
            startAirKissPairing(context, sSid, password);
        }
    }

    /**
     * Passes only when the app is online, Wi-Fi is connected and the SSID field matches the
     * system's current SSID. For example, "<unknown ssid>" against a real network name fails. A
     * failure shows a toast and presses back, leaving the screen. If location is off it opens
     * location settings and returns false without leaving.
     */
    public boolean isReadyToConnect(){
        if (PKApplication.getInstance().isOnline() && SystemServiceInfo.isWifiConnected(context)
                && ssid.getText().toString().equals(SystemServiceInfo.getSsidOrRequestPermission(this, context, 0))) {
            if (!SystemServiceInfo.isPassiveProviderEnabled(context)) {
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return false;
            }
            String sSid = ssid.getText().toString();
            et_password.getText().toString();
            if (sSid.isEmpty()) {
                Toast.makeText(context, getString(R.string.S_SsidEmpty), Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        Toast.makeText(context, getString(R.string.S_NetworkUnavailable).trim(), Toast.LENGTH_SHORT).show();
        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        } else {
            Debug.logUnexpected();
        }
        return false;
    }

    /**
     * Stores the returned task in pairIpcTask. onResponse handles result 1 by posting
     * AirKissTaskCompleteEvent, which this fragment handles by starting a search. Results -1001 to
     * -1003 get a logged failure toast, 2 and 3 open the quick-setup prompt, and any other result
     * does nothing more.
     */
    public final void startAirKissPairing(Context context, String sSid, String password){

        pairIpcTask = PKRdtConnection.startPairWifiViaAirKiss(PKApplication.getInstance(), new PKRdtConnection.AirKissEncoder(sSid, password),
                new PKRdtConnection.PairWifiViaAirKiss.ActionCallback(){
                    @Override
                    public void onFailure(IActionInfo info, Throwable error) {
                        // dialog here is the countdown field; inside cases 2 and 3 below, a local
                        // DialogMessage of the same name hides it.
                        dialog.cancel();
                        if(info.getAction() != null) {
                            if (getContext() != null) {
                                String formatText = ToastWithErrorLog.formatWithUserId(info.getAction().getActionResult());
                                ToastWithErrorLog.makeLoggedToast(getContext(), getString(R.string.S034_Failure, "Failure_" + formatText), getString(R.string.S034_Failure, "Failure_" + formatText), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onResponse(IActionInfo info, IActionResponse response, int result) {
                        Debug.logStatus("AirKiss配對結果 =  " + result);
                        dialog.cancel();
                        switch(result){
                            case 1: {
                                EventBus.getDefault().post(new AirKissTaskCompleteEvent());
                                break;
                            }
                            case -1003:
                            case -1002:
                            case -1001: {
                                String formatText = ToastWithErrorLog.formatWithUserId(result);
                                ToastWithErrorLog.makeLoggedToast(getContext(), getString(R.string.S034_Failure, formatText), getString(R.string.S034_Failure, formatText), Toast.LENGTH_LONG).show();
                                return ;
                            }
                            case 2:
                            case 3:{
                                DialogMessage dialog = DialogMessage.create();
                                dialog.setCancelable(true);
                                dialog.setTitleText(PKApplication.getInstance().getContext().getString(R.string.S148_QuickSetup));
                                dialog.setCustomerLayout(R.layout.dialog_positive_negative, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
                                    @Override
                                    public void onCustomerLayoutCreated(View customerLayout) {
                                        TextView tv_positive = (TextView)customerLayout.findViewById(R.id.TextView_Positive);
                                        Button Btn_Negative = (Button) customerLayout.findViewById(R.id.Button_Negative);
                                        tv_positive.setOnClickListener((v)-> onBluetoothConfirm(dialog, v));
                                        Btn_Negative.setOnClickListener((v)-> onAirKissCancel(dialog, v));
                                    }

                                    // startListening returns a status code. handleBluetoothError
                                    // acts on any nonzero code, and only 0 goes on to the
                                    // Bluetooth dialog, with source ChowBT.
                                    private void onBluetoothConfirm(DialogMessage dialog, View v){
                                        dialog.dismissAllowingStateLoss();
                                        int resultSource=mViewModel.startListening(getActivity());
                                        handleBluetoothError("Init Bluetooth", resultSource, null);
                                        if(resultSource==0){
                                            showBluetoothDialog(FragmentAddNewDeviceHome.DialogSource.ChowBT);
                                        }
                                    }

                                    // Posts AirKissTaskCancelEvent for subscribers outside this
                                    // fragment; this class has no handler for it.
                                    private void onAirKissCancel(DialogMessage dialog, View v){
                                        dialog.dismissAllowingStateLoss();
                                        EventBus.getDefault().post(new AirKissTaskCancelEvent());
                                    }
                                }).showDialog(getChildFragmentManager());
                                dialog.setDismissListener((dialogInterface)->{onPromptDialogDismiss(dialogInterface);});
                                return ;
                            }
                            default: {
                                return ;
                            }
                        }

                    }

                    @Override
                    public void onStateChange(IActionInfo info, IActionState state) {
                        super.onStateChange(info, state);
                        // Unwraps the nested state twice to log the current pairing step; the bare
                        // call on the next line has no effect.
                        Debug.logStatus("目前配對狀態 = " + ((PKRdtConnection.PairWifiViaAirKiss.ActionState) state.getState()).getState());
                        ((PKRdtConnection.PairWifiViaAirKiss.ActionState) state.getState()).getState();
                    }
                });
    }

    /**
     * Flips the flag first, then sets the field's visibility and the icon from the new value, so
     * the two stay in step.
     */
    private void onPasswordToggleClicked(View v){
        this.passwordVisible = !this.passwordVisible;
        SystemServiceInfo.setPasswordVisible(this.et_password, this.passwordVisible);
        this.iv_passwordVisible.setImageResource(this.passwordVisible ? R.drawable.ic_pass1_visible : R.drawable.ic_pass1_invisible);
    }

    /**
     * Requires a non-empty gwUuid and a valid stored warranty code, and the uuid must resolve to a
     * TuyaConnection. Failures after the gwUuid check clear the Tuya group's selection. The
     * product type sets the model: "186", "187" and "244" give TuyaBell, "245" gives DOME2, and an
     * unlisted code gives an empty model. It then asks the backend for device info before adding
     * anything.
     */
    public final void startTuyaWarrantyPairing(){
        Debug.w("開始_有線_新增塗鴉設備至Brightwell後台");
        if(this.gwUuid == null || this.gwUuid.isEmpty()){
            Debug.logUnexpected();
            return;
        }
        PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(gwUuid);
        if(!tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(warrantyCode)){
            cancelPendingItem();
            Debug.logProblem(this.gwUuid + " is not support warrantyCode, warrantyCode = " + warrantyCode.getProductType());
            return;
        }
        String deviceModel;
        switch (warrantyCode.getProductType()){
            case "186":
            case "187":
            case "244":
                deviceModel="TuyaBell";
                break;
            case "188":
            case "245":
                deviceModel="DOME2";
                break;
            case "189":
            case "246":
                deviceModel="DOME1";
                break;
            case "190":
            case "247":
                deviceModel="BULLET1";
                break;
            default:
                deviceModel="";
                break;
        }
        // deviceModel is assigned in several switch branches, so it is not effectively final; this
        // copy lets the anonymous callback below capture it.
        final String productModel = deviceModel;

        IConnection  tuyaConnection = LanSearchModel.resolveConnection(gwUuid, deviceModel);
        if(!(tuyaConnection instanceof TuyaConnection)){
            cancelPendingItem();
            Debug.logUnexpected();
            return;
        }
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(gwUuid, new BackendRestCmdModel.IDeviceInfoCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.DeviceInfoCallbackEvent response) {
                Response<ResponseDeviceInfo> responseInstance = response.getResponse();
                if (!HttpURLConnectionModel.checkResponse(response, null)) {
                    return;
                }
                if (responseInstance == null) {
                    return;
                }
                if (!(responseInstance.body() instanceof ResponseDeviceInfo)) {
                    return;
                }
                if (response.getResponse() == null) {
                    return;
                }
                if (response.getResponse().body() == null) {
                    return;
                }
                ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) response.getResponse().body();
                PKUser pkUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();

                // Adds the device only when the backend reports no admin user, or the current
                // account as admin. Any other admin clears the selection and shows the warning
                // dialog.
                if (responseDeviceInfo.getAdminUser() == null || responseDeviceInfo.getAdminUser().equals(pkUser.getAccount())) {
                    // Sets the library's default pin on the connection as bytes in the platform's
                    // default charset, and logs the same code on the device after adding it.
                    String pinCode=TuyaLib.defaultCode;
                    tuyaConnection.setPinCode(pinCode.getBytes());
                    PKDevice pkDevice = DeviceManagerModel.addOrUpdateDevice(context, tuyaConnection, productModel, null);
                    if (pkDevice == null) {
                        cancelPendingItem();
                        Debug.logUnexpected();
                        return;
                    }
                    Debug.w("U4新增塗鴉_pkDevice = " + new Gson().toJson(pkDevice));
                    pkDevice.setPinCodeLogged(TuyaLib.defaultCode);
                    PKApplication.addDevice(pkDevice, new BackendRestCmdModel.IDeviceAddCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(BackendRestCmdModel.DeviceAddCallbackEvent event) {
                            Debug.w("新增塗鴉設備至brightwell後台成功 = " + event.getUid());
                            // The custom handler returns true for error -1136, and for -1102 after
                            // a toast. For any other code it returns false. When the overall check
                            // fails, this callback stops before home reload and rename.
                            if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
                                @Override
                                public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent BaseCallbackEvent, Response response, String msgHead, int firebaseEventID) {
                                    if(BaseCallbackEvent.getErrorResponseBody() == null){
                                        return false;
                                    }
                                    switch(BaseCallbackEvent.getErrorResponseBody().getErrorCode()){
                                        case -1136: {
                                            return true;
                                        }
                                        case -1102:{
                                            Toast.makeText(context, getString(R.string.U_CODE_1102), Toast.LENGTH_SHORT).show();

                                            return true;
                                        }
                                        // For any other error code, the selection in list group 2
                                        // is cleared and false is returned.
                                        default:{
                                            LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem groupItem=(LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem)mLanSearchListViewAdapter.getItem(2);
                                            groupItem.getAdapter().clearSelection();

                                        }
                                    }
                                    return false;
                                }
                            }))return;
                            if (event.getResponse() == null) {
                                return;
                            }
                            if(event.getResponse().body() == null){
                                return;
                            }

                            // A 404 also stops the flow here, even with a non-null body.
                            if (event.getResponse().code() == 404) {
                                return;
                            }
                            Debug.w("新增塗鴉設備至brightwell後台成功 = " + event.getUid());

                            // Refreshes home detail before the rename dialog, whose dismissal
                            // leads to the device manager screen.
                            TuyaLib.initHomeDetail(PKApplication.getInstance());
                            showRenameDialog();

                        }
                    });
                } else if (responseDeviceInfo.getAdminUser() != null) {
                    cancelPendingItem();
                    showWarningDialog();
                } else {
                    cancelPendingItem();
                }
            }
        });
    }

    /**
     * Code 0 does nothing. 4097 opens the system Bluetooth enable request with request code 1, and
     * onActivityResult handles a refusal. 8193 asks for location permissions with request code 2.
     * 8194 shows "Not Support". Other codes show "Start action fail" when devices is null or in
     * connection state 2, and otherwise an interrupt alert plus back navigation.
     */
    public void handleBluetoothError(String action, int kcode, WBT01 devices) {
        // 0: listening started without error
        if (kcode == 0) {
            return;
        }
        if (kcode == 4097) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);

            return;
        } else if (kcode == 8193) {
            // Uses request code 2, but onRequestPermissionsResult acts only on code 1, so granting
            // here triggers no follow-up in this class.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 2);

            return;
        } else if (kcode == 8194) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Not Support");
            alertDialog.setMessage("The device does not support the necessary Bluetooth services");
            alertDialog.show();

            return;
        }
        if (devices == null || devices.getConnectionState() == 2) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Start action fail");
            alertDialog.setMessage("action = " + action);
            alertDialog.show();

        } else {
            if(getContext() != null){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Connection Interrupt");
                alertDialog.setMessage("fail action = " + action);
                alertDialog.show();
            }
            if(getActivity() != null){
                getActivity().onBackPressed();
            }

        }
    }

    /**
     * Navigates to the WBT01 scan (argument 10) only if the flag is still set and the source is
     * ChowBT. It clears the flag either way.
     */
    private void onSetupDialogDismissed(FragmentAddNewDeviceHome.DialogSource source, DialogInterface dialog){
        if(this.waitingForBluetooth && source == FragmentAddNewDeviceHome.DialogSource.ChowBT){
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBT01SetupScan.newInstance(10)));
        }
        this.waitingForBluetooth=false;
    }

    /**
     * Same outcome as onSetupDialogDismissed, except that the flag is cleared only when it was
     * set.
     */
    private void onBluetoothDialogDismissed(FragmentAddNewDeviceHome.DialogSource source, DialogInterface dialog){
        if(this.waitingForBluetooth){
            this.waitingForBluetooth = false;
            if (source == FragmentAddNewDeviceHome.DialogSource.ChowBT){
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentBluetoothWBT01SetupScan.newInstance(10)));
            }
        }

    }

    private void onPromptDialogDismiss(DialogInterface dialog) {
    }

    /**
     * Reopens the Bluetooth dialog, so the chain Bluetooth, setup, retry loops back to its start.
     */
    private void onRetryClicked(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
        dialog.dismissAllowingStateLoss();
        showBluetoothDialog(source);
    }

    private void onDeviceListDismissed(DialogInterface dialog){

        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));

    }

    /**
     * Dismisses only when the dialog is still visible, which avoids dismissing a dialog that has
     * already closed.
     */
    private void onMessageDialogClicked(DialogMessage dialog, View view) {
        if (dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Shown when the backend reports another account as admin. Its button dismisses it, and the
     * dismiss listener returns to the device manager screen.
     */
    public void showWarningDialog(){

        DialogMessage dialog = DialogMessage.create();
        dialog.setDismissListener((dialogInterface)->{onDeviceListDismissed(dialogInterface);});
        dialog.setMessage(getString(R.string.S567_WBT1Setup))
                .setPositiveButton(getString(R.string.S319_Cancel), (v -> onMessageDialogClicked(dialog, v)))
                .showDialog(getChildFragmentManager());
    }

    /**
     * Sets waitingForBluetooth before showing. Both buttons clear it before dismissing, so only a
     * back or outside dismissal, allowed because the dialog is cancelable, leads to the WBT01 scan
     * for ChowBT. The dismiss listener is attached after showDialog.
     */
    public final void showBluetoothDialog(FragmentAddNewDeviceHome.DialogSource source){
        waitingForBluetooth = true;

        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(true);
        dialog.setTitleText(getString(R.string.S312_BluetoothSetup));
        dialog.setCustomerLayout(R.layout.dialog_bluetooth, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
            @Override
            public void onCustomerLayoutCreated(View customerLayout) {
                Button Btn_qrcode = (Button) customerLayout.findViewById(R.id.Button_Negative);
                TextView tv_bluetooth = (TextView)customerLayout.findViewById(R.id.TextView_Positive);
                Btn_qrcode.setOnClickListener((v)-> openQrCodePage(dialog, source, v));
                tv_bluetooth.setOnClickListener((v)-> startSetupDialog(dialog, source, v));
            }

            private void startSetupDialog(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
                waitingForBluetooth = false;
                dialog.dismissAllowingStateLoss();
                showSetupDialog(source);
            }

            private void openQrCodePage(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
                waitingForBluetooth = false;
                dialog.dismissAllowingStateLoss();
                EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(source)));
            }
        }).showDialog(getChildFragmentManager());
        dialog.setDismissListener((dialogInterface)->{onBluetoothDialogDismissed(source, dialogInterface);});
    }

    /**
     * Offers QR code, retry and cancel. Retry and cancel both clear the flag and open the retry
     * dialog; the QR option opens the QR-code page. An outside dismissal navigates through
     * onSetupDialogDismissed.
     */
    public final void showSetupDialog(FragmentAddNewDeviceHome.DialogSource source){
        waitingForBluetooth = true;

        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(true);
        dialog.setTitleText(getString(R.string.S148_QuickSetup)).setMessage(getString(R.string.S255_Confirm))
                .setCustomerLayout(R.layout.dialog_message_setup, new DialogMessageTemplate.IOnCustomerLayoutCreatedListener() {
                    @Override
                    public void onCustomerLayoutCreated(View customerLayout) {
                        ConstraintLayout  layoutQrCode = (ConstraintLayout) customerLayout.findViewById(R.id.customerQRcode);
                        ConstraintLayout  layoutRetry = (ConstraintLayout) customerLayout.findViewById(R.id.customerRetry);
                        ConstraintLayout  layoutCancel = (ConstraintLayout) customerLayout.findViewById(R.id.customerCancel);
                        layoutQrCode.setOnClickListener((v)->{openQrCodePage(dialog, source, v);});
                        layoutRetry.setOnClickListener((v)->{retryPairing(dialog, source, v);});
                        layoutCancel.setOnClickListener((v)->{retryPairingAgain(dialog, source, v);});
                    }

                    private void retryPairing(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
                        waitingForBluetooth = false;
                        dialog.dismissAllowingStateLoss();
                        showRetryDialog(source);
                    }

                    private void retryPairingAgain(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
                        waitingForBluetooth = false;
                        dialog.dismissAllowingStateLoss();
                        showRetryDialog(source);
                    }

                    private void openQrCodePage(DialogMessage dialog, FragmentAddNewDeviceHome.DialogSource source, View v){
                        waitingForBluetooth = false;
                        dialog.dismissAllowingStateLoss();
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddWBTDeviceQRcodePage.newInstance(source)));
                    }
                }).showDialog(getChildFragmentManager());
        dialog.setDismissListener((dialogInterface)->{onSetupDialogDismissed(source, dialogInterface);});
    }

    /**
     * Not cancelable, so its single button, which reopens the Bluetooth dialog, is the only way
     * out.
     */
    public final void showRetryDialog(FragmentAddNewDeviceHome.DialogSource source){
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.S256_DeviceResetHint))
                .setPositiveButton(getString(R.string.S319_Cancel), (v -> onRetryClicked(dialog, source, v)))
                .showDialog(getChildFragmentManager());
    }

    // ------------------------------------------------------------------------------------------------------------------------
    public void showSearchingView() {
        // The reverse of showSetupView: hides the setup form, shows the list and keeps the white
        // background.
        this.layoutSearching.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        this.relativeLayout.setBackgroundColor(PKApplication.getColorCompat(getActivity(), R.color.Always255White));
    }

    /**
     * Request code 1 matches the Bluetooth enable request from handleBluetoothError. Any result
     * other than RESULT_OK shows an image dialog, shown through getFragmentManager() and not the
     * child manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth enable request was declined
        if (requestCode == 1 && resultCode != Activity.RESULT_OK) {
            DialogMessageWithImage imageDialog = DialogMessageWithImage.newWithImage(R.drawable.ic_bluetooth_disabled);
            imageDialog.setMessage(getString(R.string.S_BluetoothDisabledMessage))
                    .setTitleText(getString(R.string.S_BluetoothDisabledTitle))
                    .setPositiveButton(getString(R.string.S319_Cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageDialog.dismissAllowingStateLoss();
                        }
                    });
            imageDialog.showDialog(getFragmentManager());
        }
    }

    /**
     * Binds the views, reads the arguments (defaults: mode 1, type 0) and builds the groups. When
     * all three labels are non-empty, the indices are 0 header, 1 GWell (id 1), 2 Tuya (id 3) and
     * 3 PK (id 2). If the GWell label is empty, index 2 holds the PK group. The mode then picks
     * the first screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootContainer, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_pk_pair, rootContainer, false);

        Context fragmentContext = getContext();
        // The Connect listener captures fragmentContext from getContext(); every other call uses
        // this inflater context.
        this.context = inflater.getContext();
        title = getString(R.string.S164_AddDeviceAddIoTDevice, getString(R.string.S085_IoTSwitch));
        // 取得重要Object
        relativeLayout = (RelativeLayout)view.findViewById(R.id.layout_lan_search_list_view);
        layoutSearching = (ConstraintLayout)view.findViewById(R.id.Constraint_Setup);
        // 設置SwipeRefresh Listener
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_Refresh);
        swipeRefreshLayout.setOnRefreshListener(()->{onSwipeRefresh();});
        mLanSearchListView = (ListView)view.findViewById(R.id.list_lan_search_list_view);
        layoutProgress = (LinearLayout) view.findViewById(R.id.Linear_progress);
        Btn_Connect = view.findViewById(R.id.Button_Connect);
        Btn_Connect.setOnClickListener((v)->{onConnectClicked(fragmentContext,v );});
        this.ssid = (EditText) view.findViewById(R.id.EditText_Ssid);
        this.et_password = (EditText) view.findViewById(R.id.EditText_Password);
        this.iv_passwordVisible = (ImageView) view.findViewById(R.id.ImageView_PasswordVisible);
        this.passwordVisible = false;
        iv_passwordVisible.setOnClickListener((v)->{onPasswordToggleClicked(v);});
        this.ssidDetail = (TextView)view.findViewById(R.id.TextView_SsidDetail);
        if(this.getArguments() != null) {
            this.viewCreatedTo = this.getArguments().getInt("View Created To", 1);
            this.lanSearchType=this.getArguments().getInt("Lan search type", 0);
        } else {
            this.viewCreatedTo = 1;
            this.lanSearchType=0;
        }

        this.group = new ArrayList();
        this.group.add(new LanDeviceTypeGroupAdapter.GroupItem(getString(R.string.S326_AddIndependentDevices2)));
        String gwellString=getString(R.string.S095_AddNormal);
        String tuyaString=getString(R.string.T00_Wires);
        String pkString=getString(R.string.S096_AddAI);
        if(!gwellString.isEmpty()) {
            group.add(new LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem(this.context, gwellString, 1));
        }
        if(!tuyaString.isEmpty()) {
            group.add(new LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem(this.context, tuyaString, 3));
        }
        if(!pkString.isEmpty()) {
            group.add(new LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem(this.context, pkString, 2));
        }

        // Starts with an empty array, so the adapter never gets a null result set.
        lanSearchResults   = new st_LanSearchInfo2[0];
        pendingResults = new ArrayList<>();
        mLanSearchListViewAdapter = new LanDeviceTypeGroupAdapter(this.context, group, lanSearchResults, mPairedUuids);
        mLanSearchListView.setAdapter(mLanSearchListViewAdapter);

        switch(this.viewCreatedTo) {
            case 1:
                // 直接開始搜尋
                startSearch();

                break;
            case 2:
                // 若無搜尋中,則顯示Setup View
                showSetupViewIfIdle();

                break;
            default:
                Debug.logUnexpected();
                startSearch();
        }
        this.textViewCreatedTo = (TextView)view.findViewById(R.id.textViewCreatedTo);

        return view;

    }

    public final void showSetupViewIfIdle() {
        if (!this.isSearching) {
            showSetupView();
        }
    }

    /**
     * Removes any pending refresh first, so only one 30 s timer is ever queued. If a search is
     * already running, beginLanSearch returns at once, but the timer is still reposted.
     */
    public final void startSearch() {
        refreshHandler.removeCallbacks(refreshRunnable);
        layoutSearching.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        beginLanSearch();
        refreshHandler.postDelayed(refreshRunnable, 30_000L);
    }

    /**
     * Type 1 marks the GWell flag finished because no GWell scanner starts, so the TUTK finish
     * alone can hide progress. Type 2 relies on the lanSearchType check in setProgressVisible.
     * Type 0 starts the thread search, the GWell scanner and the Tuya search.
     */
    public void beginLanSearch() {
        // 若搜尋已在進行中,不再重複觸發
        if (isSearching){
            return;
        }

        // 重置搜尋狀態旗標
        isSearching = Boolean.TRUE;
        tutkSearchFinished = Boolean.FALSE;
        gwellSearchFinished = Boolean.FALSE;

        // Also marks GWell finished on devices without GWell ABI support, so those devices wait
        // only for TUTK.
        setProgressVisible(true);

        layoutSearching.setVisibility(View.GONE);
        mLanSearchListView.setVisibility(View.GONE);
        layoutProgress.setVisibility(View.VISIBLE);

        lanSearchResults = new st_LanSearchInfo2[0];

        switch(lanSearchType){
            case 1:
                gwellSearchFinished=Boolean.TRUE;
                searchThread = LanSearchModel.startLanSearchThread();

                break;
            case 2:
                LanSearchModel.resetTuyaSearchCount();
                LanSearchModel.startTuyaSearch(context);

                break;
            case 0:
                searchThread = LanSearchModel.startLanSearchThread();
                udpScanner = LanSearchModel.searchGWellLanDevices();

                // 重置Tuya搜尋狀態
                LanSearchModel.resetTuyaSearchCount();
                LanSearchModel.startTuyaSearch(context);
                break;
            default:
                Debug.logUnexpected();

        }
    }

    /**
     * Skips the search while hasActiveDevice reports true, but still reposts the timer, so the
     * check repeats every 30 s.
     */
    public final void scheduleSearchRestart() {
        // 先取消既有計時器，防止重複排程
        refreshHandler.removeCallbacks(refreshRunnable);
        if (mLanSearchListViewAdapter != null && !mLanSearchListViewAdapter.hasActiveDevice()) {
            beginLanSearch();
        }
        // 排程下一次自動刷新
        refreshHandler.postDelayed(refreshRunnable, 30000L);
    }

    /**
     * Acts only while isSearching is true and clears it, so only the first batch of a run is
     * shown; later batches wait for the next beginLanSearch. The adapter stops listening while its
     * results are swapped and resumes afterwards. TutkLanSearchFinishedEvent is passed here too,
     * so it must be a subtype of the found event.
     */
    public final void handleLanSearchResult(LanSearchModel.TutkLanSearchFoundNewDeviceEvent event) {
        if(event == null) {
            Debug.logUnexpected();
            return;
        }

        ArrayList<st_LanSearchInfo2> resultList = event.getInfos();

        // 若搜尋結束則不更新結果
        if (this.isSearching && getActivity() != null) {
            // 設置搜尋種狀態為 false
            this.isSearching = Boolean.FALSE;

            // 對搜尋結果排序
            if (resultList != null) {
                Collections.sort(resultList, uidComparator);
            }

            // 停止ListView更新
            if (mLanSearchListViewAdapter != null) {
                mLanSearchListViewAdapter.stopListening();
            }

            mLanSearchListView.setVisibility(View.VISIBLE);

            // 將搜尋結果顯示在畫面上
            if (resultList == null) {
                this.lanSearchResults = new st_LanSearchInfo2[0];
            } else {
                // Copies the sorted list into a correctly sized array, which becomes the adapter's
                // new result set.
                this.lanSearchResults = (st_LanSearchInfo2[]) resultList.toArray(new st_LanSearchInfo2[resultList.size()]);
            }
            if (mLanSearchListViewAdapter != null) {
                mLanSearchListViewAdapter.startListening();
                mLanSearchListViewAdapter.setSearchInfos(this.lanSearchResults);
            }

            showSearchingView();
        }
    }

    /**
     * Asks the backend about the gateway's gwId. With a body, the product type picks the model and
     * icon: "245" gives DOME2 with humidifierSelector, and an unlisted code gives IPCam with the
     * type-10 icon. With no response or body, it adds "TUYA" with the type-10 icon. Then it shows
     * the list and hides progress.
     */
    public void handleTuyaDeviceFound(LanSearchModel.TuyaWirelessDeviceFoundEvent event) {
        if(event == null){
            Debug.logUnexpected();
            return;
        }
        Debug.w("Tuya有線新增__設備內容 = " + new Gson().toJson(event.getBean()));
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(event.getBean().getGwId(), new BackendRestCmdModel.IDeviceInfoCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.DeviceInfoCallbackEvent response) {
                if (response.getResponse() != null && response.getResponse().body() != null) {
                    ResponseDeviceInfo responseDeviceInfo = (ResponseDeviceInfo) response.getResponse().body();
                    String product = "TuyaBell";
                    BaseDisplayDeviceItem.SelectorResId type;
                    switch (responseDeviceInfo.getProductType()) {
                        case "186":
                        case "244": {
                            type = BaseDisplayDeviceItem.lockSelector;
                            break;
                        }
                        case "187": {
                            type = BaseDisplayDeviceItem.chimeSelector;
                            break;
                        }
                        case "188":
                        case "245": {
                            product = "DOME2";
                            type = BaseDisplayDeviceItem.humidifierSelector;
                            break;
                        }
                        case "189":
                        case "246": {
                            product = "DOME1";
                            type = BaseDisplayDeviceItem.purifierSelector;
                            break;
                        }
                        case "190":
                        case "247": {
                            product = "BULLET1";
                            type = BaseDisplayDeviceItem.dimmerSelector;
                            break;
                        }
                        default: {
                            product = "IPCam";
                            type = LanSearchInfo.resIdForType(10);
                            break;
                        }
                    }
                    TuyaLanSearchInfo d2 = new TuyaLanSearchInfo(event.getBean().getGwId(), product, type, event.getBean());
                    mLanSearchListViewAdapter.addTuyaSearchInfo(d2);
                } else {
                    TuyaLanSearchInfo d = new TuyaLanSearchInfo(event.getBean().getGwId(), "TUYA", LanSearchInfo.resIdForType(10), event.getBean());
                    mLanSearchListViewAdapter.addTuyaSearchInfo(d);
                }

                // 將資料更新至顯示畫面上
                mLanSearchListViewAdapter.notifyDataSetChanged();

                mLanSearchListView.setVisibility(View.VISIBLE);
                layoutProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the flag so a recreated view can start a new search; the thread and scanner are
        // stopped below.
        isSearching = Boolean.FALSE;

        // Kill the LanSearch thread if it is still alive
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }

        if (udpScanner != null) {
            udpScanner.releaseResource();
        }

    }

    /**
     * true always shows progress. false hides it only when both finish flags are set, or whenever
     * lanSearchType is 2. For example, with type 0, a TUTK finish alone leaves progress showing,
     * and the later GWell finish hides it. The Tuya event handlers call this too and follow the
     * same rule.
     */
    public void setProgressVisible(boolean visible) {
        int visibility = (visible ? View.VISIBLE : View.GONE);
        if(!FeatureAccessPriority.isGWellAbiSupported()){
            gwellSearchFinished = true;
        }

        if (visible) {
            layoutProgress.setVisibility(View.VISIBLE);
            isSearching = visible;

        } else {
            if( (gwellSearchFinished && tutkSearchFinished)) {
                layoutProgress.setVisibility(visibility);
                isSearching = visible;

            }
            if(lanSearchType == 2){

                layoutProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
                isSearching = visible;

            }
        }

    }

    /**
     * Registers for events and resumes the adapter. It refreshes the SSID only when the setup form
     * is visible and location is on, because updateWifiSsid would otherwise open location settings
     * every time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (mLanSearchListViewAdapter != null) {
            mLanSearchListViewAdapter.startListening();
        }

        if(layoutSearching.getVisibility() == View.VISIBLE &&
            SystemServiceInfo.isPassiveProviderEnabled(context)){
            updateWifiSsid(context);
        }
    }

    /**
     * Unregisters, stops the adapter and cancels the refresh timer. onStart does not restart the
     * timer; the next startSearch or scheduleSearchRestart does.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLanSearchListViewAdapter != null) {
            mLanSearchListViewAdapter.stopListening();
        }
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mViewModel = ViewModelProviders.of(activity).get(WBT01BluetoothViewModel.class);
        }else{
            Debug.logUnexpected();
        }
    }

    /**
     * Acts only on request code 1, which is the code updateWifiSsid passes, and only when the
     * first permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(requestCode == 1){
                updateWifiSsid(this.context);
            }
        }
    }

    /**
     * When location is off, it opens location settings and shows "<unknown ssid>" with password
     * entry disabled. Connect stays enabled in both branches, but isReadyToConnect later fails
     * unless the system SSID matches. The SSID field is always read-only and holds only what this
     * method sets.
     */
    public final void updateWifiSsid(Context context){
        String ssidString = null;
        if(!SystemServiceInfo.isPassiveProviderEnabled(context)){
            context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }else{
            ssidString=SystemServiceInfo.getSsidOrRequestPermission(this, context, 1);
        }
        if(ssidString == null){
            this.Btn_Connect.setEnabled(true);
            this.et_password.setEnabled(false);
            ssidString="<unknown ssid>";
        }else{
            this.Btn_Connect.setEnabled(true);
            this.et_password.setEnabled(true);
        }
        this.ssid.setText(ssidString);
        this.ssid.setEnabled(false);
        this.ssidDetail.setText(formatSsidHint(ssidString));
    }

    /**
     * Fills the hint string with the Wi-Fi network label and the SSID shown in the field.
     */
    public final String formatSsidHint(String ssidString){
        return this.getString(R.string.S342_SetPassword_2s, this.getString(R.string.S_WifiNetwork), ssidString);
    }

    /**
     * Each found-batch event goes through handleLanSearchResult, which ignores it once the current
     * run has shown its first batch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.TutkLanSearchFoundNewDeviceEvent event) {
        handleLanSearchResult(event);
    }

    /**
     * Applies any results before setting the TUTK flag, then tries to hide progress, which also
     * needs the GWell flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.TutkLanSearchFinishedEvent event) {
        handleLanSearchResult(event);
        tutkSearchFinished = Boolean.TRUE;
        setProgressVisible(false);
    }

    /**
     * GWell results are merged into the adapter one by one, and isSearching is not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.GWellLanSearchFoundNewDeviceEvent event) {
        if (mLanSearchListViewAdapter != null) {
            mLanSearchListViewAdapter.handleGWellSearchInfo(event.getInfo());
            mLanSearchListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the GWell side done; progress hides only if TUTK has finished too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.GWellLanSearchFinishedEvent event) {
        // 取得 GWell 任務結束通知
        gwellSearchFinished = Boolean.TRUE;
        setProgressVisible(false);
    }

    /**
     * Resets the Tuya search count and tries to hide progress before the backend lookup for the
     * found gateway.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.TuyaWirelessDeviceFoundEvent event) {
        Debug.w("Tuya有線搜尋__收到TuyaWirelessDeviceFoundEvent事件");
        LanSearchModel.resetTuyaSearchCount();
        setProgressVisible(false);
        handleTuyaDeviceFound(event);
    }

    /**
     * Starts gateway activation for the HgwBean carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanDeviceAdapter.OnStartAddTuyaWirelessDeviceEvent event) {
        Debug.w("Tuya有線搜尋__收到OnStartAddTuyaWirelessDeviceEvent事件");
        setProgressVisible(false);
        startTuyaWirelessPairing(event.getHgwBean());
    }

    /**
     * Shared failure path: every error in the Tuya pairing chain posts this event. It resets the
     * search count, clears the Tuya group's selection and shows the status text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanSearchModel.TuyaWirelessOtherStatusEvent event) {
        Debug.w("Tuya有線新增__收到例外Event事件 = " + event.getDeviceId() + "__msg = " + event.getStatusText());
        LanSearchModel.resetTuyaSearchCount();
        cancelPendingItem();
        setProgressVisible(false);
        Toast.makeText(context, event.getStatusText(), Toast.LENGTH_LONG).show();
    }

    /**
     * Casts item 2 to a LanDeviceTypeGroupItem. As the onCreateView example shows, that is the
     * Tuya group only when the GWell label is non-empty.
     */
    public final void cancelPendingItem(){
        LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem adapterGroup = (LanDeviceTypeGroupAdapter.LanDeviceTypeGroupItem) mLanSearchListViewAdapter.getItem(2);
        adapterGroup.getAdapter().clearSelection();
    }

    /**
     * Gets an activator token, then builds a gateway activator with 180L and the given bean, and
     * starts it. On success it stores the uuid and reloads the current home. It runs warranty
     * pairing only if the uuid is in mPairedUuids; otherwise it only requests device info with a
     * null callback. All failures post TuyaWirelessOtherStatusEvent.
     */
    public void startTuyaWirelessPairing(HgwBean hgwBean){
        TuyaLib.fetchActivatorToken(PKApplication.getInstance(), new IThingActivatorGetToken() {
            @Override
            public void onSuccess(String token) {
                activator = TuyaLib.createGwActivator(token, 180L, context, hgwBean, new IThingSmartActivatorListener() {
                    @Override
                    public void onStep(String step, Object data) {
                        Debug.w("Tuya有線新增__設備配網Step = " + step);
                        Debug.w("Tuya有線新增__設備配網Step = " + new Gson().toJson(data));

                    }

                    @Override
                    public void onActiveSuccess(DeviceBean devResp) {
                        Debug.w("Tuya有線新增__設備至Tuya後台成功__uuid = " + devResp.getUuid());
                        Debug.w("Tuya有線新增__設備至Tuya後台成功__deviceId = " + devResp.getDevId());
                        Debug.w("Tuya有線新增__設備至Tuya後台成功__productId = " + devResp.getProductId());
                        gwUuid = devResp.getUuid();

                        TuyaLib.loadHomeDetail(FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHomeId(), new IThingHomeResultCallback() {
                            @Override
                            public void onSuccess(HomeBean bean) {
                                Debug.w("Tuya有線新增 塗鴉設備後台成功_初始化Homedetail完成 = " + new Gson().toJson(bean));
                                FamilyManager.getInstance(PKApplication.getInstance()).setCurrentHome(bean);
                                if(mPairedUuids.contains(gwUuid)){
                                    startTuyaWarrantyPairing();
                                } else {
                                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceInfo(gwUuid, null);
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMsg) {
                                EventBus.getDefault().post(new LanSearchModel.TuyaWirelessOtherStatusEvent(errorCode, errorMsg));
                            }
                        });
                    }

                    @Override
                    public void onActivatorStatePauseCallback(PauseStateData data) {
                        // Forwards pause-state data, together with this listener, to the shared
                        // dispatcher.
                        ActivatorPauseStateDispatcher.dispatchPauseState(this, data);
                    }

                    @Override
                    public void onError(String code, String msg) {
                        Debug.w("Tuya有線新增__設備配網失敗_GwId = " + hgwBean.getGwId());
                        EventBus.getDefault().post(new LanSearchModel.TuyaWirelessOtherStatusEvent(code, msg));
                        // After a failed activation, removes any device in the current home whose
                        // uuid matches this gateway's gwId.
                        refreshGatewayDevices(hgwBean);
                    }
                });
                activator.start();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                EventBus.getDefault().post(new LanSearchModel.TuyaWirelessOtherStatusEvent(errorCode, errorMsg));
            }
        });

    }

    /**
     * Compares each device's uuid in the current home with the gateway's gwId and removes every
     * match. After each successful removal it reloads the home and stores it as current; removal
     * errors have no follow-up.
     */
    public void refreshGatewayDevices(HgwBean hgwBean){

        List<DeviceBean> deviceBeanList = FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHome().getDeviceList();
        if(deviceBeanList.size()!=0){
            for(DeviceBean mList : deviceBeanList){
                if(mList.getUuid().equals(hgwBean.getGwId())){
                    TuyaLib.removeDevice2(mList, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {

                        }

                        @Override
                        public void onSuccess() {
                            TuyaLib.loadHomeDetail(FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHomeId(), new IThingHomeResultCallback() {
                                @Override
                                public void onSuccess(HomeBean bean) {
                                    FamilyManager.getInstance(PKApplication.getInstance()).setCurrentHome(bean);
                                }

                                @Override
                                public void onError(String errorCode, String errorMsg) {
                                    EventBus.getDefault().post(new LanSearchModel.TuyaWirelessOtherStatusEvent(errorCode, errorMsg));
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * A unit that joined over AirKiss is now on this network: the device list searches for it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AirKissTaskCompleteEvent event) {
        startSearch();
    }

    /**
     * Same steps as a swipe: hides the spinner, then restarts the search if allowed and resets the
     * 30 s timer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshLanDeviceAndResetAutoRefreshEvent event) {
        swipeRefreshLayout.setRefreshing(false);
        scheduleSearchRestart();
    }

    /**
     * Empty event type. It carries no data, and this fragment handles it in the subscriber above.
     */
    public static class RefreshLanDeviceAndResetAutoRefreshEvent{
        public RefreshLanDeviceAndResetAutoRefreshEvent(){

        }
    }
}
