/*
 * Finds devices on the local network by three routes and reports them through the default
 * EventBus. The Tutk search runs on a static background thread, keeps only results whose device
 * name is a known model, removes duplicate uids and posts one finished event. The GWell scan posts
 * one event per state change and then a finished event with all devices. The Tuya search posts one
 * event per gateway found and is capped by a counter. The rest turns a found device into a
 * connection, reusing a known device's connection by uid or creating a new LAN one, and checks
 * names against the model tables in PKLanSearchModelMap.
 */
package tw.evvedor.model;

import android.content.Context;

import com.google.gson.Gson;
import com.landalia.device.entity.LocalDevice;
import com.thingclips.smart.android.hardware.bean.HgwBean;
import com.thingclips.smart.home.sdk.api.IGwSearchListener;
import com.thingclips.smart.sdk.api.IThingActivator;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKWarrantyCode;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.INetConnection;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.solbelio.wrapper.WrapperUDPLib;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceId;
import tw.evvedor.LanSearchInfo;
import tw.evvedor.PKApplication;
import tw.calrinor.TuyaLib;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.action.data.IActionState;
import tw.lanmeto.log.Debug;

public class LanSearchModel {

    /**
     * Event carrying a raw list of st_LanSearchInfo2 entries from the Tutk search.
     */
    public static class TutkLanSearchFoundNewDeviceEvent {
        public ArrayList infos;

        public TutkLanSearchFoundNewDeviceEvent(ArrayList infos) {
            this.infos = infos;
        }

        public ArrayList getInfos() {
            return infos;
        }
    }

    /**
     * Because it is a subclass, EventBus with its default event inheritance also delivers it to
     * subscribers of TutkLanSearchFoundNewDeviceEvent; its list is null when nothing was found.
     */
    public static class TutkLanSearchFinishedEvent extends TutkLanSearchFoundNewDeviceEvent {
        public TutkLanSearchFinishedEvent(ArrayList infos) {
            super(infos);
        }
    }






    public static class GWellLanSearchInfo {

        public LocalDevice localDevice;

        public GWellLanSearchInfo(LocalDevice localDevice) {
            this.localDevice = localDevice;
        }

        public String getDeviceName() {
            return localDevice.getName();
        }
        /**
         * Converts the GWell device id into the uid form used by GWellDoorBellConnection.
         */
        public String getUid2() {
            return GWellDoorBellConnection.convertToUID(new DeviceId(localDevice.getId()));
        }
        public boolean isOnline() {
            // Only a flag value of exactly 1 counts as online.
            return localDevice.getFlag() == 1;
        }
        public String getDeviceType() {
            return "TCB1";
        }

    }

    public static class GWellLanSearchFinishedEvent {
        public List devices;

        public GWellLanSearchFinishedEvent(List devices) {
            this.devices = devices;
        }
    }

    public static class GWellLanSearchFoundNewDeviceEvent {
        public GWellLanSearchInfo info;

        public GWellLanSearchFoundNewDeviceEvent(GWellLanSearchInfo info) {
            this.info = info;
        }

        public GWellLanSearchInfo getInfo() {
            return info;
        }
    }





    /**
     * Holds the most recent search thread; starting a new search interrupts the previous one if it
     * is still alive.
     */
    public static Thread searchThread;
    public static Thread startLanSearchThread() {
        if (searchThread != null && searchThread.isAlive()) {
            searchThread.interrupt();
        }
        searchThread = new Thread(() -> {
            runTutkLanSearch();
        });
        searchThread.start();
        return searchThread;
    }

    public static void runTutkLanSearch() {
        // Keyed by decoded uid, so a device reported twice is kept once, and the later entry wins.
        Map map = new HashMap();

        ArrayList l;
        // The interrupt is checked only here, before searching; once searchTutkLanDevices has
        // started, it runs to its end.
        if (searchThread.isInterrupted()) {
            return;
        }
        // Fixed arguments: a listen-time array of length 20 and a timeout of 1000, both passed
        // through to IOTC_Lan_Search2.
        l = searchTutkLanDevices(20, 1000);
        // collectLanDeviceInfos fills the map as a side effect inside this log call, so removing
        // the log line would leave the map empty and post null.
        Debug.logSimple("found TutkLanDev list phase 3,\n = " + collectLanDeviceInfos(map, l));
        // Posts null rather than an empty list when nothing was found, so subscribers must check
        // for null.
        EventBus.getDefault().post(new TutkLanSearchFinishedEvent(map.size() > 0 ? new ArrayList(map.values()) : null));
    }

