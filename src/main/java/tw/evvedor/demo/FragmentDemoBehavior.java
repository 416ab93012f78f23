/*
 * Builds a debug screen: a RecyclerView of titled rows, each bound to a handler that opens a
 * dialog or runs a test. The tests cover remote config, WBT01 Bluetooth setup, the AWS IoT
 * endpoint and backend, device connections, a file download and TuyaLib device removal. Bluetooth
 * setup is driven by events: startSetupWbt01 begins a scan, results arrive as EventBus events, and
 * each finished Bluetooth action picks the next step. Fields such as deviceAddress, deviceId,
 * certificateCreateResponse, policyAttachResponse and pendingActionEvent carry state between those
 * steps. Tuya removals that cannot run yet wait in PENDING_DELETE_IDS until the next successful
 * login.
 */
package tw.evvedor.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.thingclips.smart.android.user.api.ILoginCallback;
import com.thingclips.smart.android.user.bean.User;
import com.thingclips.smart.home.sdk.bean.HomeBean;
import com.thingclips.smart.home.sdk.bean.SharedUserInfoBean;
import com.thingclips.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.thingclips.smart.home.sdk.callback.IThingHomeResultCallback;
import com.thingclips.smart.home.sdk.callback.IThingResultCallback;
import com.thingclips.smart.sdk.api.IResultCallback;
import com.thingclips.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.mibezo.AWSIotEndpoint;
import tw.selvitro.model.AwsUserCertificateInfo;
import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.backend.RequestAwsNotify;
import tw.selvitro.model.backend.RequestAwsPolicy;
import tw.selvitro.model.backend.ResponseAwsDeviceCertificateCreate;
import tw.selvitro.model.backend.ResponseAwsPolicyAttach;
import tw.selvitro.model.bluetooth.BluetoothClientManager;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ChangeOperationModeAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.CheckServiceAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ConnectWifiAPAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.OpenNotificationAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.ReadWifiListAction;
import tw.selvitro.model.bluetooth.device.pkBluetoothDevice.action.WritePinAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDebugMode;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadDeviceInfoAction;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsCertificatePem;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsConnectionSetting;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteAwsPrivateKey;
import tw.selvitro.model.bluetooth.device.wbt01.action.WriteRunningState;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.TpnsRestCmdModel;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.selvitro.viewmodel.BluetoothViewModel;
import tw.selvitro.viewmodel.WBT01BluetoothViewModel;
import tw.torromex.device.action.handler.ConnectGattCallbackHandler;
import tw.evvedor.DialogMessage;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.Utility.BuildInfo;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.inAppPurchase.FragmentRecordExtendMain;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperRemoteConfig;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.punchcard.FragmentClockInEnable;
import tw.calrinor.TuyaLib;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

// Demo page listing test actions for new features
public class FragmentDemoBehavior extends Fragment {

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so rvDemoList is
     * only usable between those two calls.
     */
    public Unbinder mUnbinder;

    /**
     * Injected by ButterKnife from the inflated layout; it is null until onCreateView has bound
     * it, and onViewCreated relies on that order when it sets the adapter.
     */
    @BindView(R.id.rv_demo_list)
    RecyclerView rvDemoList;

    // Device toggled by the alarm task
    public PKDevice targetDevice;

    /**
     * Obtained in onCreate and used by the scan, connect and provisioning chain; the event
     * handlers return early if it is null.
     */
    public WBT01BluetoothViewModel bluetoothViewModel = null;
    /**
     * MAC address of the WBT01 chosen in the scan dialog; action events for any other address are
     * dropped, and while it is null every action event is dropped.
     */
    public String deviceAddress = null;
    /**
     * Cleared when a device is chosen, set from thingUuid once device info has been read, then
     * passed to startAwsProvisioning as the thing to provision.
     */
    public String deviceId = null;
    /**
     * Holds the has-PIN flag from the last device-info read; a Boolean so that null can mean not
     * read yet for the current device.
     */
    public Boolean pwdSet = null;

    /**
     * Filled by the certificate-create callback and cleared at the start of each provisioning run;
     * writing the certificate to the device needs both this and policyAttachResponse.
     */
    public ResponseAwsDeviceCertificateCreate certificateCreateResponse = null;
    /**
     * Set when the backend confirms the policy attach; the ReadWifiListAction branch checks it so
     * the certificate is not written before the policy exists.
     */
    public ResponseAwsPolicyAttach policyAttachResponse = null;
    /**
     * The finished Wi-Fi list read. onAwsPolicyAttached uses it to see that the Bluetooth side is
     * ready, and the AWS write branches refuse to continue while it is null.
     */
    public BluetoothViewModel.BluetoothActionFinishedEvent pendingActionEvent = null;

    /**
     * Host used by the AWS tests to look up the endpoint; it is also the key for the stored user
     * certificate map in the backend test.
     */
    public String awsEndpointHost = "iot-endpoint.example";
    /**
     * Thing id shared by the AWS, Bluetooth, connection and default-switch tests; publish topics
     * are built by appending a suffix to it.
     */
    public String thingUuid = "1cbde0d2-5254-4d73-97e7-e12c693768db";
    public String pendingAction = "";
    public String pendingTopic = "";
    public String pendingPin = "";
    public String pendingMessage = "";

    /**
     * Devices whose connection is a Wbt01Connection, rebuilt when the subscribe test starts;
     * subscribeTask walks it using subscribeIndex.
     */
    public ArrayList wbt01Devices = new ArrayList<PKDevice>();

    /**
     * Bound to the looper of the thread that created the fragment; it paces the subscriptions and
     * the repeated debug-mode reads.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Index of the next entry in wbt01Devices to subscribe; set to zero before each subscribe run.
     */
    public int subscribeIndex = 0;
    /**
     * Subscribes one device per run and reposts itself every 600 ms until the list runs out. With
     * three devices it runs four times: three subscriptions, then a final run that finds
     * subscribeIndex equal to the size and stops without reposting.
     */
    public final Runnable subscribeTask = new Runnable() {
        public void run() {
            if(subscribeIndex < wbt01Devices.size()) {
                Debug.logVerbose("AWS相關__目前訂閱數量 = " + subscribeIndex);
                // The casts hold because the list is filled only with devices whose connection
                // passed the Wbt01Connection instanceof check.
                Wbt01Connection wbt01Connection = (Wbt01Connection) ((PKDevice) wbt01Devices.get(subscribeIndex)).getConnection();
                wbt01Connection.awsMqttSubscribeToThings();
                subscribeIndex++;
                // Reposting with a delay spreads the subscribe requests out instead of sending
                // them all in one turn of the handler.
                mainHandler.postDelayed(this, 600/*ms*/);
            }
        }
    };

    /**
     * Registered with AWSIotEndpoint in onViewCreated and removed in onDestroyView; all three of
     * its methods have empty bodies.
     */
    public AWSIotEndpoint.AWSIotEndpointSetupCallback setupCallback = new AWSIotEndpoint.AWSIotEndpointSetupCallback()
    {
        public void onInitializeError(Exception exception) {
        }

        public void onInitIoTClientWithLoadCertificateFinished(AWSIotEndpoint awsiotendpoint, boolean flag)
        {
        }

        public void onInitIoTClientWithSaveCertificateFinished(AWSIotEndpoint awsiotendpoint, boolean flag, Exception exception)
        {
        }
    };

    // Tuya device uuids waiting to be removed after login
    public static Map PENDING_DELETE_IDS = null;
    /**
     * Current Tuya home read from FamilyManager; when it is null, removeTuyaDevice fetches the
     * home list before removing anything.
     */
    public HomeBean home;
    /**
     * Copies of the home's own and shared device lists taken in onViewCreated; both are empty when
     * there is no home.
     */
    public ArrayList deviceList;
    public ArrayList sharedDeviceList;

