/*
 * Holds one device's saved profile and its runtime state: identity and type, place and location,
 * push tokens, relay door settings, owner-switch data, the current user's priority, its
 * connections and a bitmask of backend operations still to be synced. Non-transient fields are
 * read and written by Gson under the @SerializedName keys or their field names. Transient fields
 * are skipped by Gson, so priority, usage, connections, sync flags and sharing data all start from
 * defaults on every load. updatePriority derives a priority from a sharing record and hands it to
 * setPriority, which stops every session once the device is unauthorized. startConnectionSess and
 * restartConnectionSess act only on the main connection, and only while authorized. The static
 * startOnlineCheck methods gather connections from many devices and pass them in one batch to
 * ConnectionFactory.
 */
package tw.selvitro.model;

import android.bluetooth.BluetoothAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseSharedDeviceControllableGet;
import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.ConnectionFactory;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IUartListener;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.selvitro.model.utils.EnableState;
import tw.solbelio.wrapper.GWellDoorBellLib;
import tw.lanmeto.log.Debug;
import tw.lanmeto.util.BitController;

/**
 * Abstract base for devices that also receives UART callbacks through IUartListener. The three
 * connection fields are never assigned here, so they stay null unless code with protected access
 * sets them.
 */
public abstract class BasicDevice implements IUartListener {
    /**
     * Values for defaultConnectionMode; isSupportNetConnection only compares against the NET
     * value.
     */
    public static final int DEFAULT_CONNECTION_MODE_NET = 0;
    public static final int DEFAULT_CONNECTION_MODE_BT = 1;
    /**
     * Numerically unauthorized 0, user 1, manager 2, owner 3, even though MANAGER is declared
     * before USER. Only the zero value triggers behaviour here, by stopping sessions.
     */
    public static final int PRIORITY_UNAUTHORIZED = 0;
    public static final int PRIORITY_MANAGER = 2;
    public static final int PRIORITY_USER = 1;
    public static final int PRIORITY_OWNER = 3;
    /**
     * Each flag is a distinct power of two, so several can be combined in
     * mNeedSyncBackendOperation; NA (0) means nothing is pending.
     */
    public static final int BACKEND_OPERATION_NA = 0x00;
    public static final int BACKEND_OPERATION_REMOVE_DEVICE_BIT = 0x01;
    public static final int BACKEND_OPERATION_ADD_DEVICE_BIT = 0x02;
    public static final int BACKEND_OPERATION_SYNC_SHARED_DEVICE_CONTROLLABLE_BIT = 0x04;
    public static final int BACKEND_OPERATION_SYNC_DEVICE_USER_BIT = 0x08;
    public static final int BACKEND_OPERATION_SYNC_RELAYS_SETTING_BIT = 0x10;

    @SerializedName ("uuid")
    protected String mUUID = null; // device mUUID
    protected String mProductType;

    /**
     * Door control mode for the relay trigger; 0 until set or loaded.
     */
    @SerializedName ("relaysTriggerDoorControlModeType")
    private int mRelaysTriggerDoorControlModeType = 0x00;

    /**
     * The four door settings stay null until they are set or loaded, so their getters may return
     * null.
     */
    @SerializedName ("relaysTriggerDoor1Setting")
    private RelaysTrigger.DoorSetting mRelaysTriggerDoor1Setting = null;

    @SerializedName ("relaysTriggerDoor2Setting")
    private RelaysTrigger.DoorSetting mRelaysTriggerDoor2Setting = null;

    @SerializedName ("relaysTriggerDoor3Setting")
    private RelaysTrigger.DoorSetting mRelaysTriggerDoor3Setting = null;

    @SerializedName ("relaysTriggerDoor4Setting")
    private RelaysTrigger.DoorSetting mRelaysTriggerDoor4Setting = null;

