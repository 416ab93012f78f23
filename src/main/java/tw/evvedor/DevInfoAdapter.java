/*
 * Builds and fills a RecyclerView list of information rows for one device: name, sessions,
 * battery, Wi-Fi, notification, gate PIN, time zone, firmware, IP address, local ID and the app
 * version. The constructor looks up the device and its connection by id and picks an ordered set
 * of string resource IDs. It narrows that set first by connection type and then by connection
 * status, and stores the surviving rows as localized title strings in items. onBindViewHolder
 * matches each row by its title text, fills it from the device or connection, and for some rows
 * attaches a click listener that opens a dialog, switches fragments, or posts an EventBus event.
 * When firmware or device info is still missing, a delayed runnable asks the connection to read
 * device info again.
 */
package tw.evvedor;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.thingclips.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IBtConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IGateConnection;
import tw.selvitro.model.connection.IViewIPCamConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.selvitro.model.connection.PKRdtConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.product.IProduct;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.selvitro.model.utils.EnableState;
import tw.selvitro.model.utils.StringRegularExpression;
import tw.selvitro.model.wifiApInfo.PkWifiAp;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.calrinor.family.FamilyManager;
import tw.lanmeto.log.Debug;

public class DevInfoAdapter extends RecyclerView.Adapter<DevInfoAdapter.ViewHolder> {

    /**
     * The context supplies every string, color and inflater used by this adapter, and every row is
     * identified by its localized title text.
     */
    public Context context = null;
    public String deviceId = null;
    public PKDevice device = null;
    public IConnection connection = null;
    /**
     * Compared only against 1 and 2 in updateItemsForConnection; any other value, including this
     * default, adds no time or light row for a PKAvapiConnection.
     */
    public int connectionMode = -1;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the adapter; the adapter must be constructed on a thread that has a looper.
     */
    public Handler handler = new Handler();
    /**
     * Selects which door of a relay trigger the name row shows, and is passed on to the name
     * editor dialog.
     */
    public int doorIndex;

    public FragmentManager fragmentManager;
    /**
     * WIFI SIGNAL pic
     */
    public static int signalLevelCount = 0;//RSSI分幾個等級
    public static int signalPercentStep = 0;//RSSI每格app Icon需增加%
    public static int[] signalIconIds = null;//RSSI level to the app Icon

    /**
     * Display list
     */
    public ArrayList items;

    /**
     * The constructor only stores the item view; onCreateViewHolder looks up and assigns the four
     * child views after it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public ProgressBar progress;
        public TextView subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Decides once which rows exist, and in what order; items is not rebuilt later, so
     * notifyDataSetChanged only rebinds the same titles.
     */
    public DevInfoAdapter(final Context context, final String deviceId, final int doorIndex, final int connectionMode, FragmentManager fragmentManager) {
        this.context = context;
        this.deviceId = deviceId;
        this.doorIndex = doorIndex;
        this.connectionMode = connectionMode;
        this.fragmentManager = fragmentManager;

        // Both lookups go through PKApplication by id. A missing device or connection is only
        // logged here, and the code below still dereferences device.
        device = PKApplication.getDevice(deviceId);
        connection = PKApplication.getConnection(deviceId);

        if ((device == null) || (connection == null)) {
            Debug.invalidPrecondition();
        }

        // Item 順序
        final ArrayList resIds = new ArrayList();
        // The order of additions is the order on screen, because filterVisibleItems keeps this
        // list's order.
        resIds.add(2131886469);  // device name
        // The test uses the device's own connection, not the connection field, so a device whose
        // connection is a TuyaConnection never gets a sessions row.
        if (( device != null) && !(device.getConnection() instanceof TuyaConnection)){
            resIds.add(2131886491);  // sessions
        }
        // Added only when the product reports View.VISIBLE for battery status; any other
        // visibility value leaves the battery row out.
        if (device != null && device.getProductOrCreate() != null && device.getProductOrCreate().devStatusBatteryVisible() == View.VISIBLE) {
            resIds.add(2131886466);  // battery
        }
        // For types other than WBT01 and WBT01_ONLY_BT, the Wi-Fi row needs both the feature check and
        // a net connection. For those two types it depends only on priority 3.
        if (!device.getUuidType().equals("WBT01_ONLY_BT") && !device.getUuidType().equals("WBT01")) {
            if (FeatureAccessPriority.isNonTuyaThirdFeatureEnabled(device) && (device.getNetConnection() != null)) {
                resIds.add(2131887661);  // Wi-Fi SSID
            }
        } else if (device.getPriority() == 3) {
            resIds.add(2131887661);  // Wi-Fi SSID
        }

        resIds.add(2131886482);  // notification
        // Even when this adds the gate PIN row, updateItemsForConnection hides it for Bluetooth
        // connections, and disableUnavailableItems hides it when the device is not online and
        // verified.
        if (FeatureAccessPriority.isGateFeatureEnabled(device)){
            resIds.add(2131887645);  // gate PIN
        }
        // This unlabeled row is bound later to the app version name, and no filter step ever hides
        // it.
        resIds.add(2131886465);
        resIds.add(2131886492);  // time zone
        if(FeatureAccessPriority.isNonTuyaFeatureEnabled(device)) {
            resIds.add(2131886470);  // gate firmware / module info
        }
        if (FeatureAccessPriority.isNonTuyaSecondFeatureEnabled(device)) {
            resIds.add(2131886495);  // module firmware
        }
        resIds.add(2131886471);  // IP address
        resIds.add(2131886493);  // local ID

        // Every chosen ID starts out visible. The two passes below can only turn entries off or
        // keep them, because setItemEnabled changes existing keys only.
        HashMap resIdVisibilities = new HashMap();
        for (final Object rid : resIds) {
            final Integer rId = (Integer) rid;
            final Boolean visible = true;
            resIdVisibilities.put(rId, visible);
        }
        // Order matters: the status pass runs last, so an unverified or offline device loses its
        // rows even when the connection type would show them.
        updateItemsForConnection(resIdVisibilities, connection);
        disableUnavailableItems(resIdVisibilities, device);

        items = filterVisibleItems(resIds, resIdVisibilities);
    }

