/*
 * Sorts devices found by LAN search into typed sections of a list view, each section showing its
 * devices through its own grid adapter. Raw search batches arrive through setSearchInfos and Tuya
 * results through addTuyaSearchInfo, and each call is handled on a new background thread; GWell
 * results are handled on the caller's thread. A device whose UID is not yet in knownUids is not
 * shown yet: the code requests its device info from the backend and parks the entry in
 * pendingInfos. When the matching DeviceInfoCallbackEvent arrives on the main thread, the UID
 * joins knownUids and the parked entry is routed to a section. Changes to a section's device map
 * are announced with a LanDeviceTypeGroupItemChangeCallBack, so startListening must be called
 * before any of these events reach this object or the section adapters.
 */
package tw.evvedor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.PKWarrantyCode;
import tw.evvedor.addDeviceTuya.TuyaLanSearchInfo;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.PKLanSearchModelMap;
import tw.evvedor.model.wrapper.BackendRestCmdModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class LanDeviceTypeGroupAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    /**
     * Holds GroupItem rows in display order. Only LanDeviceTypeGroupItem rows receive devices;
     * plain GroupItem rows are drawn as headers.
     */
    public List items;
    /**
     * Holds the latest raw batch. distributeSearchResults reads it on a worker thread, so it is
     * replaced before that thread starts.
     */
    public st_LanSearchInfo2[] searchInfos;
    /**
     * Holds entries waiting for backend device info, matched later by UID. It is synchronized
     * because worker threads add to it while the main-thread callback removes from it.
     */
    public List pendingInfos;
    /**
     * Holds UIDs whose device info is already held. The device-info callback adds to this list, so
     * later searches of the same UID skip the backend request.
     */
    public List knownUids;

    /**
     * Caches the three child views of a group row in the row's tag, so a recycled row is not
     * searched again.
     */
    public class ViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public GridView gridView;

        private ViewHolder() {}
    }

    /**
     * The lists and the array are stored by reference, so callers share them with this adapter.
     */
    public LanDeviceTypeGroupAdapter(Context context, List items, st_LanSearchInfo2[] searchInfos,
                                     List knownUids) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.searchInfos = searchInfos;
        this.pendingInfos = Collections.synchronizedList(new ArrayList());
        this.knownUids = knownUids;
    }

    /**
     * Works in two passes. The first pass sorts each raw result into one of three buckets or parks
     * it. The second pass copies each bucket into the sections of the matching type: 1 gets
     * secondary, 2 gets primary and 3 gets aphcamSc.
     */
    private void distributeSearchResults() {
        List primaryLanDevices = new ArrayList();
        List secondaryLanDevices = new ArrayList();
        List aphcamScDevices = new ArrayList();

        for (st_LanSearchInfo2 item : searchInfos) {
            // Whether the UID is known becomes isFromWebCheck. For a known UID, a stored product
            // type with image type 0 makes fromSearchInfo return null, so the device is dropped
            // here.
            LanSearchInfo lanSearchInfo = LanSearchInfo.fromSearchInfo(item,
                    knownUids.contains(LanSearchInfo.decodeUid(item)));
            if (lanSearchInfo == null) {
                // Not supported device.
                continue;
            }
            // Models in the primary LAN map go straight to the primary bucket without any warranty
            // lookup.
            if (LanSearchModel.isInPrimaryLanMap(lanSearchInfo.getLanSearchDeviceName())) {
                primaryLanDevices.add(lanSearchInfo);
            } else {
                boolean isSupportedUid = true;
                String uid = lanSearchInfo.getUid();
                boolean isKnownUid = knownUids.contains(uid);
                PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(
                        uid);
                // A device with an unknown UID, or with no stored product type, cannot be
                // classified yet. Its info is requested and the entry waits in pendingInfos until
                // the callback routes it.
                if (!isKnownUid || warrantyCode.getProductType() == null ||
                        warrantyCode.getProductType().equals("")) {
                    BackendRestCmdModel.requestDeviceInfo(uid, null);
                    pendingInfos.add(lanSearchInfo);
                    isSupportedUid = false;
                }

                if (!isSupportedUid) {
                    continue;
                }

                try {
                    // Type 6 warranties go to the aphcamSc bucket, type 7 to primary and all
                    // others to secondary.
                    boolean isLanSearchModelType6 = LanSearchModel.isWarrantyType6(warrantyCode),
                        isLanSearchModelType7 = LanSearchModel.isWarrantyType7(warrantyCode);
                    // The decimal product type is re-encoded as two-digit uppercase hex before
                    // lookup. For example, "95" becomes 0x5F, giving "5F", and "188" becomes "BC".
                    // A non-numeric value throws and is caught below.
                    int imageResourceId = tw.evvedor.model.wrapper.PKWarrantyCode
                            .getImageTypeFromModel(String.format("%02X",
                                    Integer.valueOf(warrantyCode.getProductType())));
                    // Zero means the product type has no image type, so the device is skipped and
                    // never shown.
                    if (imageResourceId == 0) {
                        // Not supported device;
                        Debug.logError(
                                uid + " is not support warrantyCode, warrantyCode = " + warrantyCode
                                        .getProductType());
                        continue;
                    }

                    if (isLanSearchModelType6) {
                        aphcamScDevices.add(lanSearchInfo);
                    } else if (isLanSearchModelType7) {
                        primaryLanDevices.add(lanSearchInfo);
                    } else {
                        secondaryLanDevices.add(lanSearchInfo);
                    }
                } catch (Exception e) {
                    Debug.logError("Unexpected error, uid = " + uid);
                }
            }
        }

        for (Object object : items) {
            GroupItem item = (GroupItem) object;
            if (!(item instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem lanDeviceTypeGroupItem = (LanDeviceTypeGroupItem) item;
            int type = lanDeviceTypeGroupItem.getType();
            List searchResult = null;
            switch (type) {
                case 1:
                    searchResult = secondaryLanDevices;
                    break;
                case 2:
                    searchResult = primaryLanDevices;
                    break;
                case 3:
                    searchResult = aphcamScDevices;
                    break;
                // Sections built with an out-of-range type hold type 0, and they land here and get
                // nothing.
                default:
                    Debug.logError(
                            "With Unknown type of group, group title = " + lanDeviceTypeGroupItem
                                    .getTitle());
                    break;
            }

            if (searchResult == null) {
                continue;
            }

            for (Object iterator : searchResult) {
                LanSearchInfo lanSearchInfo = (LanSearchInfo) iterator;
                // The icon is recomputed with web-check rules because warranty data may now be
                // stored. Keying by UID means a repeated search replaces an entry instead of
                // adding a duplicate.
                lanSearchInfo.refreshResId(true);
                lanDeviceTypeGroupItem.getDevices().put(lanSearchInfo.getUid(), lanSearchInfo);
            }

            // This is posted from the worker thread; the main-thread subscriber performs the
            // actual adapter refresh. It is posted even when the bucket is empty.
            EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                    lanDeviceTypeGroupItem.getAdapter()));;
        }
    }

    /**
     * Only type-2 sections receive Tuya devices. An unknown UID is parked pending device info, and
     * a known UID is shown only if isDirectConnectUid accepts it.
     */
    private void handleTuyaSearchInfo(TuyaLanSearchInfo searchInfo) {
        if (searchInfo == null) {
            return;
        }

        Debug.logVerbose("搜尋Wifi裝置結果 = " + Debug.describe(searchInfo));

        boolean isSupportedUid = true;

        String uid = searchInfo.getUid();
        boolean isKnownUid = knownUids.contains(uid);
        if (!isKnownUid) {
            BackendRestCmdModel.requestDeviceInfo(uid, null);
            pendingInfos.add(searchInfo);
            return;
        } else {
            isSupportedUid = isDirectConnectUid(uid);
        }

        if (!isSupportedUid) {
            return;
        }

        for (Object object : items) {
            if (!(object instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem typeGroupItem = (LanDeviceTypeGroupItem) object;
            int type = typeGroupItem.getType();
            if (type != 2) {
                continue;
            }
            PKWarrantyCode warranty = SharedPreferencesDatabase.getInstance()
                    .getWarranty(searchInfo.getUid());
            // Product types 188, 189 and 190 rename the model before insertion; any other type
            // keeps the model it came with.
            if (warranty.getProductType().equals("188")) {
                searchInfo.setModel("DOME2");
            } else if (warranty.getProductType().equals("189")) {
                searchInfo.setModel("DOME1");
            } else if (warranty.getProductType().equals("190")) {
                searchInfo.setModel("BULLET1");
            }
            Debug.logVerbose("新增Tuya設備_productTypes = " + warranty.getProductType());
            typeGroupItem.getDevices().put(searchInfo.getUid(), searchInfo);

            EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(typeGroupItem.getAdapter()));
        }

    }

    /**
     * Runs on the calling thread, unlike the Tuya path. A null argument or a model that fromModel
     * rejects ends the call with nothing added.
     */
    public void handleGWellSearchInfo(LanSearchModel.GWellLanSearchInfo gWellSearchInfo) {
        if (gWellSearchInfo == null) {
            Debug.invalidPrecondition();
            return;
        }
        boolean isKnownUid = knownUids.contains(gWellSearchInfo.getUid2());
        GWellLanSearchInfo searchInfo = GWellLanSearchInfo
                .fromModel(gWellSearchInfo, isKnownUid);
        if (searchInfo == null) {
            return;
        }

        Debug.logVerbose("搜尋Wifi裝置結果 = " + Debug.describe(searchInfo));

        boolean isSupportedUid = true;

        // A model in the aphcamSc map is accepted only if the Tcb map also lists it, and it needs
        // no backend lookup. Every other model takes the known-UID path used for Tuya devices.
        if (PKLanSearchModelMap.getAphcamScModels()
                .containsKey(searchInfo.getLanSearchDeviceName())) {
            if (!PKLanSearchModelMap.getTcbModels()
                    .containsKey(searchInfo.getLanSearchDeviceName())) {
                isSupportedUid = false;
            }
        } else {
            String uid = searchInfo.getUid();
            if (!knownUids.contains(uid)) {
                BackendRestCmdModel.requestDeviceInfo(uid, null);
                pendingInfos.add(searchInfo);
                isSupportedUid = false;
            } else {
                isSupportedUid = isDirectConnectUid(uid);
            }
        }

        if (!isSupportedUid) {
            return;
        }

        for (Object object : items) {
            if (!(object instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem typeGroupItem = (LanDeviceTypeGroupItem) object;
            int type = typeGroupItem.getType();
            if (type != 2) {
                continue;
            }
            PKWarrantyCode warranty = SharedPreferencesDatabase.getInstance()
                    .getWarranty(searchInfo.getUid());
            // Product type 95 passes every check above but is still kept out of the primary
            // section.
            if (warranty.getProductType().equals("95")) {
                // Product type 95 is not listed here.
            } else {
                Debug.logVerbose("TAG producttype" + warranty.getProductType());
                typeGroupItem.getDevices().put(searchInfo.getUid(), searchInfo);
                EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(typeGroupItem.getAdapter()));
            }
        }
    }

    /**
     * Each call starts its own thread. Device maps are keyed by UID, so overlapping batches merge
     * rather than duplicate.
     */
    public void setSearchInfos(st_LanSearchInfo2[] searchInfos) {
        this.searchInfos = searchInfos;
        new Thread(new Runnable() {
            @Override
            public void run() {
                distributeSearchResults();
            }
        }).start();
    }

    /**
     * Null is rejected here, before a thread is started for it.
     */
    public void addTuyaSearchInfo(final TuyaLanSearchInfo item) {
        if (item == null) {
            Debug.invalidPrecondition();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                handleTuyaSearchInfo(item);
            }
        }).start();
    }

    /**
     * Returns true at the first section whose adapter reports a selection. Returns false when no
     * section has a selection or there are no sections.
     */
    public boolean hasActiveDevice() {
        for (Object object : items) {
            if (!(object instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem item = (LanDeviceTypeGroupItem) object;
            LanDeviceAdapter adapter = item.getAdapter();
            if (adapter.hasSelection()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Accepts only resolved types 10, 5 and 8. For example, a stored product type whose image type
     * is 9 returns false, and a null UID or an unresolved type also returns false.
     */
    public final boolean isDirectConnectUid(String uid) {
        if (uid == null) {
            return false;
        }

        Integer type = LanSearchInfo.resolveType(uid, "", true);
        if (type == null) {
            return false;
        }

        return (type.intValue() == 10 || type.intValue() == 5 || type.intValue() == 8);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Both branches set the visibility of the icon and the grid, so a recycled row never keeps the
     * other kind's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View resultView = convertView;

        if (convertView == null) {
	        holder = new ViewHolder();
	        resultView = inflater.inflate(R.layout.item_lan_device_type_group, viewGroup, false);
	        holder.titleView = (TextView) resultView.findViewById(R.id.item_lan_device_type_group_title);
            holder.iconView = (ImageView) resultView.findViewById(R.id.item_lan_device_type_group_icon);
            holder.gridView = (GridView) resultView.findViewById(R.id.item_lan_device_type_group_grid);
            resultView.setTag(holder);
        } else {
            holder = (ViewHolder) resultView.getTag();
        }

        GroupItem groupItem = (GroupItem) items.get(position);
        holder.titleView.setText(groupItem.getTitle());

        if (groupItem instanceof LanDeviceTypeGroupItem) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.blue_gray700));
            holder.iconView.setVisibility(View.VISIBLE);

            holder.gridView.setVisibility(View.VISIBLE);
            LanDeviceTypeGroupItem item = (LanDeviceTypeGroupItem) groupItem;
            LanDeviceAdapter deviceAdapter = (LanDeviceAdapter) item.getAdapter();
            // The adapter is rebound on every bind, because a recycled row may have shown another
            // section.
            holder.gridView.setAdapter(deviceAdapter);
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.blue_gray300));
            holder.iconView.setVisibility(View.GONE);

            holder.gridView.setVisibility(View.GONE);
        }

        return resultView;
    }

    /**
     * The isRegistered guard allows repeated calls, since EventBus rejects a second registration
     * of the same subscriber. Section adapters are registered too, so they receive their own
     * events.
     */
    public void startListening() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        for (Object object : items) {
            if (!(object instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem item = (LanDeviceTypeGroupItem) object;
            item.getAdapter().registerEventBus();
        }
    }

    /**
     * Mirrors startListening, so both this adapter and every section adapter stop receiving
     * events.
     */
    public void stopListening() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        for (Object object : items) {
            if (!(object instanceof LanDeviceTypeGroupItem)) {
                continue;
            }

            LanDeviceTypeGroupItem item = (LanDeviceTypeGroupItem) object;
            item.getAdapter().unregisterEventBus();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LanDeviceTypeGroupItemChangeCallBack callBack) {
        callBack.getAdapter().notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(tw.selvitro.model.http.BackendRestCmdModel.DeviceInfoCallbackEvent event) {
        if (!HttpURLConnectionModel.checkNoThrowableWithDefault(context, event, null)) {
            return;
        }

        if (!HttpURLConnectionModel.checkResponse(event, null)) {
            if (event.getResponse() != null && event.getResponse().code() != 404) {
                Debug.logError("Received known response, need double check, response code = "
                        + event.getResponse().code());
            }
        }

        String uid = event.getUid();
        knownUids.add(uid);
        PKWarrantyCode warrantyCode = SharedPreferencesDatabase.getInstance().getWarranty(uid);
        // Only the first parked entry with this UID is handled, and the method returns right
        // after. Because of that return, removing by index inside the loop does not skip entries.
        for (int i = 0; i < pendingInfos.size(); i++) {
            if (uid.equals(((LanSearchInfo) pendingInfos.get(i)).getUid())) {
                LanSearchInfo pendingInfo = (LanSearchInfo) pendingInfos.remove(i);
                if (pendingInfo == null) {
                    return;
                }

                // Type 6 routes to section 3. Type 7, or a model in the tertiary or secondary map,
                // routes to section 2. Anything else routes to section 1.
                boolean isLanSearchModelType6 = LanSearchModel.isWarrantyType6(warrantyCode),
                        isLanSearchModelType7 =
                                LanSearchModel.isWarrantyType7(warrantyCode) || LanSearchModel.isInTertiaryLanMap(
                                        pendingInfo.getLanSearchDeviceName()) || LanSearchModel.isInSecondaryLanMap(
                                        pendingInfo.getLanSearchDeviceName());
                boolean isLanSearchModelType8 = !(isLanSearchModelType6 || isLanSearchModelType7);
                boolean isTuyaSearchModelType = (
                        "188".equals(warrantyCode.getProductType()) || "189".equals(
                                warrantyCode.getProductType()) || "190".equals(warrantyCode.getProductType()));
                // When the product type is missing, the image check is skipped and the entry is
                // still routed. When the image type is 0, the entry is dropped after it has
                // already left pendingInfos.
                if (warrantyCode.getProductType() != null && !warrantyCode.getProductType()
                        .equals("")) {
                    int imageResourceId = tw.evvedor.model.wrapper.PKWarrantyCode
                            .getImageTypeFromModel(String.format("%02X",
                                    Integer.valueOf(warrantyCode.getProductType())));
                    if (imageResourceId == 0) {
                        // Not supported device;
                        Debug.logError(
                                uid + " is not support warrantyCode, warrantyCode = " + warrantyCode
                                        .getProductType());
                        return;
                    }
                }

                for (Object object : items) {
                    if (!(object instanceof LanDeviceTypeGroupItem)) {
                        continue;
                    }

                    LanDeviceTypeGroupItem typeGroupItem = (LanDeviceTypeGroupItem) object;
                    if (isLanSearchModelType6 && typeGroupItem.getType() == 3) {
                        typeGroupItem.getDevices().put(pendingInfo.getUid(), pendingInfo);
                        EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                                typeGroupItem.getAdapter()));
                    } else if (isLanSearchModelType7 && typeGroupItem.getType() == 2) {

                        // Product type 95 is kept out of the primary section on this path too.
                        if ("95".equals(warrantyCode.getProductType())) {
                            // Product type 95 is not listed here.
                        } else {
                            typeGroupItem.getDevices().put(pendingInfo.getUid(), pendingInfo);
                            EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                                    typeGroupItem.getAdapter()));
                        }

                        // Tuya product types rename the model on the same object that is already
                        // in the map. The repeated puts use the same key, so they only overwrite
                        // that entry.
                        if (isTuyaSearchModelType) {
                            if (typeGroupItem.getType() == 2) {
                                typeGroupItem.getDevices().put(pendingInfo.getUid(), pendingInfo);

                                EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                                        typeGroupItem.getAdapter()));
                            }
                            if (warrantyCode.getProductType().equals("188")) {
                                pendingInfo.setModel("DOME2");
                            } else if (warrantyCode.getProductType().equals("189")) {
                                pendingInfo.setModel("DOME1");
                            } else if (warrantyCode.getProductType().equals("190")) {
                                pendingInfo.setModel("BULLET1");
                            }

                            Debug.logVerbose(
                                    "新增Tuya設備_productTypes = " + warrantyCode.getProductType());

                            typeGroupItem.getDevices().put(pendingInfo.getUid(), pendingInfo);
                            EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                                    typeGroupItem.getAdapter()));
                        }
                    } else if (isLanSearchModelType8 && typeGroupItem.getType() == 1) {
                        typeGroupItem.getDevices().put(pendingInfo.getUid(), pendingInfo);
                        EventBus.getDefault().post(new LanDeviceTypeGroupItemChangeCallBack(
                                typeGroupItem.getAdapter()));
                    }
                }
                return;
            }
        }

        // Reached when no parked entry has this UID. The UID has still been added to knownUids
        // above.
        Debug.logError("Not found uid in list, UID = " + uid);
    }

    /**
     * Carries the section adapter that needs refreshing from the posting thread to the main-thread
     * subscriber.
     */
    public static class LanDeviceTypeGroupItemChangeCallBack {
        public LanDeviceAdapter adapter;

        public LanDeviceTypeGroupItemChangeCallBack(LanDeviceAdapter adapter) {
            this.adapter = adapter;
        }

        public LanDeviceAdapter getAdapter() {
            return adapter;
        }
    }

    /**
     * A row that has only a title; getView draws it as a header with no icon or grid.
     */
    public static class GroupItem {
        public String title;

        public GroupItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A section row whose ConcurrentHashMap is shared with its LanDeviceAdapter. Entries put from
     * worker threads show up in the grid after the next refresh event.
     */
    public static class LanDeviceTypeGroupItem extends GroupItem {
        public Map devices;
        public LanDeviceAdapter adapter;
        public int type;

        public LanDeviceTypeGroupItem(Context context, String title, int type) {
            super(title);
            devices = new ConcurrentHashMap();
            adapter = new LanDeviceAdapter(context, devices);
            this.type = type;
            // Types outside 1 to 3 become 0, which no routing branch matches, so such a section
            // stays empty.
            if (type < 1 || type > 3) {
                this.type = 0;
            }
        }

        public LanDeviceAdapter getAdapter() {
            return adapter;
        }

        public Map getDevices() {
            return devices;
        }

        public int getType() {
            return type;
        }
    }
}