    /**
     * The stored notification value; getDeviceNotificationEnableState may return a recomputed
     * value instead for some connection types, without writing it back here.
     */
    @SerializedName ("deviceNotificationEnableState")
    protected int mDeviceNotificationEnableState = 0x00;
    @Nullable
    protected String mRegistrationFcmToken;
    @Nullable
    protected String mRegistrationJpushToken;
    @SerializedName ("product")
    protected String mProductName = null; // device mProductName
    /**
     * Loaded from the "model" key; setUuidType overwrites it with one of its canonical labels.
     */
    @SerializedName ("model")
    protected String mUuidType = null;

    @SerializedName ("place")
    @Nullable
    protected String mPlace = null;

    @SerializedName ("lati")
    @Nullable
    protected String mLatitude = null;

    @SerializedName ("longi")
    @Nullable
    protected String mLongitude = null;

    /**
     * The exact string last given to setUuidType, before normalisation; it stays "" until that
     * call, and isSupportDeviceRecord reads it.
     */
    protected String mBackendUuidType = "";

    @SerializedName ("btAddress")
    @Nullable
    protected String mBtAddress = null;

    @Nullable
    protected String mAwsEndpointStr = null;
    /**
     * defaultConnectionMode decides whether the net connection is exposed; mainConnectionMode is
     * not read anywhere in this class.
     */
    protected int defaultConnectionMode = DEFAULT_CONNECTION_MODE_NET;
    protected int mainConnectionMode = DEFAULT_CONNECTION_MODE_NET;
    /**
     * Plain serialized strings; several getters below turn a null into "" so callers can skip null
     * checks.
     */
    protected String adminUser;
    protected String originalAdminUser;
    protected String deviceRecordPurchasePlanProductID;
    protected String usagePurchasePlanExpiryDate;
    protected String switchOwnerDate;
    protected String switchOwnerRequester;

    protected String switchOwnerIdentity;
    protected String switchOwnerInfo;

    protected boolean isRestrictedByUsage;

    /**
     * Because these are transient they are not restored by Gson: the Integers load as null and
     * mPriority loads as 0, which equals PRIORITY_UNAUTHORIZED until updatePriority or setPriority
     * runs.
     */
    protected transient Integer mMaxUsage;
    protected transient Integer mUsage;
    protected transient int mPriority;

    /**
     * Target of startConnectionSess and restartConnectionSess; getAllConnection also includes it.
     */
    @Nullable
    protected transient IConnection mMainConnection = null;

    /**
     * Returned by getNetConnection only while defaultConnectionMode is NET.
     */
    @Nullable
    protected transient IConnection mNetConnection = null;
    @Nullable
    protected transient IConnection mBtConnection = null;

    /**
     * Bit flags of the backend operations that still need to be synced.
     */
    protected transient int mNeedSyncBackendOperation = 0;

    /**
     * Sharing state for the current user; the map item below is the last valid one given to
     * updatePriority.
     */
    protected transient boolean mIsSharedDevice = false;
    @Nullable
    protected transient ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem mSuccessfulResponseSharedDeviceUuidMapItem;
    @Nullable
    protected transient Integer mSharedGroupId = null;
    @Nullable
    protected transient ResponseDeviceUser.DeviceUserRelationship mSuccessfulResponseOwnerDeviceUserRelationship;

