/*
 * Pairs a device onto Wi-Fi through its own access point, and scans the LAN for devices, each run
 * as an action started from a lazily created singleton. Each start method builds the action and
 * calls start(). onStartAction then posts the real work to the main looper, where APManager or
 * ShakeManager callbacks become setActionState and setActionResult calls. Pairing requires the
 * phone to already be on the SSID made from the AP prefix plus the device id. The prefix comes
 * from GWellDoorBellLib.pushToken, read through getLibDir when ActionInfo is built. Scanning
 * refuses to start while ShakeManager is shaking, and stops shaking on release.
 */
package tw.solbelio.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landalia.device.apmode.APManager;
import com.landalia.device.apmode.ResultCallback;
import com.landalia.device.entity.LocalDevice;
import com.landalia.device.shake.ShakeListener;
import com.landalia.device.utils.WifiUtils;
import com.p2p.core.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tw.solbelio.wrapper.action.GroupActionWithoutTimeout;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.solbelio.wrapper.action.data.DevicePassword;
import tw.solbelio.wrapper.scan.ShakeManager;
import tw.lanmeto.action.callback.SimpleStateAndCustomResponseCallback;
import androidx.annotation.IntDef;

import tw.lanmeto.action.data.ActionStateCode;
import tw.lanmeto.log.Debug;

public final class WrapperUDPLib {

    public final static String logTag = GWellDoorBellLib.logTag;

    public static WrapperUDPLib instance;

    /**
     * Creates the instance on first call; after releaseResource2 clears it, the next call builds a
     * new one.
     */
    public static WrapperUDPLib getInstance() {
        if (instance == null) {
            instance =  new WrapperUDPLib();
        }
        return instance;
    }

    /**
     * Logs when the value is missing but still returns null; PairWifiViaApMode.ActionInfo stores
     * the result as its AP prefix.
     */
    public String getLibDir() {
        if (GWellDoorBellLib.pushToken == null) Debug.logError("WrapperUDPLib not yet init.");
        return GWellDoorBellLib.pushToken;
    }


    /**
     * Only logs and drops the singleton reference; actions already handed out keep running on
     * their own.
     */
    public void releaseResource2() {
        Debug.logWithTagAndMessage(logTag, "releaseResource");
        instance = null;
    }

    /**
     * Returns null with nothing started when create rejects the input (null prefix, or phone not
     * on the device AP); otherwise the result arrives through the callback.
     */
    public PairWifiViaApMode startPairWifiViaApMode(Context context,
                                                    PairWifiViaApMode.ActionInfo actionInfo,
                                                    SimpleStateAndCustomResponseCallback<PairWifiViaApMode.ActionInfo, PairWifiViaApMode.ActionState, PairWifiViaApMode.ActionResponse> callback) {
        PairWifiViaApMode action = PairWifiViaApMode.create(context, actionInfo, callback);
        if (action == null) {
            return null;
        }
        action.start();
        return action;
    }

    /**
     * No action object is created when refused, so the caller must treat null as "scan not
     * started".
     */
    public ScanLanDevice startScanLanDevice(ScanLanDevice.ActionInfo actionInfo,
                                            SimpleStateAndCustomResponseCallback<ScanLanDevice.ActionInfo, ScanLanDevice.ActionState, List<LocalDevice>> callback) {
        // a shake scan is already in progress
        if (ShakeManager.getInstance().isShaking()) {
            return null;
        }
        ScanLanDevice action = new ScanLanDevice(actionInfo, callback);
        action.start();
        return action;
    }


    /**
     * A never-timing-out action whose result is an ActionResponse (id and code) on success or
     * failure, or the Throwable on error.
     */
    public static class PairWifiViaApMode extends GroupActionWithoutTimeout<PairWifiViaApMode.ActionInfo, PairWifiViaApMode.ActionState, PairWifiViaApMode.ActionResponse> {

        public Context context;

        public PairWifiViaApMode(Context context, ActionInfo actionInfo, SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, ActionResponse> callback) {
            super(actionInfo, callback);
            this.context = context;
        }