    /**
     * Id returned by DownloadManager.enqueue; the completion receiver compares the id in the
     * broadcast with it to recognise this request.
     */
    public Long downloadId = null;
    /**
     * 0 means the next alarmTask run opens the gate, 1 means it stops the gate.
     */
    public int alarmState = 0;
    public Handler toggleHandler  = new Handler();
    /**
     * Alternates openGate and stopGate on targetDevice, giving open, stop, open, stop at
     * one-second steps until onDestroyView removes it from toggleHandler.
     */
    public Runnable alarmTask = new Runnable() {
        @Override
        public void run() {
            // Only Support 1 second continuous cycle
            toggleHandler.removeCallbacks(alarmTask);

            if(alarmState == 0) {
                // targetDevice must be set before the first post, because this call uses it
                // directly; the BT control test sets it from thingUuid just before posting.
                targetDevice.openGate();
                alarmState = 1;
            }
            else {
                targetDevice.stopGate();
                alarmState = 0;
            }

            // Only Support 1 second continuous cycle
            toggleHandler.postDelayed(alarmTask, 1 * 1000);  // second
        }
    };

    /**
     * Kept so the unsupported-services message is not shown again while an earlier copy is still
     * visible.
     */
    public DialogMessage dialogMessage = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders gives back the same view model for this fragment while its owner
        // lives, so Bluetooth state survives a configuration change.
        bluetoothViewModel = ViewModelProviders.of(this).get(WBT01BluetoothViewModel.class);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_demo_behavior, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the injected views; the setup callback and the alarm cycle are removed
        // alongside it so neither keeps working against a destroyed view.
        mUnbinder.unbind();
        AWSIotEndpoint.removeSetupCallback(setupCallback);
        toggleHandler.removeCallbacks(alarmTask);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Guarded because EventBus throws when a subscriber that is already registered is
        // registered again.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Because of this, Bluetooth events posted while the fragment is stopped are not delivered
        // to it, and a chain in progress halts until events are received again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Context context = getContext();

        // The order of the adds is the order of the rows; each entry pairs a title with a click
        // handler that receives the clicked title view.
        List displayItems = new ArrayList<Adapter.DisplayItem>();

        displayItems.add(new Adapter.DisplayItem("Remote Config", (viewRet) -> showRemoteConfigDialog(viewRet)));
        displayItems.add(new Adapter.DisplayItem("Show Network Link", (viewRet) -> showNetworkLink(context, viewRet)));
        displayItems.add(new Adapter.DisplayItem("Get Cellphone Info", (viewRet) -> showCellphoneInfo(context, viewRet)));
        displayItems.add(new Adapter.DisplayItem("Export Current Location", (viewRet) -> showCurrentLocation(context, viewRet)));
        displayItems.add(new Adapter.DisplayItem("Set avapi decode mode", (viewRet) -> showAvapiDecodeDialog(viewRet)));
        displayItems.add(new Adapter.DisplayItem("Set door bell mode", (viewRet) -> showDoorbellModeDialog(viewRet)));
        displayItems.add(new Adapter.DisplayItem("Set Alarm", (viewRet) -> showSetAlarmDialog(viewRet)));
        displayItems.add(new Adapter.DisplayItem("Start Setup WBT01", (viewRet) -> startSetupWbt01(viewRet)));
        displayItems.add(new Adapter.DisplayItem("AWS connection test", (viewRet) -> showAwsConnectionTest(viewRet)));
        displayItems.add(new Adapter.DisplayItem("AWS Backend API test", (viewRet) -> showAwsBackendApiTest(viewRet)));
        displayItems.add(new Adapter.DisplayItem("AWS UART test", (viewRet) -> showAwsUartTest(viewRet)));
        displayItems.add(new Adapter.DisplayItem("WBT01 BT test", (viewRet) -> showWbt01BtTest(viewRet)));
        displayItems.add(new Adapter.DisplayItem("WBT01 connection default switch test", (viewRet) -> showDefaultSwitchTest(viewRet)));
        displayItems.add(new Adapter.DisplayItem("download file test", (viewRet) -> showDownloadTest(viewRet)));

        // Read before the device lists below are copied; null when no current home is set.
        home = FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHome();

        // Recreated each time the view is created, so uuids still pending from an earlier view are
        // dropped.
        PENDING_DELETE_IDS = new HashMap<String, String>();

        // Test on initialize SharedPreferencesDatabase
        SharedPreferencesDatabase shardPrefManager = SharedPreferencesDatabase.getInstance();
        PKUser pkUser = shardPrefManager.getWithLoadUserInfo();

        // TODO HomeBean 似乎不能增加 shared 設備
        // Without a Tuya home only the Tuya items are left out.
        deviceList = new ArrayList(home == null ? new ArrayList() : home.getDeviceList());
        // Copying the lists means the delete dialogs reflect the home as it was when the screen
        // was built, not later changes.
        sharedDeviceList = new ArrayList(home == null ? new ArrayList() : home.getSharedDeviceList());

        // The delete row appears only when the home has devices; the uuid array is captured by the
        // lambda, so two devices now give a two-item dialog later.
        if(deviceList.size() > 0) {
            String[] ids = new String[deviceList.size()];
            for(int i = 0; i < deviceList.size(); i++) {
                // getUuid is cast to String, and these uuids are what removeTuyaDevice later
                // matches against the home's device list.
                ids[i] = (String)((DeviceBean) deviceList.get(i)).getUuid();
            }

            displayItems.add(new Adapter.DisplayItem("Delete Tuya backend device", (viewRet) -> showTuyaDeviceList(ids, viewRet)));
        }

        // Same pattern for devices shared into the home, but these rows open the share lookup
        // instead of a removal.
        if(sharedDeviceList.size() > 0) {
            String[] ids = new String[sharedDeviceList.size()];
            for(int i = 0; i < sharedDeviceList.size(); i++) {
                ids[i] = (String)((DeviceBean) sharedDeviceList.get(i)).getUuid();
            }

            displayItems.add(new Adapter.DisplayItem("Delete Tuya device share", (viewRet) -> showSharedDeviceList(ids, viewRet)));
        }

        // Added after the optional Tuya rows, so it is last in the list whether or not they
        // appear.
        displayItems.add(new Adapter.DisplayItem("Clock In Testing", (viewRet) -> showClockInTestDialog(viewRet)));

        Adapter adapter = new Adapter(displayItems);
        // This needs rvDemoList to be bound already, which onCreateView does before onViewCreated
        // is called.
        rvDemoList.setAdapter(adapter);