    /**
     * Check and convert the bluetooth address string to a string with valid
     * format.
     *
     * @param btAddress the input bluetooth address string
     * @return the address itself if it already has a valid format, the address
     * split by ":" in upper-case if it has 12 characters, otherwise null.
     */
    @Nullable
    public static String exportBtAddressWithValidFormat(@Nullable String btAddress) {
        // Stays null for null, empty, or malformed input of any length other than 12.
        String validBtAddress = null;

        // Check the null reference and empty string
        if (null != btAddress && !btAddress.isEmpty()) {
            // Check whether the bluetooth address already has the valid format
            final boolean isValidBtAddress = BluetoothAdapter.checkBluetoothAddress(btAddress);

            // Normalize the bluetooth address if it with invalid format
            if (isValidBtAddress) {
                validBtAddress = btAddress;
            } else {
                // Only the length is checked here, not whether the characters are hex;
                // "12ab34cd56ef" becomes "12:AB:34:CD:56:EF".
                if (btAddress.length() == 12) {
                    // Split the bluetooth address by ":"
                    // ex: AABBCC010203 >> AA:BB:CC:01:02:03
                    StringBuilder sb = new StringBuilder();
                    // Transform the characters of the bluetooth address to upper-case
                    char[] ch = btAddress.toUpperCase().toCharArray(); // Transform the data type of the bluetooth address from string to character
                    // Regenerate the bluetooth address string by append the character with symbol ":"
                    for (int i = 0; i < ch.length; i++) {
                        // Puts a colon before indexes 2, 4, 6, 8 and 10, which gives five colons
                        // and 17 characters.
                        if (i % 2 == 0 && i != 0) {
                            sb.append(":");
                        }
                        sb.append(ch[i]);
                    }
                    validBtAddress = sb.toString();
                } else {
                    // Logs the input and leaves the result null.
                    Debug.n("Invalid bluetooth address, mBtAddress = " + btAddress);
                }
            }
        }

        return validBtAddress;
    }

    /**
     * Builds one batch of connections from every device's getAllConnection and starts a single
     * online check on it. A connection with status 1000 is always included. With
     * isFocusOnTargetUuidOnly set, only the status codes listed below are added as well. Otherwise
     * any BtWbt01Connection or TuyaConnection is added whatever its status. In the first two cases
     * contains() keeps a connection from being added twice.
     */
    public static void startOnlineCheck(@NonNull List<BasicDevice> list, boolean isFocusOnTargetUuidOnly) {
        List<IConnection> connectionList = new ArrayList<>();
        for (final BasicDevice basicDevice : list) {
            for (final IConnection connection : basicDevice.getAllConnection()) {
                // Status 1000 counts in both modes; continue skips the mode-specific checks that
                // follow.
                if (connection.getStatus() == 1000) {
                    if (!connectionList.contains(connection)) {
                        connectionList.add(connection);
                    }
                    continue;
                }

                if (isFocusOnTargetUuidOnly) {
                    // Statuses not listed here fall through the switch and are left out of the
                    // batch.
                    switch (connection.getStatus()) {
                        case 999: // No break;
                        case 1008: // No break;
                        case 1004: // No break;
                        case 1001: // No break;
                        case 1005:
                            if (!connectionList.contains(connection)) {
                                connectionList.add(connection);
                            }
                            break;
                    }
                } else {
                    // In this mode the type decides, not the status; connections of any other type
                    // are left out.
                    if (connection instanceof BtWbt01Connection) {
                        connectionList.add(connection);
                    } else if (connection instanceof TuyaConnection) {
                        connectionList.add(connection);
                    }
                }
            }
        }

        // If nothing qualified, ConnectionFactory is not called at all.
        if (connectionList.size() > 0) {
            ConnectionFactory.startOnlineCheck(connectionList);
        }
    }

    public String getUuid() {
        return mUUID;
    }

    public String getUuidType() {
        return mUuidType;
    }

    /**
     * Keeps the raw value in mBackendUuidType and maps either a numeric code or an existing label
     * to one label. For example "8" becomes "TUYA", while "10" is logged and falls back to
     * "OURANOS". A null argument throws, because equals is called on it.
     */
    public void setUuidType(String uuidType) {
        mBackendUuidType = uuidType;
        if (uuidType.equals("4") || uuidType.equals("APHCAM")) {
            mUuidType = "APHCAM";
        } else if (uuidType.equals("2") || uuidType.equals("IPCam")) {
            mUuidType = "IPCam";
        } else if (uuidType.equals("3") || uuidType.equals("DoorBell")) {
            mUuidType = "DoorBell";
        } else if (uuidType.equals("1") || uuidType.equals("OURANOS")) {
            mUuidType = "OURANOS";
        } else if (uuidType.equals("5") || uuidType.equals("WBT01")) {
            mUuidType = "WBT01";
        } else if (uuidType.equals("6") || uuidType.equals("WBT01_ONLY_BT")) {
            mUuidType = "WBT01_ONLY_BT";
        } else if (uuidType.equals("7")
                || uuidType.equals("8")
                || uuidType.equals("9")
                || uuidType.equals("TUYA")) {
            mUuidType = "TUYA";
        } else {
            Debug.n("Unknown uuid type, mUUID = " + mUUID + ", uuidType = " + uuidType);
            mUuidType = "OURANOS";
        }
    }