        /**
         * Checks both preconditions before any action exists, so a failed check costs nothing and
         * yields null.
         */
        public static PairWifiViaApMode create(Context context,
                                               ActionInfo actionInfo,
                                               SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, ActionResponse> callback) {
            String apPrefix = actionInfo.getApPrefix();
            if (apPrefix == null) {
                Debug.invalidPrecondition();
                return null;
            }
            // Plain concatenation with no separator, e.g. prefix "X" and id "42" give "X42";
            // startApConfig rebuilds the SSID the same way, so both must stay in step.
            String inputSsid = apPrefix + actionInfo.getDeviceId().getValue();

            // the phone must already be connected to the device's own AP
            if (!WifiUtils.getInstance().init(context).isConnectedTo(inputSsid)) {
                // The message is only logged; the caller sees just the null return.
                String text = String.format("Please connect to device AP (i.e. %s)", inputSsid);
                Debug.logError(text);
                return null;
            }

            return new PairWifiViaApMode(context, actionInfo, callback);
        }


        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {

            // onStartAction returns at once; APManager is set up and started later, on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(() -> startApConfig());

        }

        private void startApConfig() {

            // Re-derives the SSID from the action info instead of keeping it from create; on a
            // null prefix it returns after reporting, setting no state or result.
            String apPrefix = getIActionInfo().getActionInfo().getApPrefix();
            if (apPrefix == null) {
                Debug.invalidPrecondition();
                return ;
            }
            String inputSsid = apPrefix + getIActionInfo().getActionInfo().getDeviceId().getValue();



            // The local APDeviceConfig subclass is used so the packet can be built with the
            // context; the device password passed is the encrypted form held by DevicePassword.
            com.landalia.device.entity.APDeviceConfig config = new APDeviceConfig(
                    context,
                    getIActionInfo().getActionInfo().getWifiSsid(),
                    getIActionInfo().getActionInfo().getWifiPassword(),
                    inputSsid,
                    getIActionInfo().getActionInfo().getPassword().getEncryptedPassword()
            );
            // The constructor takes no device id, so it is set here; buildApPacket reads it back
            // through getDeviceId.
            config.setDeviceId(getIActionInfo().getActionInfo().getDeviceId().getValue());
            APManager.getInstance().init(context).config(config).start(new ResultCallback() {
                @Override
                public void onStart() {
                    // Only the library's start notification moves the action to ACTION_START.
                    setActionState(new ActionState(ActionState.ACTION_START));
                }

                @Override
                public void onError(Throwable error) {
                    // Both error paths end the action with a result; onSuccess passes the id and code
                    // through unchanged.
                    setActionResult(error);
                }

                @Override
                public void onSuccess(String deviceId, int errorCode) {
                    // The raw id string is wrapped in DeviceId, and errorCode is kept even on
                    // success.
                    ActionResponse actionResponse = new ActionResponse(new DeviceId(deviceId), errorCode);
                    setActionResult(actionResponse);
                }

                @Override
                public void onFailure(String deviceId, int errorCode) {
                    // Only code 0 reports ACTION_END. Every code ends the action as failed, with a
                    // response carrying the id and code.
                    if (errorCode == 0) {
                        setActionState(new ActionState(ActionState.ACTION_END));
                    }
                    setActionResult(RESULT_ACTION_FAIL, () -> new ActionResponse(new DeviceId(deviceId), errorCode));

                }
            });
        }

        /**
         * Subclasses supply isValid. The constructor fills apPrefix from getLibDir; when that is
         * null it reports the broken precondition but still stores null, and create then returns
         * null.
         */
        public abstract static class ActionInfo extends DeviceIdAndPasswordInfo {


            public String apPrefix;

            public String wifiSsid;
            public String wifiPassword;


            public ActionInfo(DeviceId deviceId,
                              DevicePassword devicePassword,
                              String wifiSsid,
                              String wifiPassword) {
                super(deviceId, devicePassword);

                // May create the WrapperUDPLib singleton as a side effect.
                String libDir = WrapperUDPLib.getInstance().getLibDir();
                if (libDir == null) {
                    Debug.invalidPrecondition();
                }
                this.apPrefix = libDir;

                this.wifiSsid = wifiSsid;
                this.wifiPassword = wifiPassword;
            }



            public abstract boolean isValid();




            public String getApPrefix() {
                return apPrefix;
            }

            public String getWifiPassword() {
                return wifiPassword;
            }

            public String getWifiSsid() {
                return wifiSsid;
            }
        }


        public static class ActionState extends ActionStateCode {

            public final static int ACTION_START = 1;
            public final static int ACTION_END = 2;

            @IntDef({ACTION_START, ACTION_END})
            public @interface Code {
            }

            public ActionState(@ActionState.Code int code) {
                super(code);
            }

        }

        /**
         * Carries the id and code exactly as the AP library reported them.
         */
        public static class ActionResponse {
            public DeviceId deviceId;