    /**
     * Walks resIds in order and keeps each ID whose map value is true, resolving it to its string.
     * For IDs 1, 2, 3 mapped to true, false and true, the result holds the strings for 1 and 3. An
     * ID that is missing from the map or mapped to null is skipped.
     */
    public final ArrayList filterVisibleItems(final ArrayList resIds, final HashMap resIdVisibilities) {
        ArrayList displayItems = new ArrayList();

        for (final Object rid : resIds) {
            final Integer rId = (Integer) rid;

            if (!resIdVisibilities.containsKey(rId)) {
                continue;
            }

            final Boolean resIdVisibility = (Boolean) resIdVisibilities.get(rId);
            // The map holds Boolean values, so the null check keeps a stored null from throwing
            // during unboxing.
            if ((resIdVisibility != null) && (resIdVisibility)) {
                final String rowItem = context.getString(rId);
                displayItems.add(rowItem);
            }
        }

        return displayItems;
    }

    /**
     * Derives five flags from the connection's runtime type and writes them into the map, but only
     * for rows the constructor added. For example, a PKAvapiConnection with connectionMode 2 sets
     * sessions and time to true. The light flag stays false unless the connection is also an
     * IGateConnection or a TuyaConnection, so the gate firmware row is hidden in that case.
     */
    public final void updateItemsForConnection(final HashMap resIdVisibilities, final IConnection connection) {
        boolean sessionsVisibility = false;
        boolean ipAddressVisibility = false;
        boolean notifyLoginVisibility = false;
        boolean timeInfoVisibility = false;
        boolean lightControlVisibility = false;

        if (connection instanceof PKAvapiConnection) {
            sessionsVisibility = true;
            // In mode 1 only an APHCAM uuid type gains the time and light rows; mode 2 gains only
            // the time row.
            switch (connectionMode) {
                case 1:
                    if ("APHCAM".equals(connection.getUuidType())) {
                        timeInfoVisibility = true;
                        lightControlVisibility = true;
                    }
                    break;
                case 2:
                    timeInfoVisibility = true;
                    break;
            }
        }
        else if (connection instanceof GWellDoorBellConnection) {
            sessionsVisibility = true;
            timeInfoVisibility = true;
        }
        else if (connection instanceof Wbt01Connection) {
            ipAddressVisibility = true;
        }
        else if (connection instanceof BtWbt01Connection) {
            if (device.getNetConnection() != null){
                ipAddressVisibility = true;
            }
        }
        else if (connection instanceof PKRdtConnection){
            ipAddressVisibility = true;
            sessionsVisibility = true;
        }
        else {
            Debug.needTodo();
            // Any connection type not matched above keeps only the sessions flag, which is still
            // subject to getSessions being non-null.
            sessionsVisibility = true;
        }

        // Runs after the type chain, so a gate connection gains the light flag whatever branch it
        // took above.
        if (connection instanceof IGateConnection) {
            lightControlVisibility = true;
        }

        // Any Bluetooth connection hides the gate PIN row, even when the feature check added it.
        if (connection instanceof IBtConnection) {
            setItemEnabled(resIdVisibilities, 2131887645, false);
        }

        // Checked after the chain, so for a TuyaConnection these three flags end up true no matter
        // what the chain set.
        if(connection instanceof TuyaConnection){
            ipAddressVisibility = true;
            timeInfoVisibility = true;
            lightControlVisibility = true;
        }

        // The flag alone is not enough; a row whose data is still null is hidden, so the sessions
        // and IP rows need a non-null value from the connection.
        setItemEnabled(resIdVisibilities, 2131886491, sessionsVisibility && (connection.getSessions() != null));

        setItemEnabled(resIdVisibilities, 2131886471, ipAddressVisibility && (connection.getIpAddress() != null));

        // notifyLoginVisibility is never set true in this method, so the notification row stays
        // exactly when getNotifyLogin() is non-null.
        setItemEnabled(resIdVisibilities, 2131886482, (connection.getNotifyLogin() != null) ? true : notifyLoginVisibility);

        setItemEnabled(resIdVisibilities, 2131886492, timeInfoVisibility);
        // The light flag controls the gate firmware / module info row.
        setItemEnabled(resIdVisibilities, 2131886470, lightControlVisibility);
    }