    public String getProductName() {
        return mProductName;
    }

    @Nullable
    public String getPlace() {
        return mPlace;
    }

    public void setPlace(String place) {
        this.mPlace = place;
    }

    @Nullable
    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    @Nullable
    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    /**
     * Country from Location is stored as mPlace, next to the two coordinates.
     */
    public void setLocation(@NonNull Location location) {
        this.setLatitude(location.getLatitude());
        this.setLongitude(location.getLongitude());
        this.setPlace(location.getCountry());
    }

    /**
     * Returns the raw uuid type that was passed to {@link #setUuidType(String)}.
     */
    public String getBackendUuidType() {
        return mBackendUuidType;
    }

    public boolean isRestrictedByUsage() {
        return isRestrictedByUsage;
    }

    public void setIsRestrictedByUsage(boolean isRestrictedByUsage) {
        this.isRestrictedByUsage = isRestrictedByUsage;
    }

    @Nullable
    public String getRegistrationFcmToken() {
        return mRegistrationFcmToken;
    }

    public void setRegistrationFcmToken(@Nullable String registrationToken) {
        this.mRegistrationFcmToken = registrationToken;
    }

    @Nullable
    public String getRegistrationJpushToken() {
        return mRegistrationJpushToken;
    }

    public void setRegistrationJpushToken(@Nullable String registrationToken) {
        this.mRegistrationJpushToken = registrationToken;
    }

    /**
     * For a GWell doorbell or a Tuya net connection, it rebuilds the stored value through
     * EnableState. The target bit is set to true, and the meet-target bit is set from the
     * connection's live state. Any other connection type, or no connection, returns the stored
     * value unchanged. It reads mNetConnection directly, so defaultConnectionMode is not consulted
     * here.
     */
    public int getDeviceNotificationEnableState() {
        if (mNetConnection instanceof GWellDoorBellConnection) {
            EnableState enableState = new EnableState.Builder(mDeviceNotificationEnableState)
                    .setEnableStateTargetBit(true)
                    .setEnableStateMeetTargetBit(GWellDoorBellLib.isInitialized() && ((GWellDoorBellConnection) mNetConnection).isNotifySuccess())
                    .build();
            return enableState.getEnableStateValue();
        } else if (mNetConnection instanceof TuyaConnection) {
            EnableState enableState = new EnableState.Builder(mDeviceNotificationEnableState)
                    .setEnableStateTargetBit(true)
                    .setEnableStateMeetTargetBit(((TuyaConnection) mNetConnection).getStatus() == 1002)
                    .build();
            return enableState.getEnableStateValue();
        }
        return mDeviceNotificationEnableState;
    }

    public void setDeviceNotificationEnableState(int deviceNotificationEnableState) {
        this.mDeviceNotificationEnableState = deviceNotificationEnableState;
    }

    @Nullable
    public String getBtAddress() {
        return mBtAddress;
    }

    public void setBtAddress(@Nullable String btAddress) {
        this.mBtAddress = btAddress;
    }

    /**
     * If unauthorized, it stops the main session and returns false. If authorized with no main
     * connection, it logs and returns false. Otherwise it restarts the session and returns true.
     * The other connections are not touched.
     */
    public boolean restartConnectionSess() {
        if (mPriority == PRIORITY_UNAUTHORIZED) {
            if (mMainConnection != null) {
                mMainConnection.stopSess();
            }
            return false;
        } else {
            if (mMainConnection != null) {
                mMainConnection.restartSess();
            } else {
                Debug.n("Invalid connection, UID = " + mUUID);
                return false;
            }
            return true;
        }
    }

