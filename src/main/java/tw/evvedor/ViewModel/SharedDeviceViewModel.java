/*
 * Holds the state shared by the shared-device screens in one ViewModel. This covers the device,
 * shared, pending and removed lists, an account map, a paged record list, the search keyword, and
 * select, edit and refreshing flags. The collections are raw types holding whatever callers store.
 * getDevices, getPendingDevices and getRemovedDevices return a fresh empty list when their field
 * is null. The other getters return the field as it is, which may be null.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.selvitro.model.backend.ResponseShareDeviceToGet;
import tw.selvitro.model.backend.ResponseSharedDeviceRecordGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentManageSharedDevice;

public class SharedDeviceViewModel extends ViewModel {

    public String deviceId;
    public boolean selectMode = false;
    public boolean editable = false;
    public ArrayList devices;
    public ArrayList sharedDevices;
    public ArrayList pendingDevices;
    public ArrayList removedDevices;
    public HashMap accountMap;
    public String title = "";
    public BackendRestCmdModel.SharedDeviceCallbackEvent callbackEvent;
    public ResponseSharedDeviceRecordGet deviceRecord;
    /**
     * refreshing and hasMore both start true until a caller sets them.
     */
    public boolean refreshing = true;
    public List deviceList;
    /**
     * shareCode has a getter but no setter, so it is assigned only through the public field.
     */
    public String shareCode;
    public ResponseShareDeviceToGet.SharedDeviceAccountMapItem accountMapItem;
    public String searchKeyword = "";
    public List recordList;
    public boolean hasMore = true;

    public void setSharedDevices(ArrayList devices) {
        this.sharedDevices = new ArrayList();
        // The new list is replaced at once, so the field ends up as the caller's own list, or null
        // if null was passed.
        this.sharedDevices = devices;
    }

    public void setRemovedDevices(ArrayList devices) {
        this.removedDevices = devices;
    }

    public void setPendingDevices(ArrayList devices) {
        this.pendingDevices = devices;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallbackEvent(BackendRestCmdModel.SharedDeviceCallbackEvent event) {
        this.callbackEvent = event;
    }

    public void setDeviceRecord(ResponseSharedDeviceRecordGet record) {
        this.deviceRecord = record;
    }

    public void setDeviceList(List list) {
        this.deviceList = list;
    }

    public void setRefreshing(boolean flag) {
        this.refreshing = flag;
    }

    public void setAccountMapItem(ResponseShareDeviceToGet.SharedDeviceAccountMapItem item) {
        this.accountMapItem = item;
    }

    public void setSearchKeyword(String text) {
        this.searchKeyword = text;
    }

    public void setAccountMap(HashMap map) {
        this.accountMap = map;
    }

    public void setRecordList(List List) {
        this.recordList = List;
    }

    public void setHasMore(boolean flag) {
        this.hasMore = flag;
    }

    /**
     * The device list is created on first add, so callers need not initialise it.
     */
    public void addDevice(FragmentManageSharedDevice.ResponseShareDevice device) {
        if (this.devices == null)
            this.devices = new ArrayList();

        this.devices.add(device);
    }

    public void clearDevices() {
        // Clearing keeps the same list instance, so a list obtained earlier from getDevices is
        // emptied as well.
        if (this.devices != null)
            this.devices.clear();
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public boolean getSelectMode() {
        return this.selectMode;
    }

    public boolean getEditable() {
        return this.editable;
    }

    public boolean getHasMore() {
        return this.hasMore;
    }

    public ArrayList getSharedDevices() {
        return this.sharedDevices;
    }

    public ArrayList getRemovedDevices() {
        // The empty fallback list is not stored, so items added to it are lost and the next call
        // returns another new list.
        return this.removedDevices == null ? new ArrayList() : this.removedDevices;
    }

    public ArrayList getPendingDevices() {
        return this.pendingDevices == null ? new ArrayList() : this.pendingDevices;
    }

    public String getTitle() {
        return this.title;
    }

    public ArrayList getDevices() {
        return this.devices == null ? new ArrayList() : this.devices;
    }

    public BackendRestCmdModel.SharedDeviceCallbackEvent getCallbackEvent() {
        return this.callbackEvent;
    }

    public ResponseSharedDeviceRecordGet getDeviceRecord() {
        return this.deviceRecord;
    }

    public String getSearchKeyword() {
        return this.searchKeyword;
    }

    public ResponseShareDeviceToGet.SharedDeviceAccountMapItem getAccountMapItem() {
        return this.accountMapItem;
    }

    public String getShareCode() {
        return this.shareCode;
    }

    public HashMap getAccountMap() {
        return this.accountMap;
    }

    /**
     * recordList is returned as List<List> by an unchecked conversion; its elements are not
     * checked against that type.
     */
    public List<List> getRecordList() {
        return this.recordList;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