    /**
     * Reads the status from the device's own connection. Unless the status equals 1002 and that
     * connection is verified, it hides the listed rows. The two firmware rows are hidden only when
     * their data is also absent. When the status check passes, the map is left unchanged.
     */
    public final void disableUnavailableItems( final HashMap resIdVisibilities, PKDevice device) {
        // Hide items that need a verified online connection
        if ((device.getConnection().getStatus() != 1002) || !device.getConnection().isVerified()) {

            setItemEnabled(resIdVisibilities, 2131886491, false);  // sessions
            setItemEnabled(resIdVisibilities, 2131887661, false);  // Wi-Fi SSID
            setItemEnabled(resIdVisibilities, 2131886482, false);  // notification
            setItemEnabled(resIdVisibilities, 2131887645, false);  // gate PIN
            setItemEnabled(resIdVisibilities, 2131886492, false);  // time zone
            setItemEnabled(resIdVisibilities, 2131886471, false);  // IP address

            // Not yet = null
            if ((device.getDeviceInfo() == null) || (device.getDeviceInfo().equals(""))) {
                // An empty string counts the same as null here, so device info that has not
                // arrived yet hides the gate firmware row.
                setItemEnabled(resIdVisibilities, 2131886470, false);
            }

            // The module firmware row stays when a version is already known, even while offline.
            if (device.getConnection().getFwVersion() == null) {
                Debug.logVerbose("目前設備FW版本 = " + device.getConnection().getFwVersion());
                setItemEnabled(resIdVisibilities, 2131886495, false);
            }

        }
    }

    /**
     * Ignores IDs that are not keys in the map, so this can never add a row the constructor left
     * out. The int argument is autoboxed to Integer, which matches the Integer keys stored by the
     * constructor.
     */
    public final void setItemEnabled(final HashMap resIdVisibilities, final int rowItem, final boolean enabled) {
        if (!resIdVisibilities.containsKey(rowItem)) {
            return;
        }

        resIdVisibilities.put(rowItem, enabled);
    }

    /**
     * Returns -1 before items exists or when the title is not shown. Because rows are stored as
     * text, two resources with identical text would both resolve to the first matching index.
     */
    public int indexOfItem(int titleID) {
        String title;

        if (items == null){
            return -1;
        }

        title = context.getString(titleID);
        return items.indexOf(title);
    }

    /**
     * version format is  string ,x.y  ; x and y is integer.
     */
    public static String formatVersion(String versionStr) {
        //digits separated by dots.
        String[] digits;
        // Splits on a literal dot and expects exactly two parts. Any other count, such as "1.2.3"
        // or "12", returns the input unchanged. versionStr must be non-null.
        digits = versionStr.split("\\.");
        if (digits.length != 2) {
            return versionStr;
        }
        Integer sub1Integer = StringRegularExpression.exportFirstPositiveDecimalNumber(digits[0]);
        Integer sub2Integer = StringRegularExpression.exportFirstPositiveDecimalNumber(digits[1]);

        // If either part yields no number, the error is logged and null is returned, so the caller
        // then sets null as the subtitle.
        if (sub1Integer == null || sub2Integer == null) {
            Debug.logError("Invalid version format, versionStr = " + versionStr);
            return null;
        }

        // Example: parts giving 5 and 3 produce 5 / 0.3 = 16.67, which floors to 16, then divides
        // to 1.6, and the method returns "1.6.3". Locale.US keeps the decimal separator a dot.
        double num = Math.floor(sub1Integer / 0.3) / 10.0;
        return String.format(Locale.US, "%.1f.%d", num, sub2Integer);
    }

    /**
     * These listeners are fields, so bindings can attach the same instances and clearing them with
     * null is enough to make a row inert.
     */
    public View.OnClickListener editNameClickListener = view -> showNameEditor(view);

    public View.OnClickListener wifiClickListener = view -> openWifiSetting(view);

    public View.OnClickListener pinClickListener = view -> verifyPin(view);

    public View.OnClickListener upgradeModuleClickListener = view -> openUpgradeModule(view);

    public View.OnClickListener upgradeGateClickListener = view -> openUpgradeGate(view);