    /**
     * Same outcomes as restartConnectionSess, but it calls startSess on the main connection.
     */
    public boolean startConnectionSess() {
        if (mPriority == PRIORITY_UNAUTHORIZED) {
            if (mMainConnection != null) {
                mMainConnection.stopSess();
            }
            return false;
        } else {
            if (mMainConnection != null) {
                mMainConnection.startSess();
            } else {
                Debug.n("Invalid connection, UID = " + mUUID);
                return false;
            }
            return true;
        }
    }

    @Nullable
    public String getAwsEndpointStr() {
        return mAwsEndpointStr;
    }

    public void setAwsEndpointStr(@Nullable String awsEndpointStr) {
        this.mAwsEndpointStr = awsEndpointStr;
    }

    /**
     * A valid item is stored before the minutes check, so it stays stored even when the result is
     * unauthorized. A null or invalid item clears it. For example, authority 1 with
     * anotherUserPriority MANAGER and 0 remaining minutes gives PRIORITY_UNAUTHORIZED. Authority 0
     * with share mode 1 and another user below manager gives PRIORITY_USER, whatever minutes
     * remain.
     */
    public void updatePriority(@Nullable ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem sharedDeviceUuidMapItem,
                               int anotherUserPriority) {
        int nowPriority;
        // Get new priority for current user
        if (null != sharedDeviceUuidMapItem && sharedDeviceUuidMapItem.isValidFormat()) {
            // Update sharedDeviceUuidMapItem to device
            setSuccessfulResponseSharedDeviceUuidMapItem(sharedDeviceUuidMapItem);

            // Authority 1 maps to manager; any other authority value maps to user.
            nowPriority = sharedDeviceUuidMapItem.getAuthority() == 1 ? PRIORITY_MANAGER : PRIORITY_USER;

            // While another user is a manager, keep the priority only if controllable minutes remain
            if (anotherUserPriority == PRIORITY_MANAGER) {
                // A null remaining-minutes value counts the same as zero.
                nowPriority = sharedDeviceUuidMapItem.getRemainingControllableMin() != null
                        && sharedDeviceUuidMapItem.getRemainingControllableMin() > 0 ? nowPriority : PRIORITY_UNAUTHORIZED;
            } else {
                // Without another manager, only share mode 2 depends on remaining minutes; other
                // modes keep the authority-based priority.
                if (sharedDeviceUuidMapItem.getShareMode() == 2) {
                    nowPriority = sharedDeviceUuidMapItem.getRemainingControllableMin() != null
                            && sharedDeviceUuidMapItem.getRemainingControllableMin() > 0 ? nowPriority : PRIORITY_UNAUTHORIZED;
                }
            }
        } else {
            // No valid sharedDeviceUuidMapItem, set device priority as unauthorized
            nowPriority = PRIORITY_UNAUTHORIZED;
            setSuccessfulResponseSharedDeviceUuidMapItem(null);
        }

        // Going through setPriority matters, because an unauthorized result also stops every
        // session.
        setPriority(nowPriority);
    }

    public int getPriority() {
        return mPriority;
    }

    /**
     * Only the unauthorized value has a side effect. Raising the priority never starts a session,
     * so a caller must call startConnectionSess afterwards.
     */
    public void setPriority(int priority) {
        this.mPriority = priority;

        if (this.mPriority == PRIORITY_UNAUTHORIZED) {
            for (final IConnection connection : this.getAllConnection()) {
                // Stop every session of an unauthorized device
                if (null != connection) {
                    connection.stopSess();
                }
            }
        }
    }

    public int getNeedSyncBackendOperation() {
        return mNeedSyncBackendOperation;
    }