        // Paired with removeSetupCallback in onDestroyView, so each created view registers the
        // callback once.
        AWSIotEndpoint.addSetupCallback(setupCallback);
    }

    private void showRemoteConfigDialog(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Remote Config");
        // The keys here must match the case labels in showRemoteConfigEditor, because the clicked
        // index picks the key that is passed on.
        final String[] types = {"avapi_setting", "doorbell_setting", "notify_setting", "ifttt_settings", "ifttt_allow_free_trial_country"};
        uuidDialog.setItems(types, (dialogRet, which) -> {
            final String type = types[which];

            showRemoteConfigEditor(type);
        });
        uuidDialog.show();
    }

    /**
     * Serializes the current value of the chosen setting to JSON, shows it pretty-printed in an
     * editable field, and on save parses the edited text back into the matching response type and
     * stores it.
     */
    public final void showRemoteConfigEditor(String type) {
        // If the type matches no case, this string stays empty, and prettyPrintJson throws on it
        // because an empty document parses to JSON null rather than an object.
        String json = "";
        switch(type) {
            case "avapi_setting": {
                json = new Gson().toJson(WrapperRemoteConfig.getAvapiSettings());
            } break;

            case "notify_setting": {
                json = new Gson().toJson(WrapperRemoteConfig.getNotifySettings());
            } break;

            case "ifttt_settings": {
                json = new Gson().toJson(WrapperRemoteConfig.getIftttSettings());
            } break;

            case "doorbell_setting": {
                json = new Gson().toJson(WrapperRemoteConfig.getDoorbellSettings());
            } break;

            case "ifttt_allow_free_trial_country": {
                json = new Gson().toJson(WrapperRemoteConfig.getIftttAllowFreeTrialCountry());
            } break;
        }

        // Final copy so the save lambda can switch on the chosen key.
        final String remoteConfig = type;
        AlertDialog.Builder remoteConfigEditorDialog = new AlertDialog.Builder(getActivity());
        remoteConfigEditorDialog.setTitle("Remote Config::" + remoteConfig);

        // The editor is built from getContext while the builder uses getActivity; both come from
        // the same host while the fragment is attached.
        final EditText remoteConfigEditor = new EditText(getContext());
        remoteConfigEditor.setText(prettyPrintJson(json));
        remoteConfigEditorDialog.setView(remoteConfigEditor);

        // Each branch parses with a TypeToken for its own response class; malformed JSON throws
        // inside the try and is only printed, so the setter is not called and the stored value
        // stays as it was.
        remoteConfigEditorDialog.setPositiveButton("save", (dialogRet, which) -> {
            switch(remoteConfig) {
                case "avapi_setting": {
                    try {
                        WrapperRemoteConfig.ResponseAvapiSettingsGet response = new Gson().fromJson(remoteConfigEditor.getText().toString(), new TypeToken<WrapperRemoteConfig.ResponseAvapiSettingsGet>(){}.getType());
                        WrapperRemoteConfig.setAvapiSettings(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;

                case "notify_setting": {
                    try {
                        WrapperRemoteConfig.ResponseNotifySettingsGet response = new Gson().fromJson(remoteConfigEditor.getText().toString(), new TypeToken<WrapperRemoteConfig.ResponseNotifySettingsGet>(){}.getType());
                        WrapperRemoteConfig.setNotifySettings(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;

                case "ifttt_settings": {
                    try {
                        WrapperRemoteConfig.ResponseIFTTTSettingsGet response = new Gson().fromJson(remoteConfigEditor.getText().toString(), new TypeToken<WrapperRemoteConfig.ResponseIFTTTSettingsGet>(){}.getType());
                        WrapperRemoteConfig.setIftttSettings(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;

                case "doorbell_setting": {
                    try {
                        WrapperRemoteConfig.ResponseDoorbellSettingsGet response = new Gson().fromJson(remoteConfigEditor.getText().toString(), new TypeToken<WrapperRemoteConfig.ResponseDoorbellSettingsGet>(){}.getType());
                        WrapperRemoteConfig.setDoorbellSettings(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;

                case "ifttt_allow_free_trial_country": {
                    try {
                        // This setting is a map from string key to entry, so its TypeToken names
                        // the full generic Map type; a plain class literal would lose the value
                        // type to erasure.
                        Type responseMapType = new TypeToken<Map<String, WrapperRemoteConfig.ResponseIFTTTAllowFreeTrialCountryGet>>(){}.getType();
                        WrapperRemoteConfig.setIftttAllowFreeTrialCountry(new Gson().fromJson(remoteConfigEditor.getText().toString(), responseMapType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } break;
            }
        });

        remoteConfigEditorDialog.show();
    }

    /**
     * Parses the text as a JSON object and writes it back with indentation, so {"a":1} becomes
     * three lines with "a" indented on the middle one. Input that is not an object, such as an
     * array or empty text, throws here.
     */
    public final String prettyPrintJson(String rawJson) {
        JsonObject elem = JsonParser.parseString(rawJson).getAsJsonObject();
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setPrettyPrinting().create();
        return gson.toJson(elem);
    }

    private void showSetAlarmDialog(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Set Alarm");
        // Index 0 starts the alert through SystemServiceInfo using the activity, and index 1 stops
        // it.
        uuidDialog.setItems(new String[]{"startAlarm", "stopAlarm"}, (dialogRet, which) -> {
            switch(which) {
                case 0: { SystemServiceInfo.alertByRingerMode(getActivity()); } break;

                case 1: { SystemServiceInfo.stopAlerts(); } break;
            }
        });
        uuidDialog.show();
    }

    /**
     * First step of the Bluetooth chain: start the view model listening, report the result code,
     * and scan only when that code is 0. Discovery results then arrive as
     * BluetoothDiscoveredDeviceEvent.
     */
    private void startSetupWbt01(View view) {
        // Without a client manager there is nothing to listen on, so the setup ends before any
        // Bluetooth call.
        if (BluetoothClientManager.getInstance() == null) {
            Debug.invalidPrecondition();
            return;
        }

        Debug.logVerbose("start initViewModel");
        int initResult = bluetoothViewModel.startListening(getActivity());
        // A non-zero code is turned into a prompt by showBtStartResult, for example the
        // enable-Bluetooth request for 4097, and no scan follows.
        showBtStartResult(null, "Init Bluetooth", initResult);

        if (initResult == 0) {
            Debug.logVerbose("startScanDevice");
            bluetoothViewModel.scan(getActivity());
        }
    }

    /**
     * Each choice first reads and refreshes the device list and looks up the endpoint for
     * awsEndpointHost, then runs one step: initialise from the stored certificate, connect,
     * publish, disconnect, open a network connection, or start paced subscriptions.
     */
    private void showAwsConnectionTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("AWS connection test");
        uuidDialog.setItems(
                new String[] {
                        "Start Setup APP AWS (initIoTClientWithLoadCertificate)",
                        "Connect",
                        "publishString QOS0 test",
                        "publishString QOS1 test",
                        "Disconnect",
                        "wbt01TestDeviceUid test",
                        "start awsMqttSubscribeToThings"
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogRet, int which) {
            AWSIotEndpoint awsIotEndpoint;
            ArrayList pkDevices;

            pkDevices = PKApplication.getDevices();
            PKApplication.refreshDevices(pkDevices);

            awsIotEndpoint = AWSIotEndpoint.getEndpoint(awsEndpointHost);
            // getEndpoint can return null before initialisation, so the clean-session flag is set
            // only when an MQTT manager exists; false asks the broker to keep the session and its
            // subscriptions across reconnects.
            if (awsIotEndpoint != null && awsIotEndpoint.getMqttManager() != null) {
                AWSIotMqttManager mqttManager = awsIotEndpoint.getMqttManager();
                mqttManager.setCleanSession(false);
            } else {
                PKApplication.refreshDevices(PKApplication.getDevices());
            }

            switch (which) {
                case 0:
                    // This case creates the endpoint that the other cases look up; before it has
                    // run the lookup can come back null.
                    Debug.logVerbose("AWS相關__Demo__初始化EndPoint = " + awsIotEndpoint);

                    // 只做 initIoTClientWithLoadCertificate
                    AWSIotEndpoint.initWithLocalCertificate(
                            getContext(),
                            new String[]{awsEndpointHost},
                            "eu-central-1",
                            false,
                            PKApplication.getInstance().getContext().getFilesDir().getPath(),
                            SharedPreferencesDatabase.getInstance().loadAWSClientId());

                    break;

                case 1:
                    if (awsIotEndpoint != null) {
                        awsIotEndpoint.connect2();
                    }
                    break;

                case 2:
                    // Topics are thingUuid plus a suffix; the two publish cases differ in suffix
                    // and in QoS level, at most once for QOS0 and at least once for QOS1.
                    String pubTopicQos0 = thingUuid + "/wbt01Rx";
                    String pubMsgQos0 = "C=FULL OPEN;src=P9999999";
                    Debug.logVerbose("[QOS0] topic = " + pubTopicQos0 + ", msg = " + pubMsgQos0);
                    // The lookup result is used directly here, so the endpoint from the first case
                    // must already exist.
                    AWSIotEndpoint.getEndpoint(awsEndpointHost).getMqttManager().publishString(pubMsgQos0, pubTopicQos0, AWSIotMqttQos.QOS0);

                    break;
                case 3:
                    String pubTopicQos1 = thingUuid + "/wbt01Tx";
                    String pubMsgQos1 = "C=FULL OPEN;src=P9999999";
                    Debug.logVerbose("[QOS1] topic = " + pubTopicQos1 + ", msg = " + pubMsgQos1);
                    AWSIotEndpoint.getEndpoint(awsEndpointHost).getMqttManager().publishString(pubMsgQos1, pubTopicQos1, AWSIotMqttQos.QOS1);
                    break;

                case 4:
                    // Uses the endpoint fetched at the top of the handler, which must be non-null
                    // for this call.
                    awsIotEndpoint.disconnect2();
                    break;
                case 5:
                    // Builds a network connection for thingUuid, then branches on its status: 1002
                    // sets one PIN and verifies, 1003 sets another and verifies, and any other
                    // status starts a session.
                    IConnection connection = ConnectionFactory.createNetConnection(
                            PKApplication.getInstance(),
                            PKApplication.getConnectionListener(),
                            SharedPreferencesDatabase.getInstance(),
                            thingUuid,
                            "WBT01",
                            null,
                            awsEndpointHost);

                    if(connection.getStatus() == 1002) {
                        // getBytes uses the platform default charset; for these ASCII digits that
                        // gives one byte per digit, six bytes in all.
                        connection.setPinCode("654321".getBytes());
                        connection.verifyConnection();
                    }
                    else {
                        if(connection.getStatus() == 1003) {
                            connection.setPinCode("123456".getBytes());
                            connection.verifyConnection();
                        }
                        else {
                            connection.startSess();
                        }
                    }

                    break;

                case 6:
                    // Read again here so the case returns early when there are no devices at all.
                    pkDevices = PKApplication.getDevices();
                    if(pkDevices == null || pkDevices.size() == 0) {
                        return;
                    }

                    subscribeIndex = 0;

                    // The field is replaced with a fresh list that holds only devices whose
                    // connection is a Wbt01Connection, in the order PKApplication returns them.
                    wbt01Devices = new ArrayList<PKDevice>();
                    for (int i = 0; i < pkDevices.size(); i++) {
                        if(!(((PKDevice) pkDevices.get(i)).getConnection() instanceof Wbt01Connection)) {
                            continue;
                        }

                        wbt01Devices.add((PKDevice) pkDevices.get(i));
                    }

                    // Posted rather than run directly, so the first subscription happens on the
                    // handler's next turn and later ones follow at 600 ms steps.
                    mainHandler.post(subscribeTask);

                    break;
            }
            }});
        uuidDialog.show();
    }

    /**
     * Sends attach, detach, subscribe or unsubscribe requests to the backend; null is passed as
     * each callback, so results do not come back to this screen.
     */
    private void showAwsBackendApiTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("AWS Backend API test");
        uuidDialog.setItems(new String[] { "enqueueCmdAwsPolicyAttach test", "enqueueCmdAwsPolicyDetach test", "enqueueCmdAwsNotifySubscribe test", "enqueueCmdAwsNotifyUnsubscribe test" }, (dialogRet, which) -> {
            AwsUserCertificateInfo arnManage;
            // The first two cases need an entry for awsEndpointHost in the stored map, because
            // getCertificateArn is called on this lookup result.
            arnManage = (AwsUserCertificateInfo) SharedPreferencesDatabase.getInstance().getWithLoadAwsUserCertificateArnMap().get(awsEndpointHost);
            switch(which) {
                case 0:
                    // Attaches the policy for two things in turn, a fixed device id and thingUuid;
                    // the detach case mirrors this pair.
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyAttach(
                            new RequestAwsPolicy(arnManage.getCertificateArn(), awsEndpointHost, "WBT0100000FCF5C46B42CE"),
                            null);

                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyAttach(
                            new RequestAwsPolicy(arnManage.getCertificateArn(), awsEndpointHost, thingUuid),
                            null);
                    break;

                case 1:
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyDetach(
                            new RequestAwsPolicy(arnManage.getCertificateArn(), awsEndpointHost, "WBT0100000FCF5C46B42CE"),
                            null);

                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyDetach(
                            new RequestAwsPolicy(arnManage.getCertificateArn(), awsEndpointHost, thingUuid),
                            null);
                    break;

                case 2:
                    // Both notify cases send a one-element list holding thingUuid together with
                    // the token from TpnsRestCmdModel.
                    List<String> subscribeThingUuids = new ArrayList<String>();
                    subscribeThingUuids.add(thingUuid);
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsNotifySubscribe(
                            new RequestAwsNotify(subscribeThingUuids, TpnsRestCmdModel.getFcmToken()),
                            null);
                    break;

                case 3:
                    List<String> unsubscribeThingUuids = new ArrayList<String>();
                    unsubscribeThingUuids.add(thingUuid);
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsNotifyUnsubscribe(
                            new RequestAwsNotify(unsubscribeThingUuids, TpnsRestCmdModel.getFcmToken()),
                            null);
                    break;
            }
        });

        uuidDialog.show();
    }

    /**
     * Sends one gate command per click to a device fetched by a fixed id; getDevice is used
     * directly, so that device must be known to PKApplication.
     */
    private void showAwsUartTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("AWS UART test");
        uuidDialog.setItems(
                new String[]{
                        "gateOpen",
                        "gateClose",
                        "gateStop",
                        "gateSensorLearn(1)",
                        "gateSensorLearnStatusRead()",
                        "gateSensorRead(1)",
                        "gateRemoteLearn()",
                        "gateRemoteClear()",
                },
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").openGate();
                            break;
                        case 1:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").stopGate();
                            break;
                        case 2:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").stopGate();
                            break;
                        case 3:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").learnGateSensor(1);
                            break;

                        case 4:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").readSensorLearnStatus();
                            break;

                        case 5:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").readGateSensor(1);
                            break;

                        case 6:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").remoteLearn();
                            break;

                        case 7:
                            PKApplication.getDevice("WBT0100000FCF5C46B42CE").remoteClear();
                            break;

                    }
                });
        uuidDialog.show();
    }

    /**
     * Each click builds a Bluetooth connection for thingUuid through ConnectionFactory, then runs
     * one action on it.
     */
    private void showWbt01BtTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("WBT01 BT test");
        uuidDialog.setItems(new String[] { "connect", "disconnect", "pin test", "verifyConnection",
                "light toggle", "B205 (NORMAL)", "B205 (FACTORY)", "BT control test",
                "Open notify (B000)", "Open notify (C001)",
        }, (dialogRet, which) -> {
                    IConnection connection2 = ConnectionFactory.createBtConnection(
                            PKApplication.getInstance(),
                            PKApplication.getConnectionListener(),
                            SharedPreferencesDatabase.getInstance(),
                            thingUuid,
                            "WBT01",
                            "F0:08:D1:7F:8F:6E");

            // The factory returns the IConnection interface; the cast below needs the Bluetooth
            // WBT01 type, and anything else ends the click.
            if(!(connection2 instanceof BtWbt01Connection)) {
                Debug.invalidPrecondition();
                return;
            }

            BtWbt01Connection btWbt01Connection = (BtWbt01Connection)connection2;

            switch(which) {
                case 0: {
                    connection2.startSess();
                } break;

                case 1: {
                    connection2.stopSess();
                } break;

                case 2: {
                    // Same status branching as the network test: 1002 or 1003 sets the PIN and
                    // verifies, any other status starts a session.
                    if(btWbt01Connection.getStatus() == 1002) {
                        btWbt01Connection.setPinCode("123456".getBytes());
                        btWbt01Connection.verifyConnection();
                    }
                    else {
                        if(btWbt01Connection.getStatus() == 1003) {
                            btWbt01Connection.setPinCode("123456".getBytes());
                            btWbt01Connection.verifyConnection();
                        }
                        else {
                            btWbt01Connection.startSess();
                        }
                    }
                } break;

                case 3: {
                    // Folds both statuses into one test and uses a different PIN from the pin
                    // test.
                    if(btWbt01Connection.getStatus() == 1002 ||
                            btWbt01Connection.getStatus() == 1003
                    ) {
                        btWbt01Connection.setPinCode("654321".getBytes());
                        btWbt01Connection.verifyConnection();
                    }
                    else {
                        btWbt01Connection.startSess();
                    }
                } break;

                case 4: {
                    // Sent asynchronously as one UART command wrapped in PkUartV1.
                    btWbt01Connection.sendUartCmdAsync(new PkUartV1("LIGHT TOGGLE"));
                } break;

                case 5: {
                    // true selects the running state labelled NORMAL and false the one labelled
                    // FACTORY; no callback is passed, so completion only shows up through events.
                    btWbt01Connection.getWbt01().startWriteRunningState(true, null);
                } break;

                case 6: {
                    btWbt01Connection.getWbt01().startWriteRunningState(false, null);
                } break;

                case 7: {
                    // alarmTask calls this device directly, so the lookup must find a device under
                    // thingUuid before the task is posted.
                    targetDevice = PKApplication.getDevice(thingUuid);
                    toggleHandler.post(alarmTask); } break;

                case 8: {
                    btWbt01Connection.getWbt01().startOpenNotification(btWbt01Connection.getWbt01().exportNotificationCharacteristicsInFactoryMode(), null);
                } break;

                case 9: {
                    btWbt01Connection.getWbt01().startOpenNotification(btWbt01Connection.getWbt01().exportNotificationCharacteristicsInNormalMode(), null);
                } break;
            }
        });

        uuidDialog.show();
    }

    private void showDefaultSwitchTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("WBT01 connection default switch test");
        uuidDialog.setItems(new String[] { "default Net", "default Bt"}, (dialogRet, which) -> {

            PKDevice pkDevice = null;
            // The device under thingUuid is used without a check, so it must exist before either
            // item is chosen.
            pkDevice = PKApplication.getDevice(thingUuid);

            switch(which) {
                case 0:
                    pkDevice.setDefaultConnectionMode(0);
                    break;
                case 1:
                    pkDevice.setDefaultConnectionMode(1);
                    break;
            }

            // The change is handed back to PKApplication so the new default mode is kept with the
            // device.
            PKApplication.getInstance().updateDevice(pkDevice);
        });
        uuidDialog.show();
    }

    /**
     * Deletes an earlier copy in the public Downloads folder, registers a completion receiver,
     * then queues the download; the receiver compares the broadcast id with downloadId.
     */
    private void showDownloadTest(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("download file test");
        uuidDialog.setItems(new String[] { "download http://203.0.113.10/fw/ota_20201204_V3.9.bin" }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        DownloadManager downloadManager = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                        Uri uri = Uri.parse("http://203.0.113.10/fw/ota_20201204_V3.9.bin");
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ota_20201204_V3.9.bin");
                        // A leftover file is removed so the new download can take the same name; a
                        // failed delete is only logged and the download still goes ahead.
                        if(file.exists()) {
                            if (file.delete() == false) {
                                Debug.logError("Cannot delete file");
                            }
                        }

                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ota_20201204_V3.9.bin");

                        // Registered before enqueue so the completion broadcast cannot arrive
                        // before anything is listening for it.
                        getActivity().registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // -1 is the default when the broadcast carries no id, so it
                                // matches no request that enqueue returned.
                                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                                if(downloadId == id) {
                                    Toast.makeText(getContext(), "Download Completed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

                        downloadId = downloadManager.enqueue(request);
                        break;
                }
            }
        });

        uuidDialog.show();
    }

    public static void showNetworkLink(Context context, View view) {
        // The view argument is not read; only the context is needed for the dialog.
        SystemServiceInfo.showNetworkStatusDialog(context);
    }

    /**
     * Shows manufacturer, primary ABI and API level; SDK_INT is the integer API level, for example
     * 30, not a release name.
     */
    public static void showCellphoneInfo(Context context, View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(context)
                .setTitle("get cellphone info")
                .setMessage("當前設備類型 = " + BuildInfo.getManufacturer() + "\n, abi = " + BuildInfo.getPrimaryAbi() + "\n, android version = " + Build.VERSION.SDK_INT);
        uuidDialog.show();
    }

    public static void showCurrentLocation(Context context, View view) {
        // The location's fields are read directly, so PKApplication must hold a current location
        // when this is clicked.
        BasicDevice.Location location = PKApplication.getCurrentLocation();
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(context);
        uuidDialog.setTitle("exportCurrentLocation")
            .setMessage("Country = " + location.getCountry() + "\n" +
                    ", Latitude = " + location.getLatitude() + "\n" +
                    ", Longitude = " + location.getLongitude());
        uuidDialog.show();
    }

    private void showAvapiDecodeDialog(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Set avapi decode mode");
        // Index 0 turns software decoding on and index 1 turns it off for all avapi devices.
        uuidDialog.setItems(new String[]{ "set software decode (true)", "set software decode (false)" }, (dialogRet, which) -> {
            switch(which) {
                case 0: setAvapiSoftwareDecode(true); break;
                case 1: setAvapiSoftwareDecode(false); break;
            }
        });
        uuidDialog.show();
    }

    private void showDoorbellModeDialog(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Set door bell mode");
        uuidDialog.setItems(new String[]{ "set video mode low (0)", "set video mode mid (2)", "set video mode high (1)", "set video mode others (3)", "set video mode others (-1)" }, (dialogRet, which) -> {
            // Cases follow the numbers shown in the labels, not list position: the second item,
            // mid, sends 2 and the third, high, sends 1.
            switch(which) {
                case 0: setDoorbellVideoMode(0); break;
                case 2: setDoorbellVideoMode(1); break;
                case 1: setDoorbellVideoMode(2); break;
                case 3: setDoorbellVideoMode(3); break;
                case 4: setDoorbellVideoMode(-1); break;
            }
        });
        uuidDialog.show();
    }

    /**
     * Walks all devices, skips those whose connection is not a PKAvapiConnection and passes the
     * flag to the rest; a null device list does nothing.
     */
    public final void setAvapiSoftwareDecode(boolean decode) {
        // avapi, 下一次播放設定不同參數
        ArrayList<PKDevice> devices = PKApplication.getDevices();
        if(devices != null) {
            for(PKDevice device : devices) {
                if(!(device.getConnection() instanceof PKAvapiConnection)) {
                    continue;
                }

                ((PKAvapiConnection) device.getConnection()).setNextIPCamStreamRunSoftwareDecode(decode);
            }
        }
    }

    /**
     * Same walk for GWellDoorBellConnection devices; mode is passed through unchanged, including
     * -1.
     */
    public final void setDoorbellVideoMode(int mode) {
        // 門鈴
        ArrayList<PKDevice> devices = PKApplication.getDevices();
        if(devices != null) {
            for(PKDevice device : devices) {
                if(!(device.getConnection() instanceof GWellDoorBellConnection)) {
                    continue;
                }

                ((GWellDoorBellConnection) device.getConnection()).setNextDoorBellLiveVideoMode(mode);
            }
        }
    }

    /**
     * uuids is the array captured in onViewCreated, and the clicked index picks the uuid to
     * remove.
     */
    private void showTuyaDeviceList(String[] uuids, View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Tuya設備列表");
        uuidDialog.setItems(uuids, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeTuyaDevice(uuids[which]);
            }
        });
        uuidDialog.show();
    }

    /**
     * Same dialog shape as the delete list, but the picked uuid goes to the share-user lookup.
     */
    private void showSharedDeviceList(String[] uuids, View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("Tuya被分享設備列表");
        uuidDialog.setItems(uuids, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                queryDeviceShareUsers(uuids[which]);
            }
        });
        uuidDialog.show();
    }

    private void showClockInTestDialog(View view) {
        AlertDialog.Builder uuidDialog = new AlertDialog.Builder(getActivity());
        uuidDialog.setTitle("WBT01 connection default switch test");
        // Each item posts a CurrentFragmentSwitchEvent for whichever subscriber swaps fragments;
        // items 1 to 4 all open the record-extend page.
        uuidDialog.setItems(new String[] { "GoTo Kotlin EnableClockIn page", "GoTo Kotlin XXXXXX", "GoTo Kotlin XXXXXX", "GoTo Kotlin XXXXXX", "GoTo Kotlin XXXXXX"}, (dialogRet, which) -> {
            PKDevice pkDevice = null;
            pkDevice = PKApplication.getDevice(thingUuid);

            switch(which) {
                case 0:
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentClockInEnable()));
                    break;
                case 1:
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
                    break;
                case 2:
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
                    break;
                case 3:
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
                    break;
                case 4:
                    EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentRecordExtendMain.newInstance()));
                    break;
            }
        });
        uuidDialog.show();
    }

    /**
     * Removes a device by uuid in one of three ways. If TuyaLib is not logged in, it queues the
     * uuid and logs in, and login passes each queued uuid back here. If no home is loaded, it
     * fetches the home list, loads the first home and removes from it. Otherwise it removes from
     * the cached home.
     */
    public final void removeTuyaDevice(String deviceId) {
        // An empty uuid ends the call before anything is queued.
        if(deviceId.equals("")) {
            return;
        }

        if(!TuyaLib.isTuyaLoggedIn()) {
            // The map works as a set: key and value are the same uuid, so repeated requests for
            // one device queue it once.
            if(PENDING_DELETE_IDS.containsKey(deviceId) == false) {
                PENDING_DELETE_IDS.put(deviceId, deviceId);
            }

            // Runs after queueing so the uuid is already in the map when a successful login walks
            // it.
            loginTuyaAndRemoveShares();
            return;
        }

        if(home == null) {
            // 從Tuya後台取當前 Home 設備
            FamilyManager.getInstance(PKApplication.getInstance()).fetchHomeList(new IThingGetHomeListCallback() {
                @Override
                public void onSuccess(List<HomeBean> homeBeans) {
                    // Only the first home is used; an empty home list would throw at get(0).
                    home = homeBeans.get(0);
                    TuyaLib.loadHomeDetail(homeBeans.get(0).getHomeId(), new IThingHomeResultCallback() {
                        @Override
                        public void onSuccess(HomeBean homeBean) {
                            // Made current so later lookups through FamilyManager, such as
                            // findDevIdByUuid, see this home.
                            FamilyManager.getInstance(PKApplication.getInstance()).setCurrentHome(homeBean);
                            removeTuyaDeviceFromHome(home, deviceId);
                            Debug.logVerbose("刪除tuya後台設備成功 = " + deviceId);
                        }
                        @Override
                        public void onError(String s, String s1) {       loginTuyaAndRemoveShares();
                            Debug.logVerbose("刪除tuya後台設備失敗");
                        }
                    });
                }
                @Override
                public void onError(String s, String s1) {
                    loginTuyaAndRemoveShares();
                }
            });

            return;
        }

        removeTuyaDeviceFromHome(home, deviceId);
    }

    /**
     * Maps the uuid to its devId through the current home, then asks TuyaLib for that device's
     * share list; an unmatched uuid gives an empty id and the call ends.
     */
    public final void queryDeviceShareUsers(String uuid) {
        String devId = findDevIdByUuid(uuid);
        if(devId.equals("")) {
            return;
        }

        TuyaLib.queryShareUserList(devId, new IThingResultCallback<List<SharedUserInfoBean>>() {
            @Override
            public void onSuccess(List<SharedUserInfoBean> list) {
                Debug.logVerbose("刪除Tuya分享__取得被分享者列表成功 = " + new Gson().toJson(list));
                if(list != null && list.size() > 0) {
                    for(int i = 0; i < list.size(); i++) {
                        if(list.get(i).getUserName().equals("demo_user") == true) {
                            SharedUserInfoBean item = list.get(i);
                        }
                    }
                }
            }

            @Override
            public void onError(String s, String s1) {
                Debug.logVerbose("刪除Tuya分享__取得被分享者列表失敗");
            }
        });
    }

    /**
     * Logs in with the stored account and user id, then on success passes each queued uuid back to
     * removeTuyaDevice; a failed login only logs the codes, and the queue keeps its entries.
     */
    public final void loginTuyaAndRemoveShares() {
        PKUser pkUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        TuyaLib.loginOrRegister("886", pkUser.getAccount(), pkUser.getId(), new ILoginCallback() {
            @Override
            public void onSuccess(User user) {
                Debug.logVerbose("塗鴉後台登錄成功");
                if(PENDING_DELETE_IDS.size() > 0) {
                    // Only the keys are read, since each value repeats its key.
                    Iterator it = PENDING_DELETE_IDS.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        String uuid = (String)pair.getKey();
                        removeTuyaDevice(uuid);
                    }
                }
            }

            @Override
            public void onError(String s, String s1) {
                Debug.logVerbose("塗鴉後台登錄失敗__" + s + "  __ = " + s1);
            }
        });
    }

    /**
     * Scans the given home's devices for the uuid and asks TuyaLib to remove each match. Success
     * drops the uuid from PENDING_DELETE_IDS; an error puts it back unless the code is 11002.
     */
    public final void removeTuyaDeviceFromHome(HomeBean homeBean, String deviceId) {
        // An empty device list skips the scan, so the queue is left unchanged for that uuid.
        if(homeBean.getDeviceList().size() > 0) {
            List<DeviceBean> devices = homeBean.getDeviceList();
            for(DeviceBean device : devices) {
                if(device.getUuid().equals(deviceId) == false) {
                    continue;
                }

                TuyaLib.removeDevice2(device, new IResultCallback() {
                    @Override
                    public void onError(String code, String errorMsg) {
                        Debug.logVerbose("Demo頁_手動刪除多餘Tuya設備失敗 = " + code + "___errorMsg = " + errorMsg);
                        // This code returns without queueing, so a device failing with it is not
                        // retried on the next login.
                        if(code.equals("11002")) {
                            return;
                        }

                        // Kept pending; removal is tried again on the next login
                        PENDING_DELETE_IDS.put(deviceId, deviceId);
                    }

                    @Override
                    public void onSuccess() {
                        PENDING_DELETE_IDS.remove(deviceId);
                        Debug.logVerbose("Demo頁_手動刪除多餘Tuya設備成功 = " + new Gson().toJson(PENDING_DELETE_IDS));
                    }
                });
            }
        }
    }

    /**
     * Linear search of the current home's devices that returns the devId for the uuid, or an empty
     * string when none matches. getDeviceList is called on the home directly, so a current home
     * must be set.
     */
    public final String findDevIdByUuid(String uuid) {
        ArrayList<String> list = new ArrayList<>();
        HomeBean homeBean = FamilyManager.getInstance(PKApplication.getInstance()).getCurrentHome();

        if(homeBean.getDeviceList().size() > 0) {
            List<DeviceBean> devices = homeBean.getDeviceList();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getUuid().equals(uuid)) {
                    return devices.get(i).getDevId();
                }
            }
        }

        return "";
    }

    /**
     * Looks up the stored user certificate ARN for the endpoint and asks the backend to attach a
     * policy for deviceId; the reply reaches onAwsPolicyAttached along with the same activity.
     */
    public final void requestAwsPolicy(final Activity activity, String endpoint, String deviceId) {
        // The endpoint must have an entry in the stored map, since getCertificateArn is called on
        // the lookup result.
        AwsUserCertificateInfo arnManage = (AwsUserCertificateInfo) SharedPreferencesDatabase.getInstance().getWithLoadAwsUserCertificateArnMap().get(endpoint);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsPolicyAttach(new RequestAwsPolicy(arnManage.getCertificateArn(), endpoint, deviceId),
                event -> onAwsPolicyAttached(activity, event));
    }

    /**
     * One of the two places where the provisioning branches meet. The certificate is written here
     * only if the Wi-Fi list read has already finished, as pendingActionEvent records; if that
     * read ends later, its branch writes instead. Whichever of the two finishes last does the
     * write.
     */
    private void onAwsPolicyAttached(Activity activity, BackendRestCmdModel.AwsPolicyAttachCallbackEvent awsPolicyAttachCallbackEvent) {
        // A false result from the check ends this step, and the chain stops with no certificate
        // written.
        if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), awsPolicyAttachCallbackEvent, null)) {
            return;
        }

        policyAttachResponse = (ResponseAwsPolicyAttach) awsPolicyAttachCallbackEvent.getResponse().body();

        if (pendingActionEvent != null) {
            bluetoothViewModel.writeAwsDeviceCertificate(activity, deviceAddress, certificateCreateResponse);
        }
    }

    /**
     * Clears state left by any earlier run, then starts two branches at once: the backend
     * certificate-create request and the Bluetooth Wi-Fi list read. They meet in
     * onAwsPolicyAttached or in the ReadWifiListAction event.
     */
    public final void startAwsProvisioning(final String deviceTargetUuid) {
        //TODO dialog prompt TW IOT
        final Activity activity = getActivity();
        if (activity == null) {
            Debug.invalidPrecondition();
            return;
        }

        // Copied so the Wi-Fi read targets the address current when provisioning starts.
        final String address = deviceAddress;
        // Cleared before the requests go out, so results from a previous device cannot satisfy the
        // join checks.
        pendingActionEvent = null;
        certificateCreateResponse = null;
        policyAttachResponse = null;

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsDeviceCertificateCreate(
                deviceTargetUuid,
                PKApplication.getCurrentLocation(),
                event -> onAwsDeviceCertificateCreated(activity, deviceTargetUuid, event)
        );

        bluetoothViewModel.readWifiList2(activity, address);
    }

    /**
     * Stores the device certificate, then attaches a policy at once if an endpoint object already
     * exists for the returned host. Otherwise it first has a user certificate created, passing the
     * device count, and attaches after that.
     */
    private void onAwsDeviceCertificateCreated(Activity activity, String deviceTargetUuid, BackendRestCmdModel.AwsDeviceCertificateCreateCallbackEvent awsDeviceCertificateCallbackEvent)
    {
        if(!HttpURLConnectionModel.checkResponseWithDefault(getContext(), awsDeviceCertificateCallbackEvent, null)) {
            return;
        }

        certificateCreateResponse = (ResponseAwsDeviceCertificateCreate) awsDeviceCertificateCallbackEvent.getResponse().body();

        String endpoint = certificateCreateResponse.getEndpoint();

        AWSIotEndpoint awsIotEndpoint = AWSIotEndpoint.getEndpoint(endpoint);

        // requestAwsPolicy reads the stored user certificate for this endpoint, which is why the
        // else branch creates one before attaching.
        if(awsIotEndpoint != null) {
            requestAwsPolicy(activity, endpoint, deviceTargetUuid);
        } else {
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestAwsUserCertificateCreate(
                    event -> onAwsUserCertificateCreated(activity, endpoint, deviceTargetUuid, event),
                    PKApplication.getDevices().size() // 設備數量
            );
        }
    }

    private void onAwsUserCertificateCreated(Activity activity, String endpoint, String deviceTargetUuid, BackendRestCmdModel.AwsUserCertificateCreateCallbackEvent awsUserCertificateCreateCallbackEvent) {
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), awsUserCertificateCreateCallbackEvent, null)) {
            return;
        }

        requestAwsPolicy(activity, endpoint, deviceTargetUuid);
    }

    /**
     * Turns a start code into a user prompt: 0 does nothing, the three known codes ask to enable
     * Bluetooth, ask for location permission or explain the missing services, and any other code
     * names the failed action.
     */
    public final void showBtStartResult(String address, String action, int result) {
        switch (result) {
            case 0:
                break;

            // Bluetooth is turned off
            case 4097: {
                // Request code 1 tells the enable-Bluetooth reply apart from the permission
                // request, which uses 2.
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            } break;

            // Location permission is missing
            case 8193: {
                // Fine and coarse location are asked for together, in a single system prompt.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            } break;

            // Required Bluetooth services are not supported
            case 8194: {
                new AlertDialog.Builder(getContext())
                        .setTitle("Not Support")
                        .setMessage("The device does not support the necessary Bluetooth services")
                        .show();
            } break;

            default:
                new AlertDialog.Builder(getContext())
                        .setTitle("Start BT action fail")
                        .setMessage("action = " + action)
                        .show();
                break;
        }
    }

    /**
     * Handles discovery events on the main thread. On start it logs WBT01 devices the client
     * manager already knows; on finish it offers a pick list of WBT01 devices and connects to the
     * choice; any other action is handled as a newly found device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothDiscoveredDeviceEvent discoveredDeviceEvent) {
        List<BluetoothDevice> discoveredDevs = discoveredDeviceEvent.getDevices();
        final String action = discoveredDeviceEvent.getAction();
        BluetoothDevice currentDiscoveredDev;

        switch (action) {
            case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                if (BluetoothClientManager.getInstance() != null) {
                    List<BluetoothDevice> pairedDevices = BluetoothClientManager.getInstance().getDiscoveredDevList();

                    for (BluetoothDevice device : pairedDevices) {
                        if (WBT01.canInstanceVia(device)) {
                            Debug.logVerbose("Already found WBT01, (" + discoveredDevs.size() + ") " +
                                    device.getAddress() + ", " + device.getName());
                        }
                    }
                }
            } break;

            case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                // Names and devices are added together, so a dialog position is also an index into
                // the device list.
                final List<String> wbtDeviceName = new ArrayList<>();
                // This local list of Bluetooth devices hides the field of the same name, which
                // holds PKDevice entries.
                final List<BluetoothDevice> wbt01Devices = new ArrayList<>();
                for (BluetoothDevice device : discoveredDevs) {
                    if (WBT01.canInstanceVia(device)) {
                        wbtDeviceName.add(device.getAddress() + ", " + device.getName());
                        wbt01Devices.add(device);
                    }
                }

                // Item 0 starts checked, but the item listener is null, so the choice is read from
                // the list view when Connect is pressed.
                new AlertDialog.Builder(getContext())
                        .setSingleChoiceItems(wbtDeviceName.toArray(new String[wbt01Devices.size()]), 0, null)
                        .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                // The range check also covers an empty list, where no valid
                                // position exists.
                                if (selectedPosition < 0 || selectedPosition >= wbt01Devices.size()) {
                                    return;
                                }
                                final BluetoothDevice wbt01 = wbt01Devices.get(selectedPosition);

                                deviceAddress = wbt01.getAddress();

                                if (deviceAddress == null) {
                                    Debug.invalidPrecondition();
                                    return;
                                }

                                // Cleared so values from a previously chosen device do not carry
                                // into this setup.
                                deviceId = null; // 是否真的要Uuid
                                pwdSet = null; // 藍芽是否要加 id 密碼

                                // The result code goes through the same prompts as the listening
                                // start; later steps arrive as BluetoothActionFinishedEvent.
                                final int initResult = bluetoothViewModel.connectDevice(getActivity(), deviceAddress, 2);
                                showBtStartResult(null, "Connect Device", initResult);
                            }
                        })
                        .show();
            } break;

            default: {
                // The newest device is the last one in the list; finding a WBT01 cancels the scan,
                // while any other device only shows a toast.
                currentDiscoveredDev = discoveredDevs.get(discoveredDevs.size() - 1);
                if (WBT01.canInstanceVia(currentDiscoveredDev)) {
                    bluetoothViewModel.cancelScan(getActivity());
                    Toast.makeText(getContext(), "found WBT01, (" + discoveredDevs.size() + ") " +
                            currentDiscoveredDev.getAddress() + ", " +
                            currentDiscoveredDev.getName(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "found device, (" + discoveredDevs.size() + ") " +
                            currentDiscoveredDev.getAddress() + ", " +
                            currentDiscoveredDev.getName(), Toast.LENGTH_SHORT).show();
                }
            } break;
        }
    }

    /**
     * Each branch reacts to the type of the action that just finished by starting the next
     * Bluetooth step. The order of the setup therefore lives in this chain of instanceof tests
     * rather than in one method, and adding a step means adding a branch here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothViewModel.BluetoothActionFinishedEvent actionFinishedEvent) {
        final Activity activity = getActivity();
        PkBluetoothWifiAp targetAp;
        Toast toast;

        if ((activity == null) || (bluetoothViewModel == null)) {
            Debug.invalidPrecondition();
            return;
        }

        // Only events for the device picked in the scan dialog pass this point.
        if((deviceAddress == null) || (!deviceAddress.equals(actionFinishedEvent.getAddress()))) {
            return;
        }

        // Result code 1 is the only value treated as success; any other code shows a retry toast
        // and ends the chain for this event.
        if (actionFinishedEvent.getResultCode() != 1) {
            toast = Toast.makeText(getContext(), "Unable To [" +
                    actionFinishedEvent.getActionInfo().toString() + "], Please Try Again" +
                    ", Address = " + actionFinishedEvent.getAddress(), Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // This check comes first, so a device that is not a WBT01 is disconnected whatever action
        // finished.
        if (!(bluetoothViewModel.getGattDevice(actionFinishedEvent.getAddress()) instanceof WBT01)) {
            toast = Toast.makeText(getContext(), "This device is not WBT01" +
                    ", Address = " + actionFinishedEvent.getAddress(), Toast.LENGTH_LONG);
            toast.show();
            bluetoothViewModel.disconnectGatt(activity, actionFinishedEvent.getAddress());
        } else if (actionFinishedEvent.getActionInfo() instanceof ConnectGattCallbackHandler) {
            bluetoothViewModel.checkService(activity, actionFinishedEvent.getAddress());
        } else if (actionFinishedEvent.getActionInfo() instanceof CheckServiceAction) {
            bluetoothViewModel.disconnectDevice(activity, actionFinishedEvent.getAddress());
        } else if (actionFinishedEvent.getActionInfo() instanceof OpenNotificationAction) {
            bluetoothViewModel.discoverServices(activity, actionFinishedEvent.getAddress());

        } else if(actionFinishedEvent.getActionInfo() instanceof ChangeOperationModeAction) {
            // Device info is read only after a change into a mode other than lock mode.
            if (!((ChangeOperationModeAction) actionFinishedEvent.getActionInfo()).isLockMode()) {
                bluetoothViewModel.readDeviceInfo2(activity, actionFinishedEvent.getAddress());
            }
        } else if (actionFinishedEvent.getActionInfo() instanceof ReadDeviceInfoAction) {
            ((ReadDeviceInfoAction) actionFinishedEvent.getActionInfo()).getReadDeviceInfoResult();
            ((ReadDeviceInfoAction) actionFinishedEvent.getActionInfo()).getDevBtAddress();

            Debug.needTodoWith("等 WBT01 韌體寫好 才支援");
            ((ReadDeviceInfoAction) actionFinishedEvent.getActionInfo()).getDevUid();
            // deviceId is set from thingUuid here, and that is the id startAwsProvisioning
            // provisions.
            deviceId = thingUuid; // Set to UUID

            // The assignment stores the has-PIN flag and tests it in one step; unboxing means a
            // null flag from the action would throw here. With a PIN set, a PIN write comes first
            // and the WritePinAction branch then starts provisioning; otherwise provisioning
            // starts at once.
            if((pwdSet = ((ReadDeviceInfoAction) actionFinishedEvent.getActionInfo()).getHasPwdSet()) == true) {
                // TW IOT todo: 未設定PIN碼設定PIN碼,已設定PIN碼進行PIN碼驗證
                final String userInputPin = String.format("%s", "654321"); // TODO dialog prompt to ask PIN code input
                Debug.needTodoWith("使用者設定PIN碼");
                bluetoothViewModel.writeWbtDevicePin(activity, actionFinishedEvent.getAddress(), "YVCNJG", userInputPin);
            }
            else {
                Debug.needTodoWith("進行PIN碼驗證");
                startAwsProvisioning(deviceId);
            }
        } else if (actionFinishedEvent.getActionInfo() instanceof WritePinAction) {
            startAwsProvisioning(deviceId);
        } else if (actionFinishedEvent.getActionInfo() instanceof ReadWifiListAction) {
            // Writes the certificate only when both backend steps have finished; otherwise
            // pendingActionEvent marks the Wi-Fi read as done and onAwsPolicyAttached writes
            // later.
            if (certificateCreateResponse != null && policyAttachResponse != null) {
                bluetoothViewModel.writeAwsDeviceCertificate(activity, actionFinishedEvent.getAddress(), certificateCreateResponse);
            }
            pendingActionEvent = actionFinishedEvent;
        } else if (actionFinishedEvent.getActionInfo() instanceof WriteAwsConnectionSetting ||
                actionFinishedEvent.getActionInfo() instanceof WriteAwsCertificatePem ||
                actionFinishedEvent.getActionInfo() instanceof WriteAwsPrivateKey) {
            // After any of the three AWS writes the Wi-Fi settings are sent, which needs the Wi-Fi
            // list event stored by the current provisioning run.
            if (pendingActionEvent == null) {
                Debug.invalidPrecondition();
                return;
            }

            targetAp = PkBluetoothWifiAp.exportDefaultHideSsidAp("Demo-Office", "WIFI_PASSWORD_PLACEHOLDER");
            // A null access point ends the chain with a logged error, so no Wi-Fi settings are
            // written.
            if (targetAp == null) {
                Debug.logError("Invalid ssid/ password");
                return;
            }
            bluetoothViewModel.writeWifiSetting(activity, actionFinishedEvent.getAddress(), targetAp);
        } else if (actionFinishedEvent.getActionInfo() instanceof ConnectWifiAPAction) {
            // Joining the access point is followed by switching the device to normal mode.
            bluetoothViewModel.switchToNormalMode(activity, actionFinishedEvent.getAddress());
        } else if (actionFinishedEvent.getActionInfo() instanceof WriteRunningState) {
            // Debug-mode polling starts only after a write that set the running mode to true.
            if ( ((WriteRunningState) actionFinishedEvent.getActionInfo()).getRunningMode() ) {
                bluetoothViewModel.readDebugMode(activity, actionFinishedEvent.getAddress());
            }
        } else if (actionFinishedEvent.getActionInfo() instanceof ReadDebugMode) {
            // Each debug-mode read schedules the next one 500 ms later, so reads repeat every half
            // second while they succeed and events still reach the fragment.
            mainHandler.postDelayed(() -> bluetoothViewModel.readDebugMode(activity, actionFinishedEvent.getAddress()), 500);
        }
    }

    /**
     * Same three error codes as showBtStartResult, but these come from a connection through
     * EventBus; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BtWbt01Connection.BluetoothInitFail bluetoothInitFail) {

        switch (bluetoothInitFail.getErrorCode()) {
            // Bluetooth is turned off
            case 4097:
                startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                break;

            // Location permission is missing
            case 8193:
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
                break;

            // Required Bluetooth services are not supported
            case 8194:
                // A new dialog is built only when none exists or the last one is not visible, so
                // repeated failures do not stack dialogs.
                if((dialogMessage == null) || (dialogMessage.isVisible() != true)) {
                    Debug.logError("The device does not support the necessary Bluetooth services.");
                    dialogMessage = DialogMessage.create();
                    dialogMessage.setTitleText("The device does not support the necessary Bluetooth services.")
                            .setPositiveButton(getString(R.string.btn_cancel), (viewRet) -> dismissDialog(viewRet))
                            .showDialog(getChildFragmentManager());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Passed as the button action of the unsupported-services dialog; its body is empty.
     */
    public static void dismissDialog(View viewRet) {}


    /**
     * Minimal adapter that makes one title row per DisplayItem and puts the item's listener on the
     * title view.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        /**
         * Raw list holding DisplayItem objects; onBindViewHolder casts each entry back.
         */
        public List items;

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public ViewHolder(View view) {
                super(view);
                // Looked up once per holder, so binding a recycled row does not search the view
                // tree again.
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }

        public static class DisplayItem {
            public String title;
            /**
             * Receives the clicked title view, which the handlers in this fragment take as their
             * View argument.
             */
            public View.OnClickListener clickListener;

            public DisplayItem(String title, View.OnClickListener clickListener) {
                this.title = title;
                this.clickListener = clickListener;
            }

            public String getTitle() { return title; }
            public View.OnClickListener getClickListener() { return clickListener; }
        }

        public Adapter(List data) {
            items = data;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_title, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The cast holds as long as only DisplayItem objects are put in the list.
            DisplayItem item = (DisplayItem) items.get(position);

            holder.titleView.setText(item.getTitle());
            // Holders are recycled, so a null listener leaves in place whatever listener the row
            // last bound to this holder had.
            if(item.getClickListener() != null) {
                holder.titleView.setOnClickListener(item.getClickListener());
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count comes straight from the list given to the constructor.
            return items.size();
        }
    }
}
