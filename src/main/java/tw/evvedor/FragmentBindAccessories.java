/*
 * Lists the accessories that can be bound to one main device and lets the user bind or unbind them
 * for one product index. The main device's uid and product index come from the fragment arguments.
 * refreshDevices keeps the connected devices whose accessory type bit falls within the main
 * device's bind mask, and the nested Adapter turns them into grid items. A tap posts a bind event
 * and a long press posts an unbind event through EventBus. The fragment receives these events only
 * between onStart and onStop, updates the binding, saves the device, and then either rebuilds the
 * items or navigates back.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.DeviceProductInfo;
import tw.selvitro.model.connection.IDoorBellConnection;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.FeatureAccessPriority;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.product.accessories.LedLight;
import tw.lanmeto.log.Debug;

/**
 * Holds its state in public fields that onViewCreated fills from the arguments; refreshDevices and
 * the event handler rely on uid, productIndex and device being set.
 */
public class FragmentBindAccessories extends FragmentBasic {
    public String uid = null;
    /**
     * Default product index, kept when the arguments carry no "Product Index" entry.
     */
    public int productIndex = 1;
    /**
     * Main device looked up from uid; null makes onViewCreated leave the screen and makes the
     * handlers return early.
     */
    public PKDevice device = null;
    public GridView gridView = null;
    /**
     * Filtered and sorted accessory list built by refreshDevices, reused by the event handler to
     * rebuild adapter items after an unbind.
     */
    public List devices;
    public Adapter adapter;
    public TextView emptyView;
    /**
     * Orders accessories by uuid ignoring case, so "abc" sorts before "ABD" even though 'D' < 'c'
     * in raw char order.
     */
    public Comparator<PKDevice> deviceComparator = (lhs, rhs) ->
            String.CASE_INSENSITIVE_ORDER.compare(lhs.getUuid(), rhs.getUuid());