    /**
     * Replaces the whole mask, dropping any flags that were set before.
     */
    public void setNeedSyncBackendOperation(int needSyncBackendOperation) {
        this.mNeedSyncBackendOperation = needSyncBackendOperation;
    }

    public boolean isNeedSyncBackendRemoveDeviceBit() {
        return BitController.hasBit(mNeedSyncBackendOperation, BACKEND_OPERATION_REMOVE_DEVICE_BIT);
    }

    /**
     * Assigns rather than combines, so every other pending flag is dropped; a mask of 0x0C becomes
     * 0x01.
     */
    public void addNeedSyncBackendRemoveDeviceBit() {
        mNeedSyncBackendOperation = BACKEND_OPERATION_REMOVE_DEVICE_BIT;
    }

    public void removeNeedSyncBackendRemoveDeviceBit() {
        mNeedSyncBackendOperation = BitController.clearBit(mNeedSyncBackendOperation, BACKEND_OPERATION_REMOVE_DEVICE_BIT);
    }

    public boolean isNeedSyncBackendAddDeviceBit() {
        return BitController.hasBit(mNeedSyncBackendOperation, BACKEND_OPERATION_ADD_DEVICE_BIT);
    }

    public void addNeedSyncBackendAddDeviceBit() {
        // The remove flag is cleared before the add flag is set, so after this call only the add
        // request is pending for add and remove.
        this.removeNeedSyncBackendRemoveDeviceBit();
        mNeedSyncBackendOperation = BitController.setBit(mNeedSyncBackendOperation, BACKEND_OPERATION_ADD_DEVICE_BIT);
    }

    public void removeNeedSyncBackendAddDeviceBit() {
        mNeedSyncBackendOperation = BitController.clearBit(mNeedSyncBackendOperation, BACKEND_OPERATION_ADD_DEVICE_BIT);
    }