            public int errorCode;

            public ActionResponse(DeviceId deviceId, int errorCode) {
                this.deviceId = deviceId;
                this.errorCode = errorCode;
            }
        }
    }

    /**
     * Collects devices found by a shake scan, reports each newly seen one as a state, and ends
     * with the full list as the result.
     */
    public static class ScanLanDevice extends GroupActionWithoutTimeout<ScanLanDevice.ActionInfo, ScanLanDevice.ActionState, List<LocalDevice>> {



        /**
         * Raw map keyed by device.getId(); LinkedHashMap keeps discovery order, so the result list
         * follows the order devices first appeared.
         */
        public Map deviceMap;


        /**
         * Private, so startScanLanDevice is the only way to create and start a scan.
         */
        private ScanLanDevice(ActionInfo actionInfo, SimpleStateAndCustomResponseCallback<ActionInfo, ActionState, List<LocalDevice>> callback) {
            super(actionInfo, callback);

            this.deviceMap = new LinkedHashMap();
        }


        public static class ActionInfo {
            /**
             * Passed to ShakeManager.setPort just before shaking starts.
             */
            public int scanPort;

            public ActionInfo(int scanPort) {
                this.scanPort = scanPort;
            }

            public int getScanPort() {
                return scanPort;
            }
        }

        /**
         * A plain holder rather than an ActionStateCode; each instance carries one newly found
         * device.
         */
        public static class ActionState  {
            public LocalDevice device;

            public ActionState(LocalDevice device) {
                this.device = device;
            }

            public LocalDevice getDevice() {
                return device;
            }
        }

        @Override
        public void onStartAction(StackTraceElement[] stackTraceElements) {

            // Deferred to the main looper, so the action may already be stopped or another scan
            // started by the time scanIfRunning runs.
            new Handler(Looper.getMainLooper()).post(() -> scanIfRunning());

        }

        private void scanIfRunning() {
            // Skips the scan when the action ended while the post was pending.
            if (!isRunning()) return;

            // Rechecks shaking because another scan may have started after startScanLanDevice's
            // check; in that case nothing is started and no result is set.
            if (ShakeManager.getInstance().isShaking() ) {
                Debug.invalidPrecondition();
                return ;
            }

            startShakeScan();

        }

        @Override
        public void releaseResource() {

            // Base resources go first, then the shared ShakeManager singleton is stopped.
            super.releaseResource();
            ShakeManager shakeManager = ShakeManager.getInstance();
            shakeManager.stopShaking();
        }

        public final void startShakeScan() {

            // The port must be set before startShake, since both act on the same ShakeManager
            // singleton.
            ShakeManager.getInstance().setPort(getIActionInfo().getActionInfo().getScanPort()).startShake(new ShakeListener() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // A completion after release is dropped, so no result follows a stopped
                    // action.
                    if (!isRunning()) return ;

                    // Copies the values into a new list, so later map changes don't reach the
                    // caller; no devices gives an empty list.
                    List<LocalDevice> devices = new ArrayList(deviceMap.values());
                    setActionResult(devices);



                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                    // Unlike onCompleted, this sets the error result without checking isRunning.
                    setActionResult(error);

                }

                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onNext(LocalDevice device) {
                    // Null devices are ignored, neither reported nor stored.
                    if (device == null) return ;

                    // report each device only once
                    boolean isContained = deviceMap.containsKey(device.getId());
                    if (isContained) return ;

                    // The state goes out before the device is stored; e.g. A, A, B yields states A
                    // then B, and result [A, B].
                    ScanLanDevice.ActionState actionState = new ScanLanDevice.ActionState(device);
                    setActionState(actionState);

                    deviceMap.put(device.getId(), device);
                }
            });
        }
    }

    /**
     * Overrides packet building so it goes through MyUtils with the context; every other field
     * comes from the base config getters.
     */
    public static class APDeviceConfig extends com.landalia.device.entity.APDeviceConfig {
        public Context context;

        public APDeviceConfig(Context context, String wifiSsid, String wifiPassword, String apSsid, String devicePassword) {
            super(wifiSsid, wifiPassword, apSsid, devicePassword);

            this.context = context;
        }

        @Override
        public byte[] buildApPacket() {
            // The device id here is the one set through config.setDeviceId in startApConfig.
            return MyUtils.getApSendWifi(context, getDeviceId(), getWifiSsid(), getWifiPassword(), getSsidType().getValue(), getDevicePassword());
        }
    }


}
