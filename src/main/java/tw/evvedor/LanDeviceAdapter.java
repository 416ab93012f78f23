/*
 * Lists the devices found by a LAN search and drives the first step of adding one of them. Rows
 * are rebuilt from the shared info map and sorted by UID, and the stored warranty product type
 * sets each row's icon and model. Clicking an unadded row makes it the single selection and calls
 * startConnection. The EventBus handlers then follow connection and UART events for that UID until
 * they switch to an add-device fragment or clear the selection. The handlers receive nothing until
 * registerEventBus has been called.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.thingclips.smart.android.hardware.bean.HgwBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.events.PtConnectionEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.evvedor.addDeviceTuya.TuyaLanSearchInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.PKWarrantyCode;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class LanDeviceAdapter extends BaseAdapter {

    /**
     * Counts UART timeouts on a verified connection for the current selection; startAddDevice
     * resets it to zero, and the fourth timeout gives up.
     */
    public int retryCount;

    /**
     * Cached child views of one row, stored as the row view's tag by createItemView and read back
     * in getView.
     */
    public static class ViewHolder {

        public SquareLayout squareLayout = null;
        public ImageView icon = null;
        public TextView subtitle = null;
        public TextView uidText = null;
        public ProgressBar progressBar = null;
    }

    public LayoutInflater inflater = null;
    /**
     * Sorted snapshot of infoMap's values. setSearchInfos sorts it in place by UID and
     * notifyDataSetChanged replaces it, so positions passed to getView index this list, not the
     * map.
     */
    public List searchInfos;
    public Context context = null;


    /**
     * Time of the last throttled re-verify in the UART handler; null lets the next one run at
     * once.
     */
    public Date lastVerifyTime = null;
    /**
     * The one device being added. While it is non-null, row clicks are ignored and both status
     * handlers act only on events carrying its UID.
     */
    public LanSearchInfo selectedInfo = null;
    /**
     * UID that has already been sent verifyConnection for status 1002, so repeated 1002 events do
     * not verify again; clearSelection and openAddFragment reset it.
     */
    public String verifyingUid = null;
    /**
     * Source of the rows; the adapter only reads its values, copying them on each
     * notifyDataSetChanged.
     */
    public Map infoMap;



    public LanDeviceAdapter(Context context, Map infoMap) {
        super();
        this.context = context;
        this.infoMap = infoMap;

        // The uidComparator field initializer has already run when this body executes, so the sort
        // in setSearchInfos can use it; infoMap must be non-null here.
        setSearchInfos(new ArrayList(this.infoMap.values()));
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Linear scan that returns the first entry whose UID equals uid exactly (case-sensitive,
     * unlike the sort), or null when none matches.
     */
    public static LanSearchInfo findInfoByUid(List searchInfos, String uid) {
        for (LanSearchInfo info : (List<LanSearchInfo>) searchInfos) {
            if (info.getUid().equals(uid)) return info;
        }
        return null;
    }

    /**
     * Runs when an unadded row is clicked. It reads the UID from the row's text view, which
     * getView refreshed for this position before attaching the listener.
     */
    private void startAddDevice(ViewHolder viewHolder,String wifiInfo, View v) {
        String uid = viewHolder.uidText.getText().toString();

        // Only one add can run at a time, so a click during another add is ignored.
        if (selectedInfo != null) return;
        LanSearchInfo info = findInfoByUid(searchInfos, uid);
        if (info == null) {
            Debug.logError("Cannot found the lanSearchInfo, UID = " + uid);
            return;
        }

        // When the feature check reports no support, devices whose UID contains this marker are
        // refused with a logged toast.
        if (!FeatureAccessPriority.isGWellAbiSupported() && uid.contains("GW0000000000")) {
            ToastWithErrorLog.
                    makeLoggedToast(
                            inflater.getContext(),
                            "Doesn't support ChowBell device.",
                            "GWEll device not support",
                            Toast.LENGTH_LONG).
                    show();

            return;
        }

        // Clears any earlier failure colour and marks the row checked, so the refresh shows a bold
        // UID with the progress bar.
        info.setStatusFlag(null);
        info.setChecked(true);
        notifyDataSetChanged();

        // An empty product type leaves the model as the search reported it. Any non-empty type not
        // listed falls through to TCB2; for example "194" gives TCB2, the same model getView
        // assigns for it.
        if(!wifiInfo.equals("")) {
            if (wifiInfo.equals("195")) {
                info.setModel("TCB1");
            } else if(wifiInfo.equals("244")) {
                info.setModel("TuyaBell");
            } else if(wifiInfo.equals("245")) {
                info.setModel("DI01");
            } else if(wifiInfo.equals("246")) {
                info.setModel("DO01");
            } else if(wifiInfo.equals("247")) {
                info.setModel("BO01");
            } else {
                info.setModel("TCB2");
            }
        }

        // The selection is set before startConnection, because an event it posts from the main
        // thread is delivered at once, and the handler matches that event against selectedInfo.
        selectedInfo = info;
        retryCount = 0;
        // On failure clearSelection unchecks the row and sets its status flag to false, which
        // paints its UID red.
        if (!startConnection(info)) {
            clearSelection();
        }
    }

    @Override
    public int getCount() {
        // The count follows the current sorted snapshot, not the map directly.
        return searchInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Orders by UID ignoring case, so "abc" sorts before "ABD". An exception thrown by the
     * comparison is logged and the pair is treated as equal, so the sort does not abort.
     */
    public static int compareByUid(LanSearchInfo o1, LanSearchInfo o2) {
        try {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getUid(), o2.getUid());
        } catch (Exception e) {
            Debug.logError(e.toString());
            return 0;
        }
    }

    public Comparator uidComparator = (Comparator<LanSearchInfo>) (o1, o2) -> compareByUid(o1, o2);

    /**
     * Returns false when the connection cannot be exported or RDT initialisation fails.
     */
    static public boolean startConnection(LanSearchInfo info) {

        // The warranty data is fixed up from the search info before the connection is exported,
        // and the RDT layer must initialise before any session starts. Once one of the branches
        // below runs the method returns true, and the outcome then arrives by events.
        PKWarrantyCode.fixWarrantyCodeFromInfo(info);
        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(info);
        if (connection == null) {
            Debug.invalidPrecondition();
            return false;
        }

        int initCode = PKApplication.getInstance().initIOTCRDT();
        // 初始化RDT

        if (initCode < 0) {
            Debug.logError("Invalid initIOTCRDT, initCode = " + initCode);
            return false;
        }


        // A Tuya connection requires the info to be a TuyaLanSearchInfo, whose gateway is handed
        // on by event. GWell infos skip the session and go straight to the PIN flow through
        // OnDeviceSelectedWithHavePinInfo.
        if (connection instanceof TuyaConnection) {
            EventBus.getDefault().post(new OnStartAddTuyaWirelessDeviceEvent(((TuyaLanSearchInfo) info).getGateway()));
        } else if (info instanceof GWellLanSearchInfo) {
            EventBus.getDefault().post(new OnDeviceSelectedWithHavePinInfo(info));
        } else {
            // Unless the connection is already at status 1002 or 1003, a fresh session is opened
            // without a PIN and later status events drive the flow. Otherwise an event is posted
            // at once so that onMessageEvent reads the existing status and continues from it.
            if (connection.getStatus() != 1002 &&
                connection.getStatus() != 1003) {
                connection.setPinCode(null);
                connection.startSess();
                // 將tcp接頭開出來，但還沒登入
            } else {
                EventBus.getDefault().post(new PtConnectionEvent(connection.getUID(), 1));
            }
        }
        return true;
    }

    /**
     * Carries a Tuya device's gateway bean to a subscriber that starts the wireless add; this
     * adapter does not subscribe to it.
     */
    public static class OnStartAddTuyaWirelessDeviceEvent {
        public HgwBean hgwBean;

        public OnStartAddTuyaWirelessDeviceEvent(HgwBean hgwBean) {
            this.hgwBean = hgwBean;
        }

        public HgwBean getHgwBean() {
            return hgwBean;
        }
    }

    /**
     * Posted by startConnection for GWell devices and handled by this adapter's last subscriber,
     * which opens the add fragment.
     */
    public static class OnDeviceSelectedWithHavePinInfo {
        public LanSearchInfo info;

        public OnDeviceSelectedWithHavePinInfo(LanSearchInfo info) {
            this.info = info;
        }

        public LanSearchInfo getInfo() {
            return info;
        }
    }

    /**
     * A recycled view is returned untouched, with its holder still in the tag. Otherwise a new row
     * is inflated and its child views are cached in the tag that getView reads.
     */
    public View createItemView(View convertView, ViewGroup parent) {

        if (convertView != null) return convertView;
        View view = inflater.inflate(R.layout.lan_device_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
        holder.uidText = (TextView) view.findViewById(R.id.uid);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        holder.squareLayout = (SquareLayout) view.findViewById(R.id.squareLayout);
        view.setTag(holder);
        return view;
    }

    public boolean hasSelection() {
        return (selectedInfo != null);
    }

    /**
     * A device counts as added only when the application holds it and it is not flagged for
     * backend removal, so flagged devices can be added again.
     */
    public final boolean isDeviceAdded(LanSearchInfo info) {
        BasicDevice device = PKApplication.getDevice(info.getUid());
        return device == null ? false : !device.isNeedSyncBackendRemoveDeviceBit();
    }


    /**
     * Besides drawing the row, this writes the model and icon selector into the info itself, so
     * drawing a row changes the data that startConnection later uses. The subtitle is chosen in
     * order: the default string, then a model-name match, then the connected device's display
     * name.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 去樣板 查看樣板是否存在 是的話直接用生成的樣板內容
        convertView = createItemView(convertView, parent);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        String subtitle = context.getString(R.string.tcb);

        LanSearchInfo info = (LanSearchInfo) searchInfos.get(position);

        String uid = info.getUid();
        String model = info.getLanSearchDeviceName();

        // The checks run in order, so the first matching branch wins; OURANOS and APHCAM keep the
        // default subtitle.
        if (model.equals("OURANOS") || model.equals("APHCAM")) {

        } else if (model.contains("ICI1")) {
            subtitle = context.getString(R.string.fragment_add_configure_wired_doorbell_w_keypad_info_url_button);
        } else if (model.contains("ICO1") || model.contains("ICO3")) {
            subtitle = context.getString(R.string.doorbell_with_keypad_lite);
        } else if (model.contains("SC1") || model.contains("SC3")) {
            subtitle = context.getString(R.string.magnetic_door_sensor);
        }else if (model.contains("HC1")) {
            subtitle = context.getString(R.string.doorbell);
        }

        // 如果此設備已經連線的話 就用設備提供的DisplayName
        PKDevice device = PKApplication.getDevice(uid);

        if (device != null && device.getDisplayName() != null) {
            subtitle = device.getDisplayName();
        }

        // The stored warranty record is read for every row, and its product type picks wifiInfo,
        // the icon selector and the model. Types other than the six listed leave wifiInfo empty,
        // so a click will not change the model.
        tw.selvitro.model.PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(info.getUid());
        String wifiInfo = "";
        if(warrantyCode.getProductType().equals("195"))
        {
            wifiInfo = "195";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.sensorSelector);
            info.setModel("TCB1");
        }
        else if(warrantyCode.getProductType().equals("194"))
        {
            wifiInfo = "194";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.lockSelector);
            info.setModel("TCB2");
        }
        else if(warrantyCode.getProductType().equals("244"))
        {
            wifiInfo = "244";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.lockSelector);
            info.setModel("TuyaBell");
        }
        else if(warrantyCode.getProductType().equals("245"))
        {
            wifiInfo = "245";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.thermostatSelector);
            info.setModel("DI01");
        }
        else if(warrantyCode.getProductType().equals("246"))
        {
            wifiInfo = "246";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.thermostatSelector);
            info.setModel("DO01");
        }
        else if(warrantyCode.getProductType().equals("247"))
        {
            wifiInfo = "247";
            subtitle = subtitle + "";
            info.setResId(BaseDisplayDeviceItem.thermostatSelector);
            info.setModel("BO01");
        }
        viewHolder.uidText.setText(uid);
        // A checked row, meaning an add in progress, shows a bold UID and a visible progress bar.
        viewHolder.uidText.setTypeface(null, info.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        viewHolder.subtitle.setText(subtitle);
        viewHolder.progressBar.setVisibility(info.isChecked() ? View.VISIBLE : View.INVISIBLE);

        // Added rows use the selected icon, grey text and no click handler, so they cannot start
        // another add.
        if (isDeviceAdded(info)) {
            viewHolder.icon.setImageResource(info.getResId().getSelectedResId());
            viewHolder.subtitle.setTextColor(context.getResources().getColor(R.color.uclight_grey));
            viewHolder.uidText.setTextColor(context.getResources().getColor(R.color.uclight_grey));
            convertView.setClickable(false);
            convertView.setOnClickListener(null);
        } else {
            Boolean status = info.getStatusFlag();
            viewHolder.icon.setImageResource(info.getResId().getNormalResId());
            viewHolder.subtitle.setTextColor(context.getResources().getColor(R.color.dark_spring_green));

            // A null status flag (never tried, or just clicked) or true gives a grey UID; false,
            // which clearSelection sets after a failure, gives red.
            if (status == null) {
                viewHolder.uidText.setTextColor(context.getResources().getColor(R.color.uclight_grey));
            } else {
                viewHolder.uidText.setTextColor((status == true) ? context.getResources().getColor(R.color.uclight_grey) : Color.RED);
            }
          // The product type is captured in a final copy for the click lambda.
          final String pdType = wifiInfo;
            convertView.setClickable(true);
            convertView.setOnClickListener((v) -> startAddDevice(viewHolder,pdType,v));
        }
        return convertView;
    }

    /**
     * Requires a current selection, since it dereferences selectedInfo. The false status flag
     * keeps the row's UID red until the next click resets it, and the refresh rebuilds the list
     * from infoMap.
     */
    public void clearSelection() {
        verifyingUid = null;
        selectedInfo.setStatusFlag(false);
        selectedInfo.setChecked(false);
        selectedInfo = null;
        this.notifyDataSetChanged();
    }

    /**
     * Ends the selection and posts a fragment switch. Devices in the primary LAN map must be GWell
     * infos with extra info, and the enabled flag is passed on as havePinCode; all other devices
     * go to the warranty code and PIN fragment.
     */
    public void openAddFragment(LanSearchInfo info, boolean isOnline) {
        String uid = info.getUid();
        String modelName = info.getLanSearchDeviceName();

        verifyingUid = null;
        selectedInfo = null;

        if (LanSearchModel.isInPrimaryLanMap(modelName)) {
            if (!(info instanceof GWellLanSearchInfo)) {
                Debug.invalidPrecondition();
                return;
            }
            GWellLanSearchInfo gwellInfo = (GWellLanSearchInfo) info;
            boolean havePinCode = gwellInfo.isEnabled();
            String hgwInfo = gwellInfo.getExtraInfo();

            if (hgwInfo == null) {
                Debug.invalidPrecondition();
                return;
            }

            CurrentFragmentSwitchEvent event = new CurrentFragmentSwitchEvent(
                    FragmentAddNewDoorbellPinWiredNetwork.newInstance(
                            uid,
                            modelName,
                            havePinCode,
                            hgwInfo));

            EventBus.getDefault().post(event);
        }
        else {
            CurrentFragmentSwitchEvent event = new CurrentFragmentSwitchEvent(
                    FragmentAddWarrantyCodeAndPin.newInstance(
                            uid,
                            modelName));

            EventBus.getDefault().post(event);
        }
    }

    /**
     * EventBus throws when an object registers twice, so registration is checked first; pair this
     * call with unregisterEventBus.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sorts the given list in place, so callers pass a list they own; both callers here pass a new
     * ArrayList.
     */
    public void setSearchInfos(List searchInfos) {
        this.searchInfos = searchInfos;

        Collections.sort(this.searchInfos, uidComparator);
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Each refresh rebuilds the snapshot from infoMap before redrawing, so devices added to or
     * removed from the map appear on the next refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        setSearchInfos(new ArrayList(infoMap.values()));
        super.notifyDataSetChanged();
    }

    /**
     * Handles connection status changes on the main thread. Only events for the selected UID
     * count, and the status is read from the connection, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtConnectionEvent event) {

        String uid = event.getUID();
        LanSearchInfo info = this.selectedInfo;
        if (info == null || !info.getUid().equals(uid)) {
            return;
        }

        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(info);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        int status = connection.getStatus();
        if (status == -1) {
            return;
        }

        // 1000 and 1001 wait for more events. 1002 triggers one verify per UID, and 1003 opens the
        // add fragment. Any other status ends the selection with a toast, and 1007 gets its own
        // message.
        switch (status) {
            case 1000:
            case 1001:
                break;
            case 1002: {
                if (verifyingUid != null && verifyingUid.equals(uid)) {
                    break;
                }

                verifyingUid = uid;
                connection.verifyConnection();
                break;
            }
            case 1003: {
                openAddFragment(info, false);
                break;
            }

            default: {
                // The toast needs a context, so a missing one stops before the selection is
                // cleared.
                Context saveContext = context;
                if (saveContext == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                clearSelection();

                switch (connection.getStatus()) {
                    case 1007:
                        ToastWithErrorLog.
                                makeLoggedToast(
                                        saveContext,
                                        saveContext.getString(R.string.camera_force_resync_need_change_password),
                                        "uid = " + uid,
                                        Toast.LENGTH_LONG).
                                show();
                        break;
                    default:
                        ToastWithErrorLog.
                                makeLoggedToast(
                                        saveContext,
                                        "Connection Status: " + connection.getStatus(),
                                        "uid = " + uid,
                                        Toast.LENGTH_LONG).
                                show();
                }
                break;
            }
        }
    }

    /**
     * Handles UART replies for the selected UID. Type 0 opens the add fragment once the connection
     * is verified, type 2 handles timeouts with retries, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        Debug.logVerbose(String.format(
                "[PtUartResponseEvent] Cmd = %s, Uid = %s, Type = %s, isTimeOut = %s",
                event.getCommand(),
                event.getUUID(),
                String.valueOf(event.getType()),
                event.isTimeOut()));

        String uid = event.getUUID();

        LanSearchInfo info = this.selectedInfo;
        if (info == null || !info.getUid().equals(uid)) {
            return;
        }

        IConnection connection = LanSearchModel.exportLanDeviceNetConnection(info);
        if (connection == null) {
            Debug.invalidPrecondition();
            return;
        }

        switch (event.getType()) {
            case 0:
                if (connection.isVerified()) {
                    // Throttle re-verification to at most once per second
                    if (connection instanceof PKRdtConnection && connection.getDeviceInfo() == null) {
                        Date now = new Date();
                        // Example: if the last verify was at time t, a reply at t+800 ms is
                        // dropped and one at t+1200 ms verifies again. The return keeps the
                        // fragment from opening until device info has arrived.
                        if (lastVerifyTime == null || (now.getTime() - lastVerifyTime.getTime()) > 1000) {
                            connection.verifyConnection();
                            lastVerifyTime = now;
                        }
                        return;
                    }

                    openAddFragment(info, true);
                }
                break;
            case 2:
                if (event.isTimeOut()) {

                    if (connection.isVerified()) {
                        // With retryCount reset to 0 by startAddDevice, timeouts one to three
                        // re-verify. The fourth shows a toast, clears the selection and stops the
                        // session.
                        retryCount++;
                        if (retryCount > 3) {
                            ToastWithErrorLog.
                                    makeLoggedToast(
                                            context,
                                            "The device maybe not yet open wifi function, please try again",
                                            "uid = " + uid,
                                            Toast.LENGTH_SHORT).
                                    show();
                            clearSelection();
                            connection.stopSess();
                        }
                        else {
                            connection.verifyConnection();
                        }
                    }
                    else if (connection instanceof PKRdtConnection) {
                        // An unverified RDT connection that times out still goes to the add
                        // fragment, while other unverified connections ask the user to retry and
                        // clear the selection.
                        openAddFragment(info, false);
                    }
                    else {
                        ToastWithErrorLog.
                                makeLoggedToast(
                                        context,
                                        context.getString(R.string.please_retry),
                                        "uid = " + uid,
                                        Toast.LENGTH_SHORT).
                                show();
                        clearSelection();
                    }
                }
                else if (connection.isVerified()) {
                    // A type 2 reply that is not a timeout also opens the fragment once the
                    // connection is verified.
                    openAddFragment(info, true);
                }
                break;
        }
    }

    /**
     * Receives the event that startConnection posts for GWell devices; it opens the add fragment
     * without any session status check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OnDeviceSelectedWithHavePinInfo event) {
        openAddFragment(event.getInfo(), false);
    }
}