    public boolean isNeedSyncBackendSyncSharedDeviceControllableBit() {
        return BitController.hasBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_SHARED_DEVICE_CONTROLLABLE_BIT);
    }

    public void addNeedSyncBackendSyncSharedDeviceControllableBit() {
        mNeedSyncBackendOperation = BitController.setBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_SHARED_DEVICE_CONTROLLABLE_BIT);
    }

    public void removeNeedSyncBackendSyncSharedDeviceControllableBit() {
        mNeedSyncBackendOperation = BitController.clearBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_SHARED_DEVICE_CONTROLLABLE_BIT);
    }

    public boolean isSharedDevice() {
        return mIsSharedDevice;
    }

    public void setIsSharedDevice(boolean isSharedDevice) {
        this.mIsSharedDevice = isSharedDevice;
    }

    @Nullable
    public ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem getSuccessfulResponseSharedDeviceUuidMapItem() {
        return mSuccessfulResponseSharedDeviceUuidMapItem;
    }

    public void setSuccessfulResponseSharedDeviceUuidMapItem(@Nullable ResponseSharedDeviceControllableGet.SharedDeviceUuidMapItem sharedDeviceUuidMapItem) {
        this.mSuccessfulResponseSharedDeviceUuidMapItem = sharedDeviceUuidMapItem;
    }

    @Nullable
    public Integer getSharedGroupId() {
        return mSharedGroupId;
    }

    public void setSharedGroupId(@Nullable Integer sharedGroupId) {
        this.mSharedGroupId = sharedGroupId;
    }

    public boolean isNeedSyncBackendSyncDeviceUserBit() {
        return BitController.hasBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_DEVICE_USER_BIT);
    }

    public void addNeedSyncBackendSyncDeviceUserBit() {
        mNeedSyncBackendOperation = BitController.setBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_DEVICE_USER_BIT);
    }

    public void removeNeedSyncBackendSyncDeviceUserBit() {
        mNeedSyncBackendOperation = BitController.clearBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_DEVICE_USER_BIT);
    }

    public void addNeedSyncBackendSyncRelaysSettingBit() {
        mNeedSyncBackendOperation = BitController.setBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_RELAYS_SETTING_BIT);
    }

    public boolean isNeedSyncBackendSyncRelaysSettingBit() {
        return BitController.hasBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_RELAYS_SETTING_BIT);
    }

    public void removeNeedSyncBackendSyncRelaysSettingBit() {
        mNeedSyncBackendOperation = BitController.clearBit(mNeedSyncBackendOperation, BACKEND_OPERATION_SYNC_RELAYS_SETTING_BIT);
    }

    @Nullable
    public ResponseDeviceUser.DeviceUserRelationship getSuccessfulResponseOwnerDeviceUserRelationship() {
        return mSuccessfulResponseOwnerDeviceUserRelationship;
    }

    public void setSuccessfulResponseOwnerDeviceUserRelationship(@Nullable ResponseDeviceUser.DeviceUserRelationship successfulResponseOwnerDeviceUserRelationship) {
        this.mSuccessfulResponseOwnerDeviceUserRelationship = successfulResponseOwnerDeviceUserRelationship;
    }

    public String getProductType() {
        // A null product type is returned as "".
        return mProductType == null ? "" : mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public boolean isSupportNetConnection() {
        // True only for DEFAULT_CONNECTION_MODE_NET; any other value, BT included, means no net
        // support.
        return defaultConnectionMode == DEFAULT_CONNECTION_MODE_NET;
    }

    @Nullable
    public IConnection getNetConnection() {
        // Hides an assigned net connection whenever net mode is not the default.
        if (!isSupportNetConnection()) {
            return null;
        }

        return mNetConnection;
    }

    @Nullable
    public IConnection getBtConnection() {
        return mBtConnection;
    }

    @Nullable
    public IConnection getConnection() {
        return mMainConnection;
    }

    public boolean isSupportDeviceRecord() {
        // Checks the raw backend code, not the label. setUuidType("7") makes this true, while
        // setUuidType("TUYA") stores "TUYA" and makes it false, as do "2", "3" and the initial "".
        return mBackendUuidType.equals("1") || mBackendUuidType.equals("4") ||
                mBackendUuidType.equals("5") || mBackendUuidType.equals("6") ||
                mBackendUuidType.equals("7") || mBackendUuidType.equals("8") ||
                mBackendUuidType.equals("9");
    }

    public String getDeviceRecordPurchasePlanProductID() {
        return deviceRecordPurchasePlanProductID;
    }

    public void setDeviceRecordPurchasePlanProductID(String deviceRecordPurchasePlanProductID) {
        this.deviceRecordPurchasePlanProductID = deviceRecordPurchasePlanProductID;
    }

    public String getUsagePurchasePlanExpiryDate() {
        return usagePurchasePlanExpiryDate;
    }

    public void setUsagePurchasePlanExpiryDate(String usagePurchasePlanExpiryDate) {
        this.usagePurchasePlanExpiryDate = usagePurchasePlanExpiryDate;
    }

    public String getSwitchOwnerDate() {
        return switchOwnerDate;
    }

    public void setSwitchOwnerDate(String switchOwnerDate) {
        this.switchOwnerDate = switchOwnerDate;
    }

    public String getSwitchOwnerIdentity() {
        // These owner-switch and admin getters return "" in place of null.
        return switchOwnerIdentity == null ? "" : switchOwnerIdentity;
    }

    public void setSwitchOwnerIdentity(String switchOwnerIdentity) {
        this.switchOwnerIdentity = switchOwnerIdentity;
    }

    public String getSwitchOwnerInfo() {
        return switchOwnerInfo == null ? "" : switchOwnerInfo;
    }

    public void setSwitchOwnerInfo(String switchOwnerInfo) {
        this.switchOwnerInfo = switchOwnerInfo;
    }

    public String getSwitchOwnerRequester() {
        return switchOwnerRequester == null ? "" : switchOwnerRequester;
    }

    public void setSwitchOwnerRequester(String switchOwnerRequester) {
        this.switchOwnerRequester = switchOwnerRequester;
    }

    public String getOriginalAdminUser() {
        return originalAdminUser == null ? "" : originalAdminUser;
    }

    public void setOriginalAdminUser(String originalAdminUser) {
        this.originalAdminUser = originalAdminUser;
    }

    public String getAdminUser() {
        return adminUser == null ? "" : adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    /**
     * Transient usage counters are null until set, including after every load.
     */
    public Integer getMaxUsage() {
        return mMaxUsage;
    }

    public void setMaxUsage(Integer maxUsage) {
        this.mMaxUsage = maxUsage;
    }

    public Integer getUsage() {
        return mUsage;
    }

    public void setUsage(Integer usage) {
        this.mUsage = usage;
    }

    @NonNull
    public BasicDevice setRelaysTriggerDoorControlModeType(int relaysTriggerDoorControlModeType) {
        mRelaysTriggerDoorControlModeType = relaysTriggerDoorControlModeType;
        return this;
    }

    public int getRelaysTriggerDoorControlModeType() {
        return mRelaysTriggerDoorControlModeType;
    }

    @NonNull
    public BasicDevice setRelaysTriggerDoor1Setting(RelaysTrigger.DoorSetting relaysTriggerDoor1Setting) {
        mRelaysTriggerDoor1Setting = relaysTriggerDoor1Setting;
        return this;
    }

    @Nullable
    public RelaysTrigger.DoorSetting getRelaysTriggerDoor1Setting() {
        return mRelaysTriggerDoor1Setting;
    }

    @NonNull
    public BasicDevice setRelaysTriggerDoor2Setting(RelaysTrigger.DoorSetting relaysTriggerDoor2Setting) {
        mRelaysTriggerDoor2Setting = relaysTriggerDoor2Setting;
        return this;
    }

    @Nullable
    public RelaysTrigger.DoorSetting getRelaysTriggerDoor2Setting() {
        return mRelaysTriggerDoor2Setting;
    }

    @NonNull
    public BasicDevice setRelaysTriggerDoor3Setting(RelaysTrigger.DoorSetting relaysTriggerDoor3Setting) {
        mRelaysTriggerDoor3Setting = relaysTriggerDoor3Setting;
        return this;
    }

    @Nullable
    public RelaysTrigger.DoorSetting getRelaysTriggerDoor3Setting() {
        return mRelaysTriggerDoor3Setting;
    }

    @NonNull
    public BasicDevice setRelaysTriggerDoor4Setting(RelaysTrigger.DoorSetting relaysTriggerDoor4Setting) {
        mRelaysTriggerDoor4Setting = relaysTriggerDoor4Setting;
        return this;
    }

    @Nullable
    public RelaysTrigger.DoorSetting getRelaysTriggerDoor4Setting() {
        return mRelaysTriggerDoor4Setting;
    }

    @Nullable
    public String exportBtAddressWithValidFormat() {
        return exportBtAddressWithValidFormat(mBtAddress);
    }

    @NonNull
    public List<IConnection> getAllConnection() {
        List<IConnection> connectionList = new ArrayList<>();
        if (null != mNetConnection && isSupportNetConnection()) {
            connectionList.add(mNetConnection);
        }

        if (null != mBtConnection) {
            connectionList.add(mBtConnection);
        }

        if (null != mMainConnection) {
            connectionList.add(mMainConnection);
        }
        return connectionList;
    }

    /**
     * Simple holder that setLocation unpacks, with country going into mPlace.
     */
    public static class Location {
        String country;
        String latitude;
        String longitude;

        public Location(String country, String latitude, String longitude) {
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public String getCountry() {
            return country;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    /**
     * Wraps one device in a list so it goes through the same filtering as the batch version.
     */
    public static void startOnlineCheck(@NonNull BasicDevice basicDevice, boolean isFocusOnTargetUuidOnly) {
        List<BasicDevice> deviceList = new ArrayList<>();
        deviceList.add(basicDevice);
        startOnlineCheck(deviceList, isFocusOnTargetUuidOnly);
    }
}