    public static String collectLanDeviceInfos(Map map, ArrayList l) {
        // A null list, which comes from a failed IOTC init, gives the text "null" and leaves the
        // map unchanged.
        if (l == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        for (st_LanSearchInfo2 info : (ArrayList<st_LanSearchInfo2>) l) {
            String uid = LanSearchInfo.decodeUid(info);
            map.put(uid, info);
            // The returned text is only for logging; two uids A and B give "A, B, " with a
            // trailing separator.
            sb.append(uid);
            sb.append(", ");
        }
        return sb.toString();
    }

    public static ArrayList searchTutkLanDevices(int listCount, int timeout) {
        ArrayList<st_LanSearchInfo2> list = null;
        int ret = PKApplication.getInstance().initIOTCRDT();
        // A negative init result skips the search and returns null; a successful init with no
        // results returns an empty list.
        if (ret >= 0) {
            int[] iOTCListenTime = new int[listCount];
            st_LanSearchInfo2[] infos = IOTCAPIs.IOTC_Lan_Search2(iOTCListenTime, timeout);
            list = new ArrayList<>();
            if (infos != null) {
                for (int i=0; i<infos.length; i++) {
                    try {
                        String uid = new String(infos[i].UID, "UTF-8");
                        String devType = new String(infos[i].DeviceName, "UTF-8");
                        String ip = new String(infos[i].IP, "UTF-8");
                        // The device name, decoded as UTF-8, is the filter key: empty names and
                        // names missing from getAllModels() are dropped, so only known models
                        // reach the caller.
                        if (!devType.isEmpty()) {
                            if (PKLanSearchModelMap.getAllModels().containsKey(devType)) {
                                list.add(infos[i]);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // A decoding failure drops only this entry, and the loop goes on with the
                        // rest.
                        Debug.logError(e.toString());
                    }
                }
            }
        }

        return list;
    }






    public static WrapperUDPLib.ScanLanDevice searchGWellLanDevices() {
        // Returns null without scanning when the build or ABI does not support GWell, or when no
        // setup service is available.
        if (!FeatureAccessPriority.isGWellAbiSupported()) {
            return null;
        }

        DevSetupService setupService = GWellDoorBellLib.getSetupService();
        if (setupService == null) {
            Debug.invalidPrecondition();
            return null;
        }

        // Results are posted from the callbacks below; onFailure posts nothing, so subscribers get
        // no finished event after a failure.
        return setupService.scanLanDevice(new WrapperUDPLib.ScanLanDevice.ActionInfo(2000), new GWellActionCallback<WrapperUDPLib.ScanLanDevice.ActionInfo, WrapperUDPLib.ScanLanDevice.ActionState, List<LocalDevice>>() {
            @Override
            public void onFailure(IActionInfo actionInfo, Throwable t) {
            }

            @Override
            public void onResponse(IActionInfo actionInfo, IActionResponse response, int statusCode) {
                List l = new ArrayList();
                // A null response still posts a finished event, with an empty list.
                if (response != null) {
                    for (LocalDevice localDevice : (List<LocalDevice>) response.getResponse()) {
                        l.add(new GWellLanSearchInfo(localDevice));
                    }
                }

                EventBus.getDefault().post(new GWellLanSearchFinishedEvent(l));
            }

            @Override
            public void onStateChange(IActionInfo actionInfo, IActionState state) {
                // Each state change is read as one found device and posted at once, so a device
                // posted here can appear again in the finished list.
                super.onStateChange(actionInfo, state);
                EventBus.getDefault().post(new GWellLanSearchFoundNewDeviceEvent(new GWellLanSearchInfo(((WrapperUDPLib.ScanLanDevice.ActionState) state.getState()).getDevice())));
            }
        });
    }






    /**
     * Counts startTuyaSearch calls since the last reset; once it reaches 10, further searches are
     * refused.
     */
    public static int tuyaSearchCount = 0;
    public static IThingActivator thingActivator;

    public static class TuyaWirelessDeviceFoundEvent {
        public HgwBean bean;

        public TuyaWirelessDeviceFoundEvent(HgwBean bean) {
            this.bean = bean;
        }

        public HgwBean getBean() {
            return bean;
        }
    }

    public static class TuyaWirelessOtherStatusEvent {
        public String deviceId;
        public String statusText;

        public TuyaWirelessOtherStatusEvent(String deviceId, String statusText) {
            this.deviceId = deviceId;
            this.statusText = statusText;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getStatusText() {
            return statusText;
        }
    }

    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////

    public static boolean isWarrantyType6(PKWarrantyCode warrantyCode) {
        // The product type becomes a two-digit uppercase hex model string before the image type
        // lookup: 10 gives "0A" and 255 gives "FF", while values above 255 give more digits.
        return tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(warrantyCode)
                && tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(String.format("%02X", Integer.valueOf(warrantyCode.getProductType()))) == 6;
    }

    public static boolean isWarrantyType7(PKWarrantyCode warrantyCode) {
        // Same test as isWarrantyType6, but for image type 7.
        return tw.evvedor.model.wrapper.PKWarrantyCode.isCodeValid(warrantyCode)
                && tw.evvedor.model.wrapper.PKWarrantyCode.getImageTypeFromModel(String.format("%02X", Integer.valueOf(warrantyCode.getProductType()))) == 7;
    }

    public static void resetTuyaSearchCount() {
        tuyaSearchCount = 0;
    }

    /**
     * Supplies the values the export methods need to find or create a connection for a found
     * device.
     */
    public interface ILanSearchInfo {

        String getUid();

        String getLanSearchDeviceName();

        String getBtAddressWithValidFormat();

        String getAwsEndpointStr();

    }

    public static IConnection resolveBtConnection(String uid, String LanSearchDeviceName, String BtAddressWithValidFormat) {
        // A device already known by uid keeps its own Bluetooth connection; otherwise a new LAN
        // Bluetooth connection is built from the search values.
        BasicDevice device = PKApplication.findDeviceByUid(uid);
        if (device != null) {
            return device.getBtConnection();
        } else {
            return PKApplication.createLanBtConnection(uid, LanSearchDeviceName, BtAddressWithValidFormat);
        }
    }

    public static IConnection exportLanDeviceBtConnection(ILanSearchInfo iLanSearchInfo) {
        IConnection c = resolveBtConnection(iLanSearchInfo.getUid(), iLanSearchInfo.getLanSearchDeviceName(), iLanSearchInfo.getBtAddressWithValidFormat());
        // Either source can give something that is not a Bluetooth connection, null included; that
        // case is logged with all three inputs and returns null.
        if (c instanceof IBtConnection) {
            return c;
        } else {
            Debug.logError("Cannot exportLanDeviceBtConnection, uid = " + iLanSearchInfo.getUid()
                    + ", LanSearchDeviceName = " + iLanSearchInfo.getLanSearchDeviceName()
                    + ", BtAddressWithValidFormat = " + iLanSearchInfo.getBtAddressWithValidFormat());
            return null;
        }
    }



    public static IConnection resolveConnection(String uid, String LanSearchDeviceName) {
        BasicDevice device = PKApplication.findDeviceByUid(uid);
        if (device != null) {
            // Returns the known device's main connection of any kind; for an unknown uid, a LAN
            // net connection is made with a null endpoint.
            return device.getConnection();
        } else {
            return PKApplication.createLanNetConnection(uid, LanSearchDeviceName, null);
        }
    }

    public static IConnection resolveNetConnection(String uid, String LanSearchDeviceName, String AwsEndpointStr) {
        BasicDevice device = PKApplication.findDeviceByUid(uid);
        if (device != null) {
            return device.getNetConnection();
        } else {
            // The endpoint string is used only when no device with this uid is known.
            return PKApplication.createLanNetConnection(uid, LanSearchDeviceName, AwsEndpointStr);
        }
    }

    public static IConnection exportLanDeviceNetConnection(ILanSearchInfo iLanSearchInfo) {
        IConnection c = resolveNetConnection(iLanSearchInfo.getUid(), iLanSearchInfo.getLanSearchDeviceName(), iLanSearchInfo.getAwsEndpointStr());
        // A null or non-net connection is logged with all three inputs and returns null.
        if (c instanceof INetConnection) {
            return c;
        } else {
            Debug.logError("Cannot exportLanDeviceNetConnection, uid = " + iLanSearchInfo.getUid()
                    + ", LanSearchDeviceName = " + iLanSearchInfo.getLanSearchDeviceName()
                    + ", AwsEndpointStr = " + iLanSearchInfo.getAwsEndpointStr());
            return null;
        }
    }



    /**
     * The tertiary map here is the SC model table.
     */
    public static boolean isInTertiaryLanMap(String warrantCodeNDevName) {
        return PKLanSearchModelMap.getScModels().containsKey(warrantCodeNDevName);
    }

    /**
     * Primary means the TCB model table and secondary means the Tuya table.
     */
    public static boolean isInPrimaryLanMap(String warrantCodeNDevName) {
        return PKLanSearchModelMap.getTcbModels().containsKey(warrantCodeNDevName);
    }

    public static boolean isInSecondaryLanMap(String warrantCodeNDevName) {
        return PKLanSearchModelMap.getTuyaModels().containsKey(warrantCodeNDevName);
    }

    public static boolean isKnownLanDevice(String warrantCodeNDevName) {
        // Known means present in the SC or TCB table; a name found only in the Tuya table does not
        // count.
        return PKLanSearchModelMap.getScModels().containsKey(warrantCodeNDevName)
                || PKLanSearchModelMap.getTcbModels().containsKey(warrantCodeNDevName);
    }

    public static IThingActivator startTuyaSearch(Context context) {
        // Calls 1 to 10 each start a search; from the 11th on, null is returned until
        // resetTuyaSearchCount sets the count back to 0.
        if (tuyaSearchCount == 10) {
            return null;
        }

        tuyaSearchCount++;
        // The search runs through TuyaLib, and each gateway found is logged as JSON and posted;
        // this method does not wait for results.
        TuyaLib.searchGateways(new IGwSearchListener() {
            @Override
            public void onDevFind(HgwBean hgwBean) {
                Debug.logVerbose("Tuya有線新增__發現設備 = " + (new Gson()).toJson(hgwBean));
                EventBus.getDefault().post(new TuyaWirelessDeviceFoundEvent(hgwBean));
            }
        });

        return thingActivator;
    }

}
