/*
 * Builds the tiles of a device grid. reloadItems turns the caller's device list into DisplayItem
 * rows, giving a relay-trigger device one row per enabled door. getView binds each row through
 * bindItem, whose helpers pick icons, text colors, spinners and a notice icon from connection
 * statuses, device priority, sync-state maps and stored preferences. A tap posts a sticky
 * PtDeviceSelectEvent and a long press posts a DeleteDeviceItemEvent on the EventBus, while
 * removeDisplayItem does the deletion. Changes to the shared list show only after
 * notifyDataSetChanged rebuilds the rows on the main thread.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.PKUser;
import tw.selvitro.model.WBTDeviceUnEnableWifiState;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.events.PtDeviceSelectEvent;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.widget.WidgetHelper;
import tw.lanmeto.log.Debug;

public class ManagerDevicesItemAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;

    /**
     * The rows actually shown. getCount, getItem and every position check use this list, not
     * items, so a position is a display row and one relay-trigger device can fill up to four
     * positions.
     */
    public List displayItems = new ArrayList();

    /**
     * The caller's list, held by reference. Each rebuild reads it again, so a caller can change
     * that list and then call notifyDataSetChanged to have the changes shown.
     */
    public List items;

    public Map widgetEnableStatus;

    public ManagerDevicesItemAdapter(Context context, List deviceList) {
        // context is set before reloadItems runs because the delayed widget-refresh broadcast that
        // reloadItems schedules sends through it.
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = deviceList;
        reloadItems(deviceList);
        widgetEnableStatus = SharedPreferencesDatabase.getInstance().getMapWidgetEnableStatus();
    }

    @Override
    public int getCount() {
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; the click handlers work from
        // positions instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false so the adapter returns the new row and the list view attaches
            // it itself.
            convertView = inflater.inflate(2131558587, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.container = convertView.findViewById(R.id.root);
            viewHolder.primaryIcon = convertView.findViewById(R.id.icon_switch);
            viewHolder.primaryProgress = convertView.findViewById(R.id.progress_switch);
            viewHolder.primaryBadge = convertView.findViewById(R.id.udp_badge);
            viewHolder.secondaryIcon = convertView.findViewById(R.id.icon_blind);
            viewHolder.secondaryProgress = convertView.findViewById(R.id.progress_blind);
            viewHolder.deviceIcon = convertView.findViewById(R.id.icon_sensor);
            viewHolder.loadingProgress = convertView.findViewById(R.id.loading);
            viewHolder.noticeIcon = convertView.findViewById(R.id.icon_info);
            viewHolder.netIcon = convertView.findViewById(R.id.net_icon);
            viewHolder.btIcon = convertView.findViewById(R.id.bt_icon);
            viewHolder.titleView = convertView.findViewById(R.id.tv_title);
            viewHolder.subtitleView = convertView.findViewById(R.id.tv_subtitle);
            viewHolder.extraView = convertView.findViewById(R.id.show_last_update);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row starts with the notice icon hidden. updateWifiNotice and then
            // updateSwitchOwnerBadge decide whether it shows for the new device.
            viewHolder.noticeIcon.setVisibility(View.GONE);
        }

        // A rebuild can shrink displayItems between the list view's count check and this call, so
        // a stale position yields no view.
        if (displayItems.size() <= position) {
            return null;
        }

        bindItem(((DisplayItem) displayItems.get(position)), viewHolder);

        // A row counts as tapped when the finger moves less than 10 pixels horizontally between
        // down and up and is lifted before the long-press timeout. For example, down at x=100 and
        // up at x=108 selects the device; up at x=112 does not. Returning true consumes that up
        // event.
        convertView.setOnTouchListener(new View.OnTouchListener() {

            float downX;
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float upX = event.getX();
                        int move = 10;
                        if (Math.abs(downX - upX) < move
                                && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                            // position was captured when the row was bound, and the list may have
                            // been rebuilt since then, so it is checked against the current size
                            // again.
                            if (position >= 0 && position < displayItems.size()) {
                                onDeviceClick(position, v);
                            }
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeviceClick(position, v);
            }
        });
        // The long-click handler always returns true, so the press is consumed and no click
        // follows it.
        viewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onDeviceLongClick(position, v);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row and kept as the row's tag, so
     * recycled rows skip findViewById.
     */
    public static class ViewHolder {

        public SquareLayout container;

        public ImageView primaryIcon;
        public ProgressBar primaryProgress;
        public ImageView primaryBadge;
        public ImageView secondaryIcon;
        public ProgressBar secondaryProgress;
        public ImageView netIcon;
        public ImageView btIcon;
        public ImageView deviceIcon;
        public ProgressBar loadingProgress;
        public ImageView noticeIcon;

        public TextView titleView;
        public TextView subtitleView;

        public TextView extraView;

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns false and logs when pos is out of range. Otherwise it removes the row, then walks
     * the remaining rows of other devices and clears any door binding that points at the removed
     * device's uuid, saving each changed device. Last it asks the backend to delete the device and
     * drops it from the application. displayItems changes here without a notification.
     */
    public boolean removeDisplayItem(int pos) {
        if (pos < 0 || pos >= displayItems.size()) {
            Debug.logError(String.format("Invalid pos, mDeviceDisplayItemList.size = %s, pos = %s", displayItems.size(), pos));
            return false;
        }

        PKDevice device = ((DisplayItem) displayItems.remove(pos)).getDevice();
        for (DisplayItem displayItem : (List<DisplayItem>) displayItems) {
            PKDevice deviceItem = displayItem.getDevice();
            // Other door rows of the same device are skipped, so only other devices get their
            // bindings cleared.
            if (device.getUuid().equals(deviceItem.getUuid())) {
                continue;
            }

            // Camera bindings are kept per product index, so each row checks the slot of its own
            // door. Example: door 2 of device A bound to the removed camera has only its door-2
            // binding cleared.
            if (device.getUuid().equals(deviceItem.getBindIPCamUid(displayItem.getProductIndex()))) {
                ((PKDevice) deviceItem).setBindIPCamUid(null, displayItem.getProductIndex());
                PKApplication.getInstance().updateDevice((PKDevice) deviceItem);
            }

            // This reset sits inside the loop, so it runs only when at least one row of another
            // device is left. Its condition depends only on the removed device.
            if (device.isDoorBellExtFinished()) {
                SharedPreferencesDatabase.getInstance().setGWellExtType(device.getUuid(), -1);
            }
        }

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceDelete(device.getUuid(), null);
        PKApplication.removeDevice(device);

        return true;
    }

    /**
     * Carries the long-pressed device and its display position to EventBus subscribers. This class
     * only posts it.
     */
    public static class DeleteDeviceItemEvent {
        public PKDevice getDevice() {
            return device;
        }

        public int getPosition() {
            return position;
        }

        public PKDevice device;
        public int position;

        public DeleteDeviceItemEvent(PKDevice device, int pos) {
            this.device = device;
            position = pos;
        }
    }

    /**
     * Empty marker posted after each rebuild on the main thread, so subscribers can react once the
     * rows have changed.
     */
    public static class DataSetChangedEvent {

    }

    /**
     * Order matters. updateWifiNotice shows or hides the notice icon in every case, and
     * updateSwitchOwnerBadge can only turn it on afterwards; if the two were swapped, a hidden
     * wifi notice would also hide the owner badge.
     */
    public final void bindItem(DisplayItem model, ViewHolder viewHolder) {
        updateConnectionIcon(
                model.getPrimaryConnection(),
                viewHolder.primaryIcon,
                viewHolder.primaryProgress,
                model.getPrimaryIconRes()
        );

        updateConnectionIcon(
                model.getSecondaryConnection(),
                viewHolder.secondaryIcon,
                viewHolder.secondaryProgress,
                model.getSecondaryIconRes()
        );

        updateStatusViews(model, viewHolder);
        updateWifiNotice(model, viewHolder);
        updateSwitchOwnerBadge(model, viewHolder);
    }

    /**
     * A null connection hides both icon and spinner. Otherwise the spinner shows while the status
     * is 1000 or 1001 or a shared-device sync is pending; a device with priority 0 never shows it.
     * Example: status 1002 with priority 1 gives no spinner and the normal image; status 1000 with
     * priority 1 gives a spinner and the selected image; priority 0 gives the selected image with
     * no spinner.
     */
    public final void updateConnectionIcon(IConnection connection, ImageView iconView, ProgressBar progressBar, BaseDisplayDeviceItem.SelectorResId resId) {
        if (connection == null) {
            progressBar.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            return;
        }

        // Status and priority come from the device that owns this connection, which may be the
        // bound camera or light rather than the row's device. If that device is not found, the
        // views keep whatever the recycled row last showed.
        BasicDevice device = PKApplication.getDeviceByUid(connection.getUID());
        if (device == null) {
            Debug.invalidPrecondition();
            return;
        }

        iconView.setVisibility(View.VISIBLE);
        if (connection.getStatus() != 1000
                && connection.getStatus() != 1001
                && !(BuildConfig.flagCopy4 && device.isNeedSyncBackendSyncSharedDeviceControllableBit())
                && device.getPriority() != 0
        ) {
            progressBar.setVisibility(View.GONE);
            // Among settled statuses, 999, 1002, 1003, 1005 and 1007 use the normal image and
            // every other value uses the selected one.
            if (connection.getStatus() == 999
                    || connection.getStatus() == 1002
                    || connection.getStatus() == 1003
                    || connection.getStatus() == 1005
                    || connection.getStatus() == 1007
            ) {
                iconView.setImageResource(resId.getNormalResId());
            } else {
                iconView.setImageResource(resId.getSelectedResId());
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            iconView.setImageResource(resId.getSelectedResId());
            if (device.getPriority() == 0) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The notice shows only when the stored per-uuid map has an entry for this device and that
     * entry asks for the enable notice. With no entry or a false flag it is hidden.
     */
    public final void updateWifiNotice(final DisplayItem viewModel, final ViewHolder viewHolder) {
        PKDevice device = viewModel.getDevice();
        if (SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus().get(device.getUuid()) != null) {
            if (((WBTDeviceUnEnableWifiState) SharedPreferencesDatabase.getInstance().getMapTagWBTDeviceUnEnableWIFIStatus().get(device.getUuid())).isShowEnableNotice()) {
                viewHolder.noticeIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.noticeIcon.setVisibility(View.GONE);

            }
        } else {
            viewHolder.noticeIcon.setVisibility(View.GONE);
        }

    }

    /**
     * This only ever sets the notice visible, so it relies on updateWifiNotice having run first.
     * With "/requesting", the icon shows for the target identity when the admin made the request,
     * or for the admin when someone else made it. With "/wait_for_change_pin", it shows for the
     * requester. Any other value leaves the icon as it was.
     */
    public final void updateSwitchOwnerBadge(final DisplayItem viewModel, final ViewHolder viewHolder) {
        BasicDevice device = viewModel.getDevice();
        PKUser currentUser = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();
        if (device.getSwitchOwnerInfo() != null) {

            if (device.getSwitchOwnerInfo().equals("/requesting")) {
                if (device.getSwitchOwnerRequester().equals(device.getAdminUser()) && device.getSwitchOwnerIdentity().equals(currentUser.getAccount())) {
                    viewHolder.noticeIcon.setVisibility(View.VISIBLE);
                }
                if (!device.getSwitchOwnerRequester().equals(device.getAdminUser()) && device.getAdminUser().equals(currentUser.getAccount())) {
                    viewHolder.noticeIcon.setVisibility(View.VISIBLE);
                }
            }
            if (device.getSwitchOwnerInfo().equals("/wait_for_change_pin")) {
                if (device.getSwitchOwnerRequester().equals(currentUser.getAccount())) {
                    viewHolder.noticeIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void updateStatusViews(final DisplayItem viewModel, final ViewHolder viewHolder) {

        viewHolder.titleView.setText(viewModel.getTitle());
        if (viewModel.getSubtitle() != null) {
            viewHolder.subtitleView.setVisibility(View.VISIBLE);
            viewHolder.subtitleView.setText(viewModel.getSubtitle());
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space, so titles line up across
            // rows.
            viewHolder.subtitleView.setVisibility(View.INVISIBLE);
        }

        IConnection net_connection = viewModel.getDevice().getNetConnection();
        IConnection bt_connection = viewModel.getDevice().getBtConnection();

        // Both flags are computed before the priority check and are used only by the branches
        // below it.
        boolean isUnAvailableNet = isConnectionUnavailable(net_connection);
        boolean isUnAvailableBt = isConnectionUnavailable(bt_connection);

        // Priority 0 ends the binding with no spinner and the inactive style, whatever the
        // connection status.
        if (viewModel.getDevice().getPriority() == 0) {
            viewHolder.loadingProgress.setVisibility(View.GONE);
            applyInactiveStyle(viewModel, viewHolder);
            return;
        }

        IConnection lastUpdatedConnection = viewModel.getDevice().getConnection();

        // A missing connection, status 1000, or a pending shared-device sync all show the spinner
        // with the inactive style.
        if (lastUpdatedConnection == null || lastUpdatedConnection.getStatus() == 1000 || (BuildConfig.flagCopy4 && viewModel.getDevice().isNeedSyncBackendSyncSharedDeviceControllableBit())) {
            viewHolder.loadingProgress.setVisibility(View.VISIBLE);
            applyInactiveStyle(viewModel, viewHolder);
        } else if (lastUpdatedConnection.getStatus() == 1005) {
            viewHolder.loadingProgress.setVisibility(View.GONE);
            applyInactiveStyle(viewModel, viewHolder);
            updateRelayImages(viewModel, viewHolder, isUnAvailableNet, isUnAvailableBt);
        } else if (lastUpdatedConnection.getStatus() == 1001) {
            viewHolder.loadingProgress.setVisibility(View.VISIBLE);

            if (isConnectionUnavailable(lastUpdatedConnection)) {
                applyActiveStyle(viewModel, viewHolder, isUnAvailableNet, isUnAvailableBt);
            } else {
                applyInactiveStyle(viewModel, viewHolder);
                updateRelayImages(viewModel, viewHolder, isUnAvailableNet, isUnAvailableBt);
            }
        } else {

            // Written as a negated conjunction, this is true when the uid is in any of the four
            // high-priority sync maps, and then the spinner shows.
            boolean isLoading =
                    !PKApplication.getDeviceSyncState().getNeedSyncDeviceInfoHighPriorityMap().containsKey(viewModel.getUid()) &&
                            !PKApplication.getDeviceSyncState().getNeedSyncDeviceUserHighPriorityMap().containsKey(viewModel.getUid()) &&
                            !PKApplication.getDeviceSyncState().getNeedSyncSharedDetailHighPriorityMap().containsKey(viewModel.getUid()) &&
                            !PKApplication.getDeviceSyncState().getNeedSyncRelaysSettingHighPriorityMap().containsKey(viewModel.getUid())
                            ? false : true;
            viewHolder.loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);

            // Either link being unavailable switches to the active style, which also passes both
            // flags to the relay images.
            if (isUnAvailableNet || isUnAvailableBt) {
                applyActiveStyle(viewModel, viewHolder, isUnAvailableNet, isUnAvailableBt);

            } else {
                applyInactiveStyle(viewModel, viewHolder);

            }
        }

    }

    /**
     * Uses the normal variant of each selector with one color. The relay-image call may set the
     * tile and device icon again for Bluetooth or WBT01 devices.
     */
    public final void applyActiveStyle(DisplayItem model, ViewHolder holder, boolean isNetUnavailable, boolean isBtUnavailable) {
        holder.titleView.setTextColor(this.context.getResources().getColor(2131099962));
        holder.subtitleView.setTextColor(this.context.getResources().getColor(2131099962));
        holder.deviceIcon.setImageResource(model.getSelectorResId().getNormalResId());
        holder.container.setBackgroundResource(model.getBackgroundRes().getNormalResId());
        updateRelayImages(model, holder, isNetUnavailable, isBtUnavailable);
    }

    /**
     * Uses the selected variants with another color. Both flags are false here, so net and
     * Bluetooth icons show their selected images.
     */
    public final void applyInactiveStyle(DisplayItem model, ViewHolder holder) {
        holder.titleView.setTextColor(this.context.getResources().getColor(2131099730));
        holder.subtitleView.setTextColor(this.context.getResources().getColor(2131099730));
        holder.deviceIcon.setImageResource(model.getSelectorResId().getSelectedResId());
        holder.container.setBackgroundResource(model.getBackgroundRes().getSelectedResId());
        updateRelayImages(model, holder, false, false);
    }

    /**
     * A null connection counts as available. Status 1001 counts as unavailable only after 999,
     * 1005 or 1007. Example: 1001 after 1002 returns false, while 1002 on its own returns true.
     */
    public final boolean isConnectionUnavailable(IConnection connection) {
        if (connection == null) {
            return false;
        }
        return connection.getStatus() == 999
                || connection.getStatus() == 1002
                || connection.getStatus() == 1003
                || connection.getStatus() == 1005
                || connection.getStatus() == 1007
                || (connection.getStatus() == 1001 && connection.getPreviousStatus() == 999)
                || (connection.getStatus() == 1001 && connection.getPreviousStatus() == 1005)
                || (connection.getStatus() == 1001 && connection.getPreviousStatus() == 1007);
    }

    /**
     * Only devices that have a Bluetooth connection or uuid type "WBT01" show net and Bluetooth
     * icons; every other device has both cleared with resource 0. If either link is unavailable,
     * the tile and device icon switch to the normal variant, overriding what the style method set.
     * Example: net unavailable and Bluetooth available give normal net, selected Bluetooth and a
     * normal tile.
     */
    public final void updateRelayImages(DisplayItem model, ViewHolder holder, boolean isNetUnavailable, boolean isBtUnavailable) {
        if (model.getDevice().getBtConnection() != null || model.getDevice().getUuidType().equals("WBT01")) {
            boolean isUnavailable = false;

            if (isNetUnavailable) {
                holder.netIcon.setImageResource(model.getNetIconRes().getNormalResId());
                isUnavailable = true;
            } else {
                holder.netIcon.setImageResource(model.getNetIconRes().getSelectedResId());
            }

            if (isBtUnavailable) {
                holder.btIcon.setImageResource(model.getBtIconRes().getNormalResId());
                isUnavailable = true;
            } else {
                holder.btIcon.setImageResource(model.getBtIconRes().getSelectedResId());
            }

            if (isUnavailable) {
                holder.deviceIcon.setImageResource(model.getSelectorResId().getNormalResId());
                holder.container.setBackgroundResource(model.getBackgroundRes().getNormalResId());
            } else {
                holder.deviceIcon.setImageResource(model.getSelectorResId().getSelectedResId());
                holder.container.setBackgroundResource(model.getBackgroundRes().getSelectedResId());
            }
        } else {
            holder.netIcon.setImageResource(0);
            holder.btIcon.setImageResource(0);
        }
    }

    /**
     * One grid row: a device plus a product index, the door number. Title, subtitle, background
     * and bound connections are worked out once here, so changes show only after a rebuild. Each
     * construction also registers the row with WidgetHelper, so every reload registers every row
     * again.
     */
    public static class DisplayItem extends DisplayDeviceItem {

        public String title;
        public String subtitle;

        public IConnection primaryConnection;
        public IConnection secondaryConnection;
        public BaseDisplayDeviceItem.SelectorResId backgroundRes;

        public DisplayItem(PKDevice device, String typeString, int productIndex) {
            super(device.getUuid(), device, typeString, productIndex);
            backgroundRes = selectBackgroundRes(device);
            title = buildTitle(device, productIndex);
            subtitle = buildSubtitle(device);
            // The primary icon follows the camera bound to this door and the secondary icon
            // follows the bound LED light. Each is null when nothing usable is bound.
            primaryConnection = resolveConnection(device, device.getBindIPCamUid(productIndex));
            secondaryConnection = resolveConnection(device, device.getBindLedLightUid(productIndex));
            WidgetHelper.INSTANCE.addWidgetItem(device, productIndex);
        }

        public static BaseDisplayDeviceItem.SelectorResId selectBackgroundRes(PKDevice device) {
            if (device.isRelayTrigger2()) {
                return BaseDisplayDeviceItem.ledSelector;
            }
            return BaseDisplayDeviceItem.plainSelector;
        }

        /**
         * A device without doors is shown as door 1.
         */
        public static DisplayItem createDefaultItem(PKDevice device) {
            return createDoorItem(device, 1);
        }

        public static DisplayItem createDoorItem(PKDevice device, int door) {
            String typeString = DisplayDeviceItem.getDeviceTypeKey(device, door);
            if (typeString == null) {
                // A null return is added to displayItems as is; reloadItems strips the nulls after
                // its loop.
                return null;
            }
            return new DisplayItem(device, typeString, door);
        }

        /**
         * Returns the bound child's connection only when uid is non-empty, the child is registered
         * and its connection is a different object from the device's own (compared with ==).
         * Otherwise it returns null, which hides the icon in updateConnectionIcon.
         */
        public final IConnection resolveConnection(PKDevice device, String uid) {
            IConnection primary = device.getConnection();
            if (uid != null && !uid.equals("")) {
                BasicDevice child = PKApplication.getDeviceByUid(uid);
                if (child == null || primary == child.getConnection()) {
                    return null;
                }
                return child.getConnection();
            }
            return null;
        }

        public BaseDisplayDeviceItem.SelectorResId getPrimaryIconRes() {
            // A door-bell connection, or a Tuya device whose product type is "186" or "244", gets
            // the sensor selector. Every other case, including a Tuya device that is not found,
            // gets the valve selector.
            if (getPrimaryConnection() instanceof GWellDoorBellConnection) {
                return BaseDisplayDeviceItem.sensorSelector;
            }
            if (getPrimaryConnection() instanceof TuyaConnection) {
                BasicDevice tuyaDevice = PKApplication.getDeviceByUid(getPrimaryConnection().getUID());
                if (tuyaDevice != null) {
                    if (tuyaDevice.getProductType().equals("186") || tuyaDevice.getProductType().equals("244")) {
                        return BaseDisplayDeviceItem.sensorSelector;
                    }
                    return BaseDisplayDeviceItem.valveSelector;
                }
            }
            return BaseDisplayDeviceItem.valveSelector;
        }

        public BaseDisplayDeviceItem.SelectorResId getSecondaryIconRes() {
            return BaseDisplayDeviceItem.outletSelector;
        }

        public BaseDisplayDeviceItem.SelectorResId getBtIconRes() {
            return BaseDisplayDeviceItem.blindSelector;
        }

        public BaseDisplayDeviceItem.SelectorResId getNetIconRes() {
            return BaseDisplayDeviceItem.switchSelector;
        }

        public final String buildSubtitle(PKDevice device) {
            // Only relay-trigger-2 devices get a subtitle. Their device name moves there while the
            // title shows the door name.
            if (device.isRelayTrigger2()) {
                return device.getDisplayName();
            }
            return null;
        }

        /**
         * A relay-trigger-2 device whose product has no door control mode, or whose door has no
         * name, gets an empty title rather than null.
         */
        public final String buildTitle(PKDevice device, int productIndex) {
            if (!device.isRelayTrigger2()) {
                return device.getDisplayName();
            }
            RelaysTrigger.DoorControlMode pr = null;
            if(device.getProductOrCreate().isRelayTrigger()){
                 pr = ((tw.evvedor.product.accessories.RelaysTrigger)device.getProductOrCreate()).getDoorControlMode();
            }

            if (pr == null) {
                return "";
            }
            String name = pr.getDoorName(productIndex);
            return name != null ? name : "";
        }

        public BaseDisplayDeviceItem.SelectorResId getBackgroundRes() {
            return backgroundRes;
        }

        public IConnection getPrimaryConnection() {
            return primaryConnection;
        }

        public IConnection getSecondaryConnection() {
            return secondaryConnection;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Returns true even when the position is invalid, so the long press is consumed either way.
     */
    private boolean onDeviceLongClick(int position, View view) {
        PKDevice device = getDevice(displayItems, position);
        if (device == null) {
            return true;
        }
        Debug.logVerbose("長按__刪除裝置");
        EventBus.getDefault().post(new DeleteDeviceItemEvent(device, position));
        return true;
    }

    private void onDeviceClick(final int pos, View view) {

        if (pos >= 0 && pos < displayItems.size()) {
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos);
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos + " uuid = " + ((DisplayItem) displayItems.get(pos)).getDevice().getUuid());
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos + " device name = " + ((DisplayItem) displayItems.get(pos)).getDevice().getDisplayName());
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos + " type  = " + ((DisplayItem) displayItems.get(pos)).getDevice().getType());
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos + " connection  = " + ((DisplayItem) displayItems.get(pos)).getDevice().getConnection());
            Debug.logVerbose("APP首頁__裝置點擊__position = " + pos + " product  = " + ((DisplayItem) displayItems.get(pos)).getDevice().getProductOrCreate());

            // A door-bell device cannot be opened without GWell ABI support. The user gets a
            // logged toast and no select event is posted.
            if (((DisplayItem) displayItems.get(pos)).getDevice().getType().equals("DOOR_BELL") && !FeatureAccessPriority.isGWellAbiSupported()) {
                ToastWithErrorLog.makeLoggedToast(context, "Doesn't support ChowBell device", "GWEll device not support", Toast.LENGTH_LONG).show();
                return;
            }
            // A sticky post is kept by EventBus and handed to subscribers that register later,
            // along with the door's product index.
            EventBus.getDefault().postSticky(new PtDeviceSelectEvent(((DisplayItem) displayItems.get(pos)).getDevice().getUuid(), ((DisplayItem) displayItems.get(pos)).getProductIndex()));

        }
    }

    /**
     * Bounds are checked against deviceList while the row is read from displayItems. The one
     * caller passes displayItems, so the two agree.
     */
    public final PKDevice getDevice(List deviceList, int position) {
        if (position < 0 || position >= deviceList.size()) {
            return null;
        }
        return ((DisplayItem) displayItems.get(position)).getDevice();
    }

    public boolean enabled = true;


    /**
     * Devices that are not PKDevice instances, or are no longer registered in the application, are
     * skipped. A relay-trigger-2 device in step-by-step mode adds one row for each enabled door
     * from 1 to 4. In independent mode it adds a door-1 row only if its door is enabled. With no
     * mode it adds a door-1 row, and any other mode type adds none. Every other device adds one
     * door-1 row.
     */
    public final void reloadItems(List deviceList) {
        displayItems.clear();

        for (int i = 0; i < deviceList.size(); i++) {
            if (!(deviceList.get(i) instanceof PKDevice)) {
                Debug.invalidPrecondition();
                continue;
            }
            PKDevice pkDevice = (PKDevice) deviceList.get(i);
            if (PKApplication.getDeviceByUid(pkDevice.getUuid()) == null) {    // if device has been deleted.
                continue;
            }
            if (pkDevice.isRelayTrigger2()) {
                RelaysTrigger.DoorControlMode doorControlMode = null;
                if(pkDevice.getProductOrCreate().isRelayTrigger()){
                    doorControlMode = ((tw.evvedor.product.accessories.RelaysTrigger) pkDevice.getProductOrCreate()).getDoorControlMode();
                }

                if (doorControlMode instanceof RelaysTrigger.StepByStepControlMode) {
                    RelaysTrigger.StepByStepControlMode multiDoorMode = (RelaysTrigger.StepByStepControlMode) doorControlMode;
                    if (RelaysTrigger.DoorControlMode.isEnable(multiDoorMode.getDoor1Setting())) {
                        displayItems.add(DisplayItem.createDoorItem(pkDevice, 1));
                    }
                    if (RelaysTrigger.DoorControlMode.isEnable(multiDoorMode.getDoor2Setting())) {
                        displayItems.add(DisplayItem.createDoorItem(pkDevice, 2));
                    }
                    if (RelaysTrigger.DoorControlMode.isEnable(multiDoorMode.getDoor3Setting())) {
                        displayItems.add(DisplayItem.createDoorItem(pkDevice, 3));
                    }
                    if (RelaysTrigger.DoorControlMode.isEnable(multiDoorMode.getDoor4Setting())) {
                        displayItems.add(DisplayItem.createDoorItem(pkDevice, 4));
                    }
                } else if (doorControlMode instanceof RelaysTrigger.IndependentControlMode) {
                    if (RelaysTrigger.DoorControlMode.isEnable(((RelaysTrigger.IndependentControlMode) doorControlMode).getDoorSetting())) {
                        displayItems.add(DisplayItem.createDefaultItem(pkDevice));
                    }

                } else if (doorControlMode == null) {
                    displayItems.add(DisplayItem.createDefaultItem(pkDevice));
                }
            } else {
                displayItems.add(DisplayItem.createDefaultItem(pkDevice));
            }
        }
        // Removes every null left by createDoorItem, not only the first one.
        displayItems.removeAll(Collections.singleton(null));
        // Two seconds later, on the main thread, a local "WIDGET_REFRESH" broadcast is sent. Each
        // reload schedules its own broadcast, so quick successive reloads send several.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent myIntent = new Intent("WIDGET_REFRESH");
                LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);
            }
        }, 2000);

        String[] entries = PKApplication.stringEntries;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt only on the main thread. Off the main thread, the rebuild and both
        // notifications are handed to the main thread.
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        if (mainThread) {
            // The rebuild comes before super.notifyDataSetChanged so the list view reads the new
            // count and rows.
            reloadItems(items);
            super.notifyDataSetChanged();
            EventBus.getDefault().post(new DataSetChangedEvent());
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // This reposted call runs on the main thread, so it takes the first branch.
                    notifyDataSetChanged();
                }
            });
        }
    }


}