    /**
     * The keys "Uid" and "Product Index" must match the keys onViewCreated reads back.
     */
    public static FragmentBindAccessories newInstance(String uid, int productIndex){
        Bundle bundle = new Bundle();
        bundle.putString("Uid", uid);
        bundle.putInt("Product Index" ,productIndex);
        FragmentBindAccessories fragment = new FragmentBindAccessories();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_configure_bind_accessories,container,false);
    }

    @Override
    public void onViewCreated(View fragmentView, Bundle savedInstance){
        super.onViewCreated(fragmentView,savedInstance);
        Bundle bundle = getArguments();
        if(bundle != null){
            uid = getArguments().getString("Uid",null);
            productIndex = getArguments().getInt("Product Index",1);
            // The views are looked up only after the device is found, so the early return leaves
            // gridView and emptyView null.
            device = PKApplication.getDeviceByUid(uid);
            if(null == device){
                getActivity().onBackPressed();
                return;
            }
            gridView = fragmentView.findViewById(R.id.grid_view);
            emptyView = fragmentView.findViewById(R.id.empty_view);
            setHasOptionsMenu(true);

            refreshDevices();
        }else{
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registration in onStart and removal in onStop limit both @Subscribe handlers to the time
        // the fragment is started; the isRegistered checks prevent a double register or
        // unregister.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Sticky, so a title listener that subscribes later still receives the latest title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.bind_accessories_actionbar_format,
                getString(R.string.add_device_product_info_king))));
    }

    @Override
    public void onStop(){
        super.onStop();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_empty, menu);
    }

    /**
     * Rebuilds the list and a new Adapter from scratch; the grid stays hidden unless at least one
     * accessory passes the filter.
     */
    public void refreshDevices() {
        gridView.setVisibility(View.GONE);
        if (device == null || getContext() == null) {
            Debug.invalidPrecondition();
            return;
        }
        //只需要顯示要綁定的裝置種類
        int bindMask = Adapter.getBindMask(device);
        // Starts from the devices DeviceManagerModel returns for filter 1 and narrows them by
        // connection and accessory type.
        List<PKDevice> allDevices = DeviceManagerModel.getFilteredDevices(1);

        devices = new ArrayList();
        // The loop variable shadows the field, so inside the loop device is the candidate
        // accessory, not the main device.
        for (PKDevice device : allDevices) {
            if (device.getConnection() == null) {
                continue;
            }
            int type = Adapter.getBindType(device);
            // Example: a WBT01 main device that is not a LedLight has mask 0x03; a DOME1 candidate
            // has type 0x01, and 0x01 & 0x03 is non-zero, so it is kept. With a DOME1 main device
            // (mask 0x02) the same candidate gives 0 and is skipped.
            boolean contain = (type & bindMask) != 0;
            if (!contain) {
                continue; //not to be bound device
            }
            devices.add(device);
        }

        Collections.sort(devices, deviceComparator);
        // With no matches, only the empty view is shown and the previous adapter stays on the
        // hidden grid.
        if (devices.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter = new Adapter(getContext(), uid, productIndex, devices);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Handles taps and long presses from the Adapter on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Adapter.BindAccessoriesStatusEvent event) {
        if(null == device) {
            Debug.invalidPrecondition();
            return;
        }else if(uid.equals(event.getUid()) == false) {
            return;
        }
        //user selected an accessory from the grid view
        String value = event.getValue();
        int uiActionType = event.getAction();
        // The branch is chosen from the selected accessory's own type, not from the action,
        // because the LED light action codes equal the IPCam ones. An unknown uid gives
        // BIND_TYPE_NONE and reaches the default branch.
        int bindType = Adapter.getBindType(PKApplication.getDeviceByUid(value));
        switch(bindType) {
            case Adapter.BIND_TYPE_IPCAM: {
                String boundUid = device.getBindIPCamUid(productIndex);
                // A bind of an already bound accessory, or an unbind of one that is not bound,
                // returns before saving or changing the UI.
                boolean isCurrentlyBound = (boundUid != null && boundUid.equals(value));

                if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_BIND_IPCAM) {
                    if(isCurrentlyBound) return;
                    else                 device.setBindIPCamUid(value, productIndex);
                }
                else if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_UNBIND_IPCAM){
                    if(isCurrentlyBound == false) return;
                    else                          device.setBindIPCamUid(null, productIndex);
                }
                else {
                    Debug.invalidPrecondition();
                    return;
                }

                // Only IPCam changes resend relay settings: when the main product is a relay
                // trigger and the feature is enabled, the door mode is pushed again for this
                // product index.
                boolean featureEnabled = FeatureAccessPriority.isDeviceFeatureEnabled(device);
                if (device.getProductOrCreate().isRelayTrigger() && featureEnabled) {
                    RelaysTrigger relay = (tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate();
                    if (relay.getDoorControlMode() == null) {
                        Debug.invalidPrecondition();
                        return;
                    }
                    // The reply arrives as RelaysSettingSetCallbackEvent and is handled by the
                    // second onMessageEvent.
                    BackendRestCmdModel.requestRelaysSettingSingleDoor(uid, relay.getDoorControlMode(), productIndex, null);
                }
            }//end of case Adapter.BIND_TYPE_IPCAM
            break;

            // The LED light slot is stored separately from the IPCam slot, so one product index
            // can hold both at once.
            case Adapter.BIND_TYPE_LED_LIGHT: {
                String boundUid = device.getBindLedLightUid(productIndex);
                boolean isCurrentlyBound = (boundUid != null && boundUid.equals(value));

                if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_BIND_LED_LIGHT) {
                    if(isCurrentlyBound) return;
                    else                 device.setBindLedLightUid(value, productIndex);
                }
                else if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_UNBIND_LED_LIGHT){
                    if(isCurrentlyBound == false) return;
                    else                          device.setBindLedLightUid(null, productIndex);
                }
                else {
                    Debug.invalidPrecondition();
                    return;
                }
            }// end of case Adapter.BIND_TYPE_LED_LIGHT
            break;

            default:
                Debug.invalidPrecondition();
                return;
        }//end of switch(bindType)


        // Reached only after a real change, because every no-op and invalid path returns earlier.
        PKApplication.getDeviceManager().saveDevice(device);
        // Unbind keeps the user on this screen, so the items are recomputed to refresh the bound
        // markers. Bind closes the screen instead.
        if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_UNBIND_IPCAM ||
           uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_UNBIND_LED_LIGHT) {
            //unbind action, do not change UI hierarchy
            if(adapter == null) {
                Debug.invalidPrecondition();
                return;
            }
            adapter.updateItems(devices);
        }
        else if(uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_BIND_IPCAM||
                uiActionType == Adapter.BindAccessoriesStatusEvent.ACTION_BIND_LED_LIGHT) {
            //bind action and return back to previous UI
            if (getActivity() == null) {
                Debug.invalidPrecondition();
                return;
            }
            getActivity().onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(tw.selvitro.model.http.BackendRestCmdModel.RelaysSettingSetCallbackEvent event){
        // Passes the relay settings reply to HttpURLConnectionModel's default response check with
        // no extra handler.
        HttpURLConnectionModel.checkResponseWithDefault(getContext(),event,null);
    }

    /**
     * Grid adapter that wraps each accessory in a DisplayItem, renders its state, and turns taps
     * and long presses into BindAccessoriesStatusEvent posts.
     */
    public static class Adapter extends BaseAdapter {
        //new item added into adapter, please also modify the static method getBindMask().
        public static final int BIND_TYPE_NONE = 0x00;
        /**
         * The types are distinct bits so getBindMask can combine them and refreshDevices can test
         * one with a bitwise AND.
         */
        public static final int BIND_TYPE_IPCAM = 0x01;
        public static final int BIND_TYPE_LED_LIGHT = 0x02;

        public LayoutInflater inflater;
        public String uid;
        public int productIndex;
        public Context context;
        public List items;
        /**
         * Looks up the main device itself from uid to compute each item's bound and used-elsewhere
         * flags; without it, items stays empty.
         */
        public Adapter(Context context, String uid, int productIndex, List devices) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.uid = uid;
            this.productIndex = productIndex;
            this.items = new ArrayList();
            PKDevice device = PKApplication.getDeviceByUid(uid);
            if(null == device){
                Debug.invalidPrecondition();
                return;
            }
            for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
                PKDevice filteredDevice = (PKDevice)iterator.next();
                DisplayItem item = DisplayItem.createDefault(filteredDevice, device, productIndex);
                items.add(item);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since items are rebuilt wholesale by updateItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // holder stored in the tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.device_generic_item, parent, false);

                holder = new ViewHolder();
                holder.a = convertView.findViewById(R.id.square_layout);
                holder.b = convertView.findViewById(R.id.uploading);
                holder.c = convertView.findViewById(R.id.upgrading_holder);
                holder.d = convertView.findViewById(R.id.status);
                holder.e = convertView.findViewById(R.id.wifi);
                holder.f = convertView.findViewById(R.id.wifi_getting_value);
                holder.g = convertView.findViewById(R.id.battery);
                holder.h = convertView.findViewById(R.id.battery_getting_value);
                holder.i = convertView.findViewById(R.id.tv_title);
                holder.j = convertView.findViewById(R.id.playback_size);
                holder.k = convertView.findViewById(R.id.next_album_hint);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            if(null == holder){
                Debug.invalidPrecondition();
                return convertView;
            }

            DisplayItem item = (DisplayItem)items.get(position);
            final String uid = item.getUid();
            // Every auxiliary indicator is reset on each bind, because recycled rows may carry the
            // state of another device.
            holder.b.setVisibility(View.GONE);
            holder.c.setVisibility(View.GONE);
            holder.d.setVisibility(View.GONE);
            holder.e.setVisibility(View.GONE);
            holder.f.setVisibility(View.GONE);
            holder.g.setVisibility(View.VISIBLE);
            holder.h.setVisibility(View.GONE); //battery always showing

            PKDevice device = item.getDevice();
            holder.i.setText(device.getDisplayName());
            holder.j.setVisibility(View.GONE);
            holder.k.setVisibility(View.GONE);

            // Unselectable items get the selector's selected image and the disabled text color;
            // selectable ones get the normal image and the enabled color.
            if(!isSelectable(item)){
                applyDisabledStyle(holder, item);
            }else {
                applyEnabledStyle(holder,item);
            }
            // The status image marks the accessory already bound to this main device and product
            // index.
            holder.d.setVisibility(item.isBoundHere() ? View.VISIBLE : View.GONE);
            // The listeners capture this item's uid, so a recycled row replaces them with the new
            // item's values.
            convertView.setOnLongClickListener(view -> onItemLongClick(uid,view));
            convertView.setOnClickListener(view -> onItemClick(uid,item,view));

            return convertView;
        }

        /**
         * Selectable when the accessory still exists in the application and its backend-remove
         * sync bit is clear. Items with a doorbell connection must also not be bound by any other
         * device. isBackendDeviceExist is always true here.
         */
        public final boolean isSelectable(DisplayItem item) {
            boolean isBackendDeviceExist = true;
            BasicDevice device = PKApplication.getDeviceByUid(item.getUid());
            boolean isNeedBackendSync = device != null && !device.isNeedSyncBackendRemoveDeviceBit();

            if(PKApplication.getConnectionByUid(item.getUid()) instanceof IDoorBellConnection ){
                return isBackendDeviceExist && isNeedBackendSync && (!item.isUsedElsewhere());
            }else{
                return isBackendDeviceExist && isNeedBackendSync;
            }
        }

        public final void applyEnabledStyle(ViewHolder holder, DisplayItem item) {
            holder.g.setImageResource(item.getSelectorResId().getNormalResId());
            holder.i.setTextColor(context.getResources().getColor(R.color.enable_color));
        }

        public final void applyDisabledStyle(ViewHolder holder, DisplayItem item) {
            holder.g.setImageResource(item.getSelectorResId().getSelectedResId());
            holder.i.setTextColor(context.getResources().getColor(R.color.disabled_color));
        }

        /**
         * Ignores taps on accessories already in either slot of this product index, and on
         * unselectable ones; otherwise it posts a bind request for the main device.
         */
        @SuppressWarnings({"SuspiciousMethodCalls"})
        private void onItemClick(String value, DisplayItem item, View view) {
            PKDevice device = PKApplication.getDeviceByUid(uid);
            if(null == device){
                Debug.invalidPrecondition();
                return;
            }

            String ipCamUid = device.getBindIPCamUid(productIndex);
            String ledLightUid = device.getBindLedLightUid(productIndex);
            if(ipCamUid != null && ipCamUid.equals(value)){
                return;
            }else if(!isSelectable(item)){
                return;
            }else if(ledLightUid != null && ledLightUid.equals(value)){
                return;
            }

            // ACTION_BIND_IPCAM equals ACTION_BIND_LED_LIGHT, so this one post serves both kinds,
            // and the handler picks the slot by accessory type.
            EventBus.getDefault().post(new BindAccessoriesStatusEvent(device.getUuid(),value,BindAccessoriesStatusEvent.ACTION_BIND_IPCAM));
        }

        /**
         * A long press always posts an unbind, whatever the item's state; the handler ignores it
         * unless the accessory is currently bound.
         */
        private boolean onItemLongClick(String uid, View view) {
            EventBus.getDefault().post(new BindAccessoriesStatusEvent(this.uid,uid,BindAccessoriesStatusEvent.ACTION_UNBIND_IPCAM));
            return true;
        }

        public static class ViewHolder{
            public SquareLayout a;
            public ImageView b;
            public ProgressBar c;
            public ImageView d;
            public ImageView e;
            public ProgressBar f;
            public ImageView g;
            public ProgressBar h;
            public TextView i;
            public TextView j;
            public TextView k;
        }

        /**
         * Rebuilds the DisplayItems from the same device list so flags recomputed after a save
         * show up, then redraws the grid.
         */
        public void updateItems(List devices){
            PKDevice device = PKApplication.getDeviceByUid(uid);
            if(null == device){
                Debug.invalidPrecondition();
                return;
            }
            items.clear();
            for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
                PKDevice filteredDevice = (PKDevice)iterator.next();
                DisplayItem item = DisplayItem.createDefault(filteredDevice, device, productIndex);
                items.add(item);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Maps the main device's uuid type to the accessory bits it accepts. Wearable-style types
         * accept IPCam and LED light (0x03), or only IPCam when their product is itself a
         * LedLight. Camera types accept only LED light, IPCam accepts nothing, and unknown types
         * log an error.
         */
        public static int getBindMask(PKDevice device){
           if(null == device){
               return BIND_TYPE_NONE;
           }
           //get the accessories types to bind it to the device.
           switch(device.getUuidType()){
               case "OURANOS": //fall through
               case "WBT01": //fall through
               case "WBT01_ONLY_BT":
                   if(device.getProductOrCreate() instanceof LedLight){
                       return BIND_TYPE_IPCAM;
                   }
                   return BIND_TYPE_IPCAM | BIND_TYPE_LED_LIGHT;
               case "TUYA": //fall through
               case "DOME1": //fall through
               case "DOME2": //fall through
               case "BULLET1": //fall through
               case "DoorBell": //fall through
               case "APHCAM":
                   return BIND_TYPE_LED_LIGHT;
               case "IPCam":
                   return BIND_TYPE_NONE;
               default:
                   Debug.logError("Unsupported device uuid type = " + device.getUuidType());
                   return BIND_TYPE_NONE;
           }
        }

        /**
         * Maps a candidate accessory to its single type bit: OURANOS or WBT01 devices whose
         * product is a LedLight are LED lights, and camera types are IPCams. Everything else,
         * including WBT01_ONLY_BT, is NONE.
         */
        public static int getBindType(PKDevice device){
           if(null == device){
               return BIND_TYPE_NONE;
           }

           //get the accessory type of the device.
           switch(device.getUuidType()){
               case "OURANOS": //fall through
               case "WBT01":
                   if(device.getProductOrCreate() instanceof LedLight){
                       return BIND_TYPE_LED_LIGHT;
                   }
                   /* But now no other accessories can join here */
                   return BIND_TYPE_NONE;

               case "TUYA": //fall through
               case "DOME1": //fall through
               case "DOME2": //fall through
               case "IPCam": //fall through
               case "BULLET1": //fall through
               case "DoorBell": //fall through
               case "APHCAM":
                   return BIND_TYPE_IPCAM;
               default:
                   Debug.logError("Unsupported device uuid type = " + device.getUuidType());
                   return BIND_TYPE_NONE;
           }
        }

        /**
         * Carries the main device uuid, the selected accessory uuid and a 1 (bind) or 0 (unbind)
         * action code.
         */
        public static class BindAccessoriesStatusEvent {
            public static final int ACTION_BIND_IPCAM = 1;
            public static final int ACTION_UNBIND_IPCAM = 0;
            /**
             * The aliases make the action value alone unable to tell IPCam from LED light.
             */
            public static final int ACTION_BIND_LED_LIGHT = ACTION_BIND_IPCAM;
            public static final int ACTION_UNBIND_LED_LIGHT = ACTION_UNBIND_IPCAM;

            public String uid; //uid of the main device
            public String value; //uid of the selected accessory

            public int action;

            public BindAccessoriesStatusEvent(String uid, String value, int action) {
                this.uid = uid;
                this.value = value;
                this.action = action;
            }

            public String getUid() {
                return uid;
            }

            public int getAction() {
                return action;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Grid item that also records whether the accessory is bound elsewhere and whether it is
         * bound to the main device for the given product index.
         */
        public static class DisplayItem extends DisplayDeviceItem{
            public boolean usedElsewhere;
            public boolean boundHere;
            public DisplayItem(PKDevice device, String mappingName, int productIndex, PKDevice mainDevice, int mainProductIndex) {
                super(device.getUuid(), device, mappingName, productIndex);
                List<PKDevice> devices = PKApplication.getDevices();
                // Counts the other devices whose bound camera list names this accessory; the
                // accessory's own entry is skipped.
                int c = 0; //0: not use anywhere
                if (null != devices) {
                    for (Iterator it = devices.iterator(); it.hasNext(); ) {
                        PKDevice item = (PKDevice) it.next();
                        if (null == item) {
                            Debug.invalidPrecondition();
                            continue;
                        }

                        String uid = item.getUuid();
                        if (null == uid) {
                            Debug.invalidPrecondition();
                            continue;
                        }

                        if (device.getUuid().equals(uid)) {
                            continue;
                        }

                        List<DeviceProductInfo> iLiveList = item.getBoundCamList();
                        for (DeviceProductInfo iLiveItem : iLiveList) {
                            if (device.getUuid().equals(iLiveItem.getProductInfo())) {
                                c++;
                            }
                        }
                    }
                }
                // Example: with two other devices listing this uuid, c is 2 and usedElsewhere is
                // true; with none it stays 0 and false.
                usedElsewhere = c >= 1;
                // True when the accessory fills either the IPCam or the LED light slot of the main
                // device's product index.
                boundHere = device.getUuid().equals(mainDevice.getBindIPCamUid(mainProductIndex)) ||
                                            device.getUuid().equals(mainDevice.getBindLedLightUid(mainProductIndex));
            }

            public boolean isBoundHere() {
                return boundHere;
            }

            /**
             * Returns null when getDeviceTypeKey finds no mapping name for the device and product
             * index.
             */
            public static DisplayItem create(PKDevice device, int productIndex,PKDevice mainDevice, int mainProductIndex){
                String mappingName = getDeviceTypeKey(device, productIndex);
                if(null == mappingName) return null;
                return new DisplayItem(device,mappingName,productIndex,mainDevice,mainProductIndex);
            }

            /**
             * Always uses product index 1 for the accessory itself; only the main device's index
             * varies.
             */
            public static DisplayItem createDefault(PKDevice device,PKDevice mainDevice, int mainProductIndex){
                return create(device, 1, mainDevice, mainProductIndex);
            }

            public boolean isUsedElsewhere() {
                return usedElsewhere;
            }
        }
    }
}