    /**
     * After the name editor closes, the whole list is rebound so the name row picks up the new
     * display name; the set of rows does not change.
     */
    private void showNameEditor(View view) {
        if (device == null) {
            Debug.invalidPrecondition();
            return;
        }

        DialogMessageTemplate dialog = DialogDeviceNameEditor.create(context, device, doorIndex);
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DevInfoAdapter.this.notifyDataSetChanged();
            }
        });
        dialog.showDialog(fragmentManager);
    }

    private void openWifiSetting(View view) {
        Debug.logVerbose("mDevice.getUuidType() = " + device.getUuidType());

        // WBT01_ONLY_BT shows the Bluetooth-only dialog instead of opening Wi-Fi settings. WBT01
        // passes both the UID and the firmware version to the Wi-Fi fragment, and every other type
        // passes only the UID.
        if (device.getUuidType().equals("WBT01_ONLY_BT")) {
            showBtOnlyDialog();
        } else if(device.getUuidType().equals("WBT01")) {
            SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus();
            CurrentFragmentSwitchEvent event = new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUidAndFwVersion(connection.getUID(), connection.getFwVersion()));
            // The fragment switch is requested by posting an event rather than through the
            // fragment manager.
            EventBus.getDefault().post(event);
        } else {
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(connection.getUID())));
        }
    }

    /**
     * Fetches the product and the connection fresh from PKApplication by id, opens the PIN dialog
     * in create mode bound to that connection, and logs an analytics event for the product and
     * device id.
     */
    private void verifyPin(View view) {
        IProduct product = PKApplication.getProduct(deviceId);
        DialogVerifyPIN dialogVerifyPIN = new DialogVerifyPIN(context, 2131951905, DialogVerifyPIN.MODE_CREATE);
        dialogVerifyPIN.bindConnection(deviceId, PKApplication.getConnection(deviceId));
        dialogVerifyPIN.show();
        WrapperAnalytics.logProductUidCheck(product, deviceId);
    }

    /**
     * This and the gate event below carry no data; each EventBus subscriber registered for the
     * type receives a bare signal that the row was tapped.
     */
    public static class UpgradeModuleFwItemClickedEvent {
    }

    public static void openUpgradeModule(View view) {
        EventBus.getDefault().post(new UpgradeModuleFwItemClickedEvent());
    }

    public static class UpgradeGateFwItemClickedEvent {
    }

    public static void openUpgradeGate(View view) {
        EventBus.getDefault().post(new UpgradeGateFwItemClickedEvent());
    }

    /**
     * Both sync handlers cast the connection without checking; onBindViewHolder attaches them only
     * after it has confirmed the connection is an IViewIPCamConnection.
     */
    private void syncIpCamTimeOnIcon(View view) {
        ((IViewIPCamConnection) connection).setTimeConfig();
    }

    private void syncIpCamTimeOnLabel(View view) {
        ((IViewIPCamConnection) connection).setTimeConfig();
    }

    // Create new views
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout without attaching it to the parent, as RecyclerView requires,
        // and caches the four child views in the holder.
        View itemLayoutView = LayoutInflater.from(context).inflate(2131558564, parent, false);
        ViewHolder vh = new ViewHolder(itemLayoutView);
        vh.icon = (ImageView) itemLayoutView.findViewById(R.id.devListMenu_item_iv_device_Icon);
        vh.title = (TextView) itemLayoutView.findViewById(R.id.devListMenu_item_tv_device_name);
        vh.subtitle = (TextView) itemLayoutView.findViewById(R.id.devListMenu_item_tv_device_id);
        vh.progress = (ProgressBar) itemLayoutView.findViewById(R.id.devListMenu_item_pb_loading);

        return vh;
    }

    @Override
    public int getItemCount() {
        // Assumes the constructor has already filled items.
        return items.size();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Holders are recycled, so every bind resets all text, colors, icons, enabled flags and
        // listeners before filling in the row. Without that reset a reused holder would keep the
        // click handlers or colors of its previous row. The title-matching blocks that follow are
        // independent ifs, and the final step hides the progress bar once the subtitle no longer
        // shows the loading text.
        String title = (String) items.get(position);
        String subtitle = null;
        String summary = null;
        String fw = null;
        String fwVersionStr = null;
        String fwVersion = null;
        String fwRevision = null;
        String fwBuild = null;

        if (title.equals(holder.title.getText())) {

        }

        // Initialize view
        holder.title.setText(title);
        // The reset leaves every row disabled, with the loading text and a visible progress bar;
        // only branches that match a title change that state.
        holder.title.setTextColor(context.getResources().getColor(2131100014));
        holder.progress.setVisibility(View.VISIBLE);
        holder.subtitle.setText(context.getString(2131886494));
        holder.subtitle.setTextColor(context.getResources().getColor(2131100014));
        holder.subtitle.setOnLongClickListener(null);
        holder.icon.setImageDrawable(null);
        holder.icon.setEnabled(false);
        holder.icon.setOnClickListener(null);
        holder.itemView.setEnabled(false);
        holder.itemView.setOnClickListener( null );

        // Example: a firmware string "1.5,12,3" gives version "1.5", build "12" and revision "3".
        // A string with no commas gives only the version, and build and revision stay null. The
        // firmware icon set here stays on any row whose branch does not set its own icon.
        if (connection.getFwVersion() != null) {
            holder.icon.setImageResource( 2131231234 );
            fwVersionStr = connection.getFwVersion();
            String[] fwVersionArr = fwVersionStr.split(",");
            fwVersion = fwVersionArr[0];// = "1.5"
            if (fwVersionArr.length == 3) {
                fwBuild = fwVersionArr[1];
                fwRevision = fwVersionArr[2];
            }
        }

            // When the row belongs to a relay trigger with a door control mode, it shows
            // "name/door" and the icon depends on whether the net connection is a Wbt01Connection.
            // Without a door control mode, hasRelaysDoor becomes false and the row stays disabled
            // in the default color.
            if (title.equals(context.getString(2131886469))) {//設備名稱
                String type = device.getType();
                boolean hasRelaysDoor = true;
                String devName = device.getDisplayName();
                String devDoorName = null;

                if (device.getProductOrCreate().isRelayTrigger()) {
                    RelaysTrigger.DoorControlMode doorType = ((tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate()).getDoorControlMode();
                    if (doorType != null) {
                        devDoorName = doorType.getDoorName(doorIndex);
                    } else {
                        hasRelaysDoor = false;
                    }
                }

                if (devDoorName != null) {
                    devName = devName + "/" + devDoorName;
                }

                // For TUYACam, a product type outside the six listed values sets no icon, so the
                // firmware icon from above, or no icon, stays.
                switch (type) {
                    case "SWING_GATE":
                        holder.icon.setImageResource( 2131231066 );
                        break;
                    case "SLIDING_GATE":
                        holder.icon.setImageResource( 2131231215 );
                        break;
                    case "GARAGE_GATE":
                        holder.icon.setImageResource( 2131231080 );
                        break;
                    case "TUYACam":
                        if (device.getProductType().equals("189") ||device.getProductType().equals("246")) {
                            holder.icon.setImageResource( 2131231316 );
                        }
                        if (device.getProductType().equals("188") ||device.getProductType().equals("245")) {
                            holder.icon.setImageResource( 2131231314 );
                        }
                        if (device.getProductType().equals("190")||device.getProductType().equals("247")) {
                            holder.icon.setImageResource( 2131231286 );
                        }
                        break;
                    case "LED_LIGHT":
                        holder.icon.setImageResource( 2131231100 );
                        break;
                    case "DOOR_BELL_PRO":
                        holder.icon.setImageResource( 2131231296 );
                        break;
                    case "DOOR_BELL":
                        holder.icon.setImageResource( 2131231319 );
                        break;
                    case "TUYABell":
                        holder.icon.setImageResource( 2131231312 );
                        break;
                    case "TUBE_ROLLER":
                        holder.icon.setImageResource( 2131231596 );
                        break;
                    case "IPCAM":
                    case "ChowCam-Indoor_IPCAM":
                    case "ChowCam-Outdoor_IPCAM":
                    case "EyeOpenCam-Indoor_IPCAM":
                    case "EyeOpenCam-Outdoor_IPCAM":
                        holder.icon.setImageResource( 2131231092 );
                        break;
                    case "RELAYS_TRIGGER":
                        if ((device.getNetConnection() != null) && (device.getNetConnection() instanceof Wbt01Connection)) {
                            if (hasRelaysDoor) {
                                holder.icon.setImageResource( 2131231301 );
                            } else {
                                holder.icon.setImageResource( 2131231300 );
                            }
                        } else {
                            if (hasRelaysDoor) {
                                holder.icon.setImageResource( 2131231042 );
                            } else {
                                holder.icon.setImageResource( 2131231043 );
                            }
                        }
                        break;
                    // An unknown type is logged and falls back to the same icon as the IPCAM
                    // types.
                    default:
                        Debug.logError("Unknown Device Type, devType = " + type);
                        holder.icon.setImageResource( 2131231092 );
                        break;
                }
                holder.subtitle.setText(devName);

                if (hasRelaysDoor) {
                    holder.title.setTextColor(context.getResources().getColor(2131099962));
                    holder.subtitle.setTextColor(context.getResources().getColor(2131099962));

                    holder.icon.setEnabled(true);
                    holder.icon.setOnClickListener(editNameClickListener);

                    holder.itemView.setEnabled(true);
                    holder.itemView.setOnClickListener(editNameClickListener);
                }
            }

            if (title.equals(context.getString(2131886491))) {// sessions
                holder.icon.setImageResource( 2131231229 );
                subtitle = connection.getSessions();
                if (subtitle != null) {
                    // The sessions value is shown with "0" prepended; while it is null, the
                    // loading text and progress bar stay.
                    holder.subtitle.setText("0" + subtitle);
                }
            }

            if (title.equals(context.getString(2131886471))) {//IP
                holder.icon.setImageResource( 2131231398 );
                subtitle = connection.getIpAddress();
                if (subtitle != null) {
                    holder.subtitle.setText(subtitle);
                }
                // For Tuya the IP is read from the SDK device bean and overrides the connection's
                // address. Priority 3 selects the owned-device lookup; any other priority selects
                // the shared-device lookup.
                if (connection instanceof TuyaConnection) {
                    DeviceBean tuyaSdkDeviceBean;
                    if (device.getPriority() == 3) {
                        tuyaSdkDeviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(deviceId);
                    } else {
                        tuyaSdkDeviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getSharedDeviceByUuid(deviceId);
                    }
                    subtitle = tuyaSdkDeviceBean.getIp();
                    holder.subtitle.setText(subtitle);
                }
            }
            if (title.equals(context.getString(2131886482))) {// notification
                holder.icon.setImageResource( 2131231157 );

                //若是會撞到Android App 本身開關,呈現未開啟的狀態
                if (!SystemServiceInfo.isNotificationEnabled(context)){
                    // When system notifications are off for the app, the row says so and the
                    // method returns at once, skipping the later branches and the final progress
                    // check, which is why the progress bar is hidden here.
                    summary = ( context.getString(2131886481) );
                    holder.subtitle.setText(summary);
                    holder.progress.setVisibility(View.GONE);
                    return;
                }

                //通知APP的話要先判斷裝置狀態
                BasicDevice detectAlexaDevice = PKApplication.getDevice(deviceId);
                // The device state and the app state are each wrapped in EnableState and reduced
                // to three flags: initialized, meet target, and target is enable.
                EnableState deviceNotifyState = new EnableState(detectAlexaDevice.getDeviceNotificationEnableState());
                boolean isDeviceNotifyInitialized = deviceNotifyState.isInitialized();
                boolean isDeviceNotifyMeetTarget = deviceNotifyState.isMeetTarget();
                boolean deviceNotifyTargetIsEnable = deviceNotifyState.isTargetIsEnable();

                //要搭配APP狀態的話要判斷APP狀態
                EnableState appNotifyState = new EnableState(SharedPreferencesDatabase.getInstance().getWithLoadAppNotificationEnableState());
                boolean isAppNotifyInitialized = appNotifyState.isInitialized();
                boolean isAppNotifyMeetTarget = appNotifyState.isMeetTarget();
                boolean appNotifyTargetIsEnable = appNotifyState.isTargetIsEnable();

                // The variable named fw here holds the notify-login value. While it is null the
                // subtitle keeps the loading text.
                fw = connection.getNotifyLogin();

                if (fw != null) {
                    // If neither state has been initialized, the method returns and leaves the
                    // loading text and the progress bar showing.
                    if (!((isDeviceNotifyInitialized) || (isAppNotifyInitialized))) {
                        Debug.invalidPrecondition();
                        return;
                    }
                    // Only when both states have met their target and both targets are enabled
                    // does the row show a connection-specific status; otherwise one of the two
                    // fallback messages below is used.
                    if ((isDeviceNotifyMeetTarget) && (isAppNotifyMeetTarget) && (deviceNotifyTargetIsEnable) && (appNotifyTargetIsEnable)) {

                        // For RDT, "?" gives an empty subtitle, "200" gives the success text, and
                        // any other value is formatted into the resource's format string.
                        if (connection instanceof PKRdtConnection) {
                            if (fw.equals("?")) {
                                summary = "";
                                holder.subtitle.setText(summary);
                            } else if (fw.equals("200")) {
                                summary = context.getString(2131886477);
                                holder.subtitle.setText(summary);
                            } else {
                                summary = String.format(context.getString(2131886478), fw);
                                holder.subtitle.setText(summary);
                            }
                        } else if (connection instanceof PKAvapiConnection) {
                            summary = context.getString(2131886477);
                            holder.subtitle.setText(summary);
                        } else if ((connection instanceof GWellDoorBellConnection) && (GWellDoorBellLib.isConnected()) && (((GWellDoorBellConnection) connection).isNotifySuccess())) {
                            summary = context.getString(2131886477);
                            holder.subtitle.setText(summary);
                        } else if (connection instanceof Wbt01Connection) {
                            summary = context.getString(2131886477);
                            holder.subtitle.setText(summary);
                        } else if (connection instanceof TuyaConnection) {
                            summary = context.getString(2131886477);
                            holder.subtitle.setText(summary);
                        }
                    } else if ((deviceNotifyTargetIsEnable) && (appNotifyTargetIsEnable)) {
                        String notifyType = context.getString(2131886476);
                        holder.title.setText(notifyType);
                        summary = context.getString(2131886479);
                        holder.subtitle.setText(summary);
                    } else {
                        summary = context.getString(2131886480);
                        holder.subtitle.setText(summary);
                    }
                }
            }

            // Shows the device id this adapter was created with, so the row never waits for data.
            if (title.equals(context.getString(2131886493))) {//Local ID
                holder.icon.setImageResource( 2131231229 );
                summary = deviceId;
                holder.subtitle.setText(summary);
            }

            // The firmware build and revision rows show the parts parsed at the top of the bind;
            // both are null unless the firmware string had exactly three comma-separated parts.
            if (title.equals(context.getString(2131886474))) {// firmware build
                holder.icon.setImageResource( 2131231234 );
                subtitle = fwBuild;
                holder.subtitle.setText(subtitle);
            }

            if (title.equals(context.getString(2131886466))) {// battery
                holder.title.setText(context.getString(2131886466));

                if (device != null) {
                    // While the level is null the row keeps the loading text with an empty-battery
                    // icon. Once a level arrives, the text turns to the active color, and a fault
                    // status adds a prefix and a different icon.
                    if (device.getBatteryLevel() == null) {
                        String devName = context.getString(2131886494);
                        holder.subtitle.setText(devName);
                        holder.icon.setImageResource( 2131231012 );
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(2131099962));
                        holder.subtitle.setTextColor(context.getResources().getColor(2131099962));

                        holder.subtitle.setText(device.getBatteryLevel() + "%");
                        holder.icon.setImageResource( 2131231015 );

                        if (device.hasFaultStatus()) {
                            holder.subtitle.setText(context.getString(2131887504) + " " + device.getBatteryLevel() + "%");
                            holder.icon.setImageResource( 2131231011 );
                        }
                    }

                }

                // Clears listeners again so a battery row is never clickable, even though no
                // branch above attached one.
                holder.icon.setOnClickListener( null );
                holder.itemView.setOnClickListener( null );
            }

            if (title.equals(context.getString( 2131887661 ))) {//WIFI SSID
                String ssid = connection.getWifiSsid();

                // A "?" SSID keeps the loading subtitle from the reset, just as a null one does;
                // for WBT01_ONLY_BT the subtitle is always replaced by the fixed message below.
                if (ssid != null && !ssid.equals("?")) {
                    holder.title.setText(context.getString(2131887661));
                    holder.subtitle.setText(ssid);
                } else {
                    holder.title.setText(context.getString(2131887661));
                }

                if (ssid == null) {
                    holder.subtitle.setText(context.getString(2131886494));
                }

                if (device.getUuidType().equals("WBT01_ONLY_BT")) {
                    holder.subtitle.setText(context.getString(2131887555));
                }
                holder.title.setTextColor(context.getResources().getColor(2131099962));
                holder.subtitle.setTextColor(context.getResources().getColor(2131099962));

                //set Wifi URL
                if (signalIconIds == null) {
                    // Ten icons in pairs give 5 levels and a 20 percent step. The pairs are
                    // indexed by offset * 2, plus one for any signal other than 1.
                    signalIconIds = new int[]{2131231253, 2131231244, 2131231254, 2131231245, 2131231255, 2131231246, 2131231256, 2131231247, 2131231257, 2131231248};
                    signalLevelCount = signalIconIds.length / 2;
                    signalPercentStep = 100 / signalLevelCount;
                }

                // If the signal text cannot be parsed, including null, which Integer.parseInt
                // rejects with NumberFormatException, the signal stays 100 and the strongest icon
                // is used.
                int signal = 100;
                try {
                    signal = Integer.parseInt(connection.getWifiSignal());
                    signal = PkWifiAp.convertSignalDBToPercentage(signal);
                } catch (NumberFormatException e) {

                }

                // The division is integer division before rounding. Example: 59 / 20 = 2, which
                // becomes offset 4 and then 5. 100 gives 5, clamps to 4, and becomes index 9. A
                // signal of 1 stays at index 0, and any value of 0 or below also gives index 0.
                int offset = 0;
                if (signal > 0) {
                    offset = Math.round(signal / signalPercentStep);
                    if (offset >= signalLevelCount) {
                        offset = signalLevelCount - 1;
                    }
                    offset = offset * 2;
                    if (signal != 1) {
                        offset++;
                    }
                }

                // The bounds and zero checks leave the icon unset rather than throwing if the
                // table and offset ever disagree.
                if ((signalIconIds != null) && (offset < signalIconIds.length)) {
                    int iconId = signalIconIds[offset];
                    if (iconId != 0) {
                        holder.icon.setImageResource(iconId);
                    }
                }
                holder.icon.setEnabled(true);
                holder.itemView.setEnabled(true);
                holder.icon.setOnClickListener(wifiClickListener);
                holder.itemView.setOnClickListener(wifiClickListener);
            }

            // The empty subtitle differs from the loading text, so the final check hides the
            // progress bar and the row is immediately tappable.
            if (title.equals(context.getString( 2131887645 ))){// gate PIN
                holder.title.setTextColor(context.getResources().getColor(2131099962));
                holder.icon.setImageResource( 2131231168 );
                subtitle = "";
                holder.subtitle.setText(subtitle);
                holder.icon.setEnabled(true);
                holder.itemView.setEnabled(true);
                holder.icon.setOnClickListener(pinClickListener);
                holder.itemView.setOnClickListener(pinClickListener);
            }

            if (context.getString( 2131886473 ).contentEquals(title)) {// firmware revision
               if (fwRevision != null){
                holder.icon.setImageResource( 2131231234 );
                subtitle = fwRevision;
                holder.subtitle.setText(subtitle);
               }
            }

            // Shows the version reformatted by formatVersion. Without a version, it schedules
            // readInfoRunnable in one second so the connection reads device info again.
            if (context.getString( 2131886495 ).contentEquals(title)) {// module firmware
                   if (fwVersion != null) {
                       subtitle = formatVersion(fwVersion);
                       holder.subtitle.setText(subtitle);
                   } else {
                    handler.postDelayed(readInfoRunnable, 1000);
                   }

                // When an upgrade is needed, the upgrade text overrides the version subtitle and
                // both the icon and the row open the module upgrade event; otherwise the row is
                // reset to inert.
                if (connection.isModuleFwNeededUpgrade()) {
                    holder.title.setTextColor(context.getResources().getColor(2131099962));
                    holder.subtitle.setTextColor(context.getResources().getColor(2131099962));

                    holder.subtitle.setText(context.getString( 2131886485 ));
                    holder.icon.setImageResource( 2131231235 );
                    holder.icon.setEnabled(true);
                    holder.itemView.setEnabled(true);
                    holder.icon.setOnClickListener(upgradeModuleClickListener);
                    holder.itemView.setOnClickListener(upgradeModuleClickListener);
                } else {
                    holder.icon.setImageResource( 2131231234 );
                    holder.icon.setEnabled(false);
                    holder.itemView.setEnabled(false);
                    holder.icon.setOnClickListener(null);
                    holder.itemView.setOnClickListener(null);
                }
            }

            // The row is clickable only when the device reports firmware as updatable. The
            // subtitle comes from the comma-separated device info, and a null value schedules
            // another device-info read.
            if (context.getString( 2131886470 ).contentEquals(title) && (connection != null)) {// gate firmware / module info
                if (device.isFirmwareUpdatable()) {
                    holder.icon.setImageResource( 2131231235 );
                    holder.icon.setEnabled(true);
                    holder.itemView.setEnabled(true);
                    holder.title.setTextColor(context.getResources().getColor(2131099962));
                    holder.subtitle.setTextColor(context.getResources().getColor(2131099962));
                    holder.icon.setOnClickListener(upgradeGateClickListener);
                    holder.itemView.setOnClickListener(upgradeGateClickListener);
                } else {
                    holder.icon.setImageResource( 2131231234 );
                    holder.icon.setEnabled(false);
                    holder.itemView.setEnabled(false);
                    holder.icon.setOnClickListener(null);
                    holder.itemView.setOnClickListener(null);
                }
                String deviceInfo = device.getDeviceInfo();
                if (deviceInfo != null) {
                    String[] devInfo = deviceInfo.split(",");
                    if (devInfo.length > 1) {
                        String mainFwVersion = "", macAddress = "";
                        // Example: a second field "abcdefg1.2" with a third field M gives "1.2,M".
                        // A second field of seven or fewer characters contributes nothing, so only
                        // the third field shows.
                        if (devInfo[1].length() > 7) {
                            mainFwVersion = devInfo[1].substring(7) + ",";
                        }
                        if (devInfo.length > 2) {
                            macAddress = devInfo[2];
                        }
                        subtitle = mainFwVersion + macAddress;
                        holder.subtitle.setText(subtitle);
                    }
                } else {
                    handler.postDelayed(readInfoRunnable, 1000);
                }
            }

            if (context.getString( 2131886492 ).contentEquals(title)) { //時區資訊
                if (connection instanceof IViewIPCamConnection) {
                    // A time that differs from the camera's makes both the icon and the row
                    // trigger a time sync. When the times match, the row stays inert with a
                    // different icon.
                    if (!((IViewIPCamConnection) connection).isTimeSame()) {
                        holder.icon.setImageResource(2131231227);
                        holder.icon.setEnabled(true);
                        holder.itemView.setEnabled(true);
                        holder.progress.setVisibility(View.GONE);
                        holder.icon.setOnClickListener(view -> syncIpCamTimeOnIcon(view));
                        holder.itemView.setOnClickListener(view -> syncIpCamTimeOnLabel(view));
                    } else {
                        holder.icon.setImageResource( 2131231226 );
                        holder.icon.setEnabled(false);
                        holder.itemView.setEnabled(false);
                        holder.icon.setOnClickListener(null);
                        holder.itemView.setOnClickListener(null);
                    }

                    // The time string replaces the loading text only when it is non-empty; it must
                    // be non-null for this call.
                    if (!((IViewIPCamConnection) connection).getTimeInfoStr().equals("")) {
                        summary = ((IViewIPCamConnection) connection).getTimeInfoStr();
                        holder.subtitle.setText(summary);
                    }
                }

                // For Tuya the time zone id comes from the SDK device bean, chosen by priority as
                // in the IP row, and the row is never clickable.
                if (connection instanceof TuyaConnection) {
                    DeviceBean tuyaSdkDeviceBean;
                    if (device.getPriority() == 3) {
                        tuyaSdkDeviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getDeviceByUuid(deviceId);
                    } else {
                        tuyaSdkDeviceBean = FamilyManager.getInstance(PKApplication.getAppContext()).getSharedDeviceByUuid(deviceId);
                    }
                    holder.icon.setImageResource(2131231226);
                    holder.icon.setEnabled(false);
                    holder.itemView.setEnabled(false);
                    holder.progress.setVisibility(View.GONE);
                    holder.subtitle.setText(tuyaSdkDeviceBean.getTimezoneId());
                }
            }

            if (context.getString(2131886468).contentEquals(title)) {
                // This only sets the bar visible; the final check below hides it again unless the
                // subtitle is still the loading text.
                holder.progress.setVisibility(View.VISIBLE);
            }

            if (context.getString( 2131886465 ).contentEquals(title)) {
                holder.icon.setImageResource(2131231005);
                // The unlabeled row added by the constructor is matched here and shows the app
                // version name.
                holder.subtitle.setText( PKApplication.getAppVersionName(context));
            }

            // Hide the progress bar once the subtitle is no longer the loading text
            if (!context.getString( 2131886494 ).contentEquals(holder.subtitle.getText())) {
                // Any branch that wrote a real value hides the spinner. Rows whose data has not
                // arrived keep the loading text and keep the spinner.
                holder.progress.setVisibility(View.GONE);
            }
    }

    /**
     * Each bind with missing firmware or device info posts this same instance. Removing pending
     * callbacks first collapses those repeated posts into one readDeviceInfo call per run.
     */
    public Runnable readInfoRunnable = new Runnable() {
        @Override
        public void run() {

            handler.removeCallbacks(readInfoRunnable);

            if (connection != null) {
                connection.readDeviceInfo();
            }
        }
    };

    /**
     * A dialog the user cannot dismiss by cancelling; each button dismisses it explicitly. The
     * negative button also opens Wi-Fi settings by the device uuid, but only when the uuid type is
     * WBT01.
     */
    public final void showBtOnlyDialog() {
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(false);
        dialog.setTitleText(context.getString(2131887784))
                .setMessage(context.getString(2131886534))
                .setNegativeButton( context.getString(2131887534), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                 if (device.getUuidType().equals("WBT01")) {
                                       EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentWifiSetting.createWithUid(device.getUuid())));
                                 } else {
                                     if (device.getUuidType().equals("WBT01_ONLY_BT")) {
                                     }
                                 }
                            }
                        }
                )
                .setPositiveButton( context.getString(2131887518),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }
                ).showDialog(fragmentManager);
    }
}
