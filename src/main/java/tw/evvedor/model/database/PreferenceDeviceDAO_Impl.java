/*
 * Stores PreferenceDevice objects as rows of the SQLite table device through Room, and rebuilds
 * them from those rows. The constructor builds two reusable statement adapters over the shared
 * RoomDatabase: an INSERT OR REPLACE that binds 32 columns, and a DELETE keyed by uid.
 * insertDevices and updateDevices each run one of these adapters inside a transaction. getAll and
 * getDevice run select queries and rebuild objects column by column. Door settings and the product
 * info map pass through JSON converters in both directions. Many column names differ from the
 * property names (the primary address goes to deviceInfo), so the bind side and the read side must
 * keep the same pairing.
 */
package tw.evvedor.model.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.evvedor.Utility.JsonConverter;

/**
 * Implements PreferenceDeviceDAO over one RoomDatabase. The two adapters are created once, in the
 * constructor, and every later call reuses them.
 */
@SuppressWarnings("unchecked")
public final class PreferenceDeviceDAO_Impl implements PreferenceDeviceDAO {
    /**
     * Database shared by both adapters and both queries. Each public method checks it with
     * assertNotSuspendingTransaction before touching it.
     */
    public final RoomDatabase __db;

    /**
     * Write statement. Its SQL is INSERT OR REPLACE, so a row that conflicts on a unique key is
     * replaced as a whole rather than making the write fail.
     */
    public final EntityInsertionAdapter<PreferenceDevice> __insertionAdapterOfPreferenceDevice;

    /**
     * Delete statement that reads only the uid of each device passed in. Every other field of the
     * object is ignored.
     */
    public final EntityDeletionOrUpdateAdapter<PreferenceDevice> __deletionAdapterOfPreferenceDevice;

    /**
     * Both adapters are bound to the same database that the queries use, so adapter writes and
     * queries run against one connection pool and one transaction state.
     */
    public PreferenceDeviceDAO_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPreferenceDevice = new EntityInsertionAdapter<PreferenceDevice>(__db) {
            @Override
            public String createQuery() {
                // The column order here fixes what each bind index means. There are 32 columns and
                // 32 placeholders, and index n in bind fills the n-th listed column; for example,
                // index 6 is deviceInfo and index 17 is serialNo.
                return "INSERT OR REPLACE INTO `device` (`uid`,`productName`,`awsEndpointStr`,`defaultConnectionMode`,`pinCode`,`deviceInfo`,`deviceName`,`ipCamUID`,`bindLedLightUID`,`isSetupGateExtFinished`,`isSetupDoorBellExtFinished`,`chowHubDoorControlModeType`,`chowHubDoor1Setting`,`chowHubDoor2Setting`,`chowHubDoor3Setting`,`chowHubDoor4Setting`,`serialNo`,`place`,`latitude`,`longitude`,`uuidType`,`productType`,`btAddress`,`notifyConfig`,`deviceNotificationEnableState`,`registrationFcmToken`,`registrationJpushToken`,`manageStatus`,`isNeededSyncDevAdd`,`priority`,`needSyncBackendOperation`,`isSharedDevice`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreferenceDevice value) {
                // Each nullable string is checked first, because Android's bindString rejects
                // null; a null value is written as SQL NULL instead.
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }
                if (value.getProductName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProductName());
                }
                if (value.getAwsEndpointStr() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getAwsEndpointStr());
                }
                // Getters that return a primitive int are bound directly with bindLong and have no
                // null branch. The device mode value is stored in defaultConnectionMode.
                stmt.bindLong(4, value.getDeviceModeValue());
                // The value of getPinCode2 fills the pinCode column. The read side puts that
                // column back through setPinCode.
                if (value.getPinCode2() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPinCode2());
                }
                // The primary address is written to the deviceInfo column, and the secondary
                // address to deviceName. getAll and getDevice read those two columns back in the
                // same pairing.
                if (value.getPrimaryAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPrimaryAddress());
                }
                if (value.getSecondaryAddress() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSecondaryAddress());
                }
                // Channel one value goes to ipCamUID and channel two value to bindLedLightUID. The
                // read side uses the same mapping.
                if (value.getChannelOneValue() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getChannelOneValue());
                }
                if (value.getChannelTwoValue() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getChannelTwoValue());
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0. A device with
                // isDeviceEnabled true writes 1 into isSetupGateExtFinished.
                final int _tmp;
                _tmp = value.isDeviceEnabled() ? 1 : 0;
                stmt.bindLong(10, _tmp);
                final int _tmp_1;
                // The connected state is stored the same way, as 1 or 0, in
                // isSetupDoorBellExtFinished.
                _tmp_1 = value.isConnectedState() ? 1 : 0;
                stmt.bindLong(11, _tmp_1);
                // The door control mode is stored as a plain integer in
                // chowHubDoorControlModeType.
                stmt.bindLong(12, value.getDoorControlModeType());
                final String _tmp_2;
                // Each of the four door settings is turned into JSON text by
                // RelaysTrigger.DoorSetting.toJSON, and a null result becomes SQL NULL. The
                // readers turn the text back with DoorSetting.fromJSON, so the two converters must
                // stay matched for a setting to survive a round trip.
                _tmp_2 = RelaysTrigger.DoorSetting.toJSON(value.getDoor1Setting());
                if (_tmp_2 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_2);
                }
                final String _tmp_3;
                // Door 2 uses the same toJSON path and goes to placeholder 14; doors 3 and 4 go to
                // 15 and 16.
                _tmp_3 = RelaysTrigger.DoorSetting.toJSON(value.getDoor2Setting());
                if (_tmp_3 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_3);
                }
                final String _tmp_4;
                _tmp_4 = RelaysTrigger.DoorSetting.toJSON(value.getDoor3Setting());
                if (_tmp_4 == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, _tmp_4);
                }
                final String _tmp_5;
                _tmp_5 = RelaysTrigger.DoorSetting.toJSON(value.getDoor4Setting());
                if (_tmp_5 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, _tmp_5);
                }
                // The owner id is stored in the serialNo column.
                if (value.getOwnerId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getOwnerId());
                }
                if (value.getPlace() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getPlace());
                }
                // Latitude and longitude are kept as text, not numbers, and come back as the same
                // strings.
                if (value.getLatitude() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getLongitude());
                }
                // The uuidType, productType and btAddress strings go into columns with matching
                // names.
                if (value.getUuidType() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getUuidType());
                }
                if (value.getProductType() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getProductType());
                }
                if (value.getBtAddress() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getBtAddress());
                }
                final String _tmp_6;
                // The product info map is written as one JSON string by JsonConverter.toJson and
                // stored in the notifyConfig column. The readers parse it back with
                // JsonConverter.fromJson into a LinkedHashMap of String to Integer.
                _tmp_6 = JsonConverter.toJson(value.getProductInfoMap());
                if (_tmp_6 == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, _tmp_6);
                }
                // The notification enable state is an int column, so values other than 0 and 1 are
                // kept as they are.
                stmt.bindLong(25, value.getDeviceNotificationEnableState());
                // The FCM and JPush registration tokens are nullable strings, each in its own
                // column.
                if (value.getRegistrationFcmToken() == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.getRegistrationFcmToken());
                }
                if (value.getRegistrationJpushToken() == null) {
                    stmt.bindNull(27);
                } else {
                    stmt.bindString(27, value.getRegistrationJpushToken());
                }
                // The remove-sync bit is stored in manageStatus and the add-sync bit in
                // isNeededSyncDevAdd.
                stmt.bindLong(28, value.getNeedSyncRemoveDeviceBit());
                stmt.bindLong(29, value.getNeedSyncAddDeviceBit());
                // Priority, the backend sync operation and the shared flag are bound as raw ints.
                // Because the shared flag is an int rather than a boolean, a value such as 2
                // round-trips unchanged.
                stmt.bindLong(30, value.getPriority());
                stmt.bindLong(31, value.getNeedSyncBackendOperation());
                stmt.bindLong(32, value.getSharedDeviceFlag());
            }
        };
        // Builds the delete adapter on the same database as the insert adapter.
        this.__deletionAdapterOfPreferenceDevice = new EntityDeletionOrUpdateAdapter<PreferenceDevice>(__db) {
            @Override
            public String createQuery() {
                // Only uid is matched. A device whose uid is null binds NULL here, and `uid =
                // NULL` is never true in SQL, so that device deletes nothing.
                return "DELETE FROM `device` WHERE `uid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PreferenceDevice value) {
                if (value.getUuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUuid());
                }
            }
        };
    }

    /**
     * Reports no type converter classes. The JSON conversions in this class call DoorSetting and
     * JsonConverter directly instead of going through Room converters.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Deletes the row of each given device by uid, all in one transaction. setTransactionSuccessful() is reached only if
     * every delete completed, and endTransaction() runs in finally on both paths. Passing no devices changes
     * nothing.
     */
    @Override
    public void insertDevices(PreferenceDevice... devices) {
        // Room's guard against running this blocking call inside a suspending transaction. It runs
        // before beginTransaction, so nothing has been opened yet if it throws.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and executes the one compiled DELETE once for each element, in
            // array order.
            __deletionAdapterOfPreferenceDevice.handleMultiple(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Writes each device through the INSERT OR REPLACE adapter in one transaction. An exception in
     * any write skips setTransactionSuccessful() and goes straight to endTransaction() in finally.
     */
    @Override
    public void updateDevices(PreferenceDevice... devices) {
        // Same guard as in insertDevices. It runs before any transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each device is bound and executed in array order with the same statement. If two
            // entries collide on a unique key, REPLACE lets the later one win.
            __insertionAdapterOfPreferenceDevice.insert(devices);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reads every row of device and rebuilds one PreferenceDevice per row. An empty table gives an
     * empty list, not null.
     */
    @Override
    public List getAll() {
        final String _sql = "select * from device";
        // The query has no arguments, so zero bind slots are reserved. RoomSQLiteQuery objects
        // come from a pool, which is why release() is called in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as returned instead of a copied one, and null means no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop, so each row only does
            // index reads. getColumnIndexOrThrow throws if a column is absent, for example in a
            // table that lacks a column added by a later migration.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfAwsEndpointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "awsEndpointStr");
            final int _cursorIndexOfDeviceModeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultConnectionMode");
            final int _cursorIndexOfPinCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
            final int _cursorIndexOfPrimaryAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceInfo");
            final int _cursorIndexOfSecondaryAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfChannelOneValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ipCamUID");
            final int _cursorIndexOfChannelTwoValue = CursorUtil.getColumnIndexOrThrow(_cursor, "bindLedLightUID");
            final int _cursorIndexOfDeviceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetupGateExtFinished");
            final int _cursorIndexOfConnectedState = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetupDoorBellExtFinished");
            final int _cursorIndexOfDoorControlModeType = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoorControlModeType");
            final int _cursorIndexOfDoor1Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor1Setting");
            final int _cursorIndexOfDoor2Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor2Setting");
            final int _cursorIndexOfDoor3Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor3Setting");
            final int _cursorIndexOfDoor4Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor4Setting");
            final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
            final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfUuidType = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidType");
            final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
            final int _cursorIndexOfBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "btAddress");
            final int _cursorIndexOfProductInfoMap = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyConfig");
            final int _cursorIndexOfDeviceNotificationEnableState = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNotificationEnableState");
            final int _cursorIndexOfRegistrationFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationFcmToken");
            final int _cursorIndexOfRegistrationJpushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationJpushToken");
            final int _cursorIndexOfNeedSyncRemoveDeviceBit = CursorUtil.getColumnIndexOrThrow(_cursor, "manageStatus");
            final int _cursorIndexOfNeedSyncAddDeviceBit = CursorUtil.getColumnIndexOrThrow(_cursor, "isNeededSyncDevAdd");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfNeedSyncBackendOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "needSyncBackendOperation");
            final int _cursorIndexOfSharedDeviceFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "isSharedDevice");
            // The list is sized to the row count up front. A cursor with zero rows skips the loop
            // and returns the empty list.
            final List<PreferenceDevice> _result = new ArrayList<PreferenceDevice>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PreferenceDevice _item;
                final String _tmpUuid;
                // uid is read first because it is the constructor argument. Every other field is
                // then set through a setter.
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item = new PreferenceDevice(_tmpUuid);
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                _item.setProductName(_tmpProductName);
                final String _tmpAwsEndpointStr;
                if (_cursor.isNull(_cursorIndexOfAwsEndpointStr)) {
                    _tmpAwsEndpointStr = null;
                } else {
                    _tmpAwsEndpointStr = _cursor.getString(_cursorIndexOfAwsEndpointStr);
                }
                _item.setAwsEndpointStr(_tmpAwsEndpointStr);
                final int _tmpDeviceModeValue;
                // Integer columns are read with getInt and no null check. The migrations add these
                // columns as NOT NULL DEFAULT 0.
                _tmpDeviceModeValue = _cursor.getInt(_cursorIndexOfDeviceModeValue);
                _item.setDeviceModeValue(_tmpDeviceModeValue);
                final String _tmpPinCode;
                // The pinCode column is read back through setPinCode, which mirrors getPinCode2 at
                // bind index 5.
                if (_cursor.isNull(_cursorIndexOfPinCode2)) {
                    _tmpPinCode = null;
                } else {
                    _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode2);
                }
                _item.setPinCode(_tmpPinCode);
                final String _tmpPrimaryAdbress;
                // deviceInfo goes to setPrimaryAddress and deviceName to setSecondaryAddress,
                // mirroring bind indexes 6 and 7.
                if (_cursor.isNull(_cursorIndexOfPrimaryAddress)) {
                    _tmpPrimaryAdbress = null;
                } else {
                    _tmpPrimaryAdbress = _cursor.getString(_cursorIndexOfPrimaryAddress);
                }
                _item.setPrimaryAddress(_tmpPrimaryAdbress);
                final String _tmpSecondaryAddress;
                if (_cursor.isNull(_cursorIndexOfSecondaryAddress)) {
                    _tmpSecondaryAddress = null;
                } else {
                    _tmpSecondaryAddress = _cursor.getString(_cursorIndexOfSecondaryAddress);
                }
                _item.setSecondaryAddress(_tmpSecondaryAddress);
                final String _tmpIpCamUid;
                // ipCamUID goes to channel one and bindLedLightUID to channel two, mirroring bind
                // indexes 8 and 9.
                if (_cursor.isNull(_cursorIndexOfChannelOneValue)) {
                    _tmpIpCamUid = null;
                } else {
                    _tmpIpCamUid = _cursor.getString(_cursorIndexOfChannelOneValue);
                }
                _item.setChannelOneValue(_tmpIpCamUid);
                final String _tmpBindLedWayUid;
                if (_cursor.isNull(_cursorIndexOfChannelTwoValue)) {
                    _tmpBindLedWayUid = null;
                } else {
                    _tmpBindLedWayUid = _cursor.getString(_cursorIndexOfChannelTwoValue);
                }
                _item.setChannelTwoValue(_tmpBindLedWayUid);
                final boolean _tmpDeviceEnabled;
                final int _tmp;
                // Any nonzero value counts as true. A stored 1 gives true, 0 gives false, and a
                // stray 2 would also give true.
                _tmp = _cursor.getInt(_cursorIndexOfDeviceEnabled);
                _tmpDeviceEnabled = _tmp != 0;
                _item.setDeviceEnabled(_tmpDeviceEnabled);
                final boolean _tmpConnectedState;
                final int _tmp_1;
                // isSetupDoorBellExtFinished is decoded the same way into the connected state.
                _tmp_1 = _cursor.getInt(_cursorIndexOfConnectedState);
                _tmpConnectedState = _tmp_1 != 0;
                _item.setConnectedState(_tmpConnectedState);
                final int _tmpDoorControlModeType;
                _tmpDoorControlModeType = _cursor.getInt(_cursorIndexOfDoorControlModeType);
                _item.setDoorControlModeType(_tmpDoorControlModeType);
                final RelaysTrigger.DoorSetting _tmpDoor1Setting;
                final String _tmp_2;
                // A NULL door column passes null into fromJSON, and DoorSetting decides what that
                // yields.
                if (_cursor.isNull(_cursorIndexOfDoor1Setting)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfDoor1Setting);
                }
                // The JSON text is parsed back into a DoorSetting and set on the item. The same
                // steps repeat for doors 2 to 4.
                _tmpDoor1Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_2);
                _item.setDoor1Setting(_tmpDoor1Setting);
                final RelaysTrigger.DoorSetting _tmpDoor2Setting;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfDoor2Setting)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfDoor2Setting);
                }
                _tmpDoor2Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_3);
                _item.setDoor2Setting(_tmpDoor2Setting);
                final RelaysTrigger.DoorSetting _tmpDoor3Setting;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfDoor3Setting)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfDoor3Setting);
                }
                _tmpDoor3Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_4);
                _item.setDoor3Setting(_tmpDoor3Setting);
                final RelaysTrigger.DoorSetting _tmpDoor4Setting;
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfDoor4Setting)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfDoor4Setting);
                }
                _tmpDoor4Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_5);
                _item.setDoor4Setting(_tmpDoor4Setting);
                final String _tmpOwnerId;
                // The serialNo column is read back into the owner id.
                if (_cursor.isNull(_cursorIndexOfOwnerId)) {
                    _tmpOwnerId = null;
                } else {
                    _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
                }
                _item.setOwnerId(_tmpOwnerId);
                final String _tmpPlace;
                if (_cursor.isNull(_cursorIndexOfPlace)) {
                    _tmpPlace = null;
                } else {
                    _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
                }
                _item.setPlace(_tmpPlace);
                final String _tmpLatitude;
                // Latitude and longitude come back as the strings they were stored as, with no
                // numeric parsing.
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                }
                _item.setLatitude(_tmpLatitude);
                final String _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                }
                _item.setLongitude(_tmpLongitude);
                final String _tmpUuidType;
                if (_cursor.isNull(_cursorIndexOfUuidType)) {
                    _tmpUuidType = null;
                } else {
                    _tmpUuidType = _cursor.getString(_cursorIndexOfUuidType);
                }
                _item.setUuidType(_tmpUuidType);
                final String _tmpProductType;
                if (_cursor.isNull(_cursorIndexOfProductType)) {
                    _tmpProductType = null;
                } else {
                    _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
                }
                _item.setProductType(_tmpProductType);
                final String _tmpBtAddress;
                if (_cursor.isNull(_cursorIndexOfBtAddress)) {
                    _tmpBtAddress = null;
                } else {
                    _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                }
                _item.setBtAddress(_tmpBtAddress);
                final LinkedHashMap<String, Integer> _tmpProductInfoMap;
                final String _tmp_6;
                // The notifyConfig text is parsed by JsonConverter.fromJson into the product info
                // map. A NULL column hands null to the converter.
                if (_cursor.isNull(_cursorIndexOfProductInfoMap)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfProductInfoMap);
                }
                _tmpProductInfoMap = JsonConverter.fromJson(_tmp_6);
                _item.setProductInfoMap(_tmpProductInfoMap);
                final int _tmpDeviceNotificationEnableState;
                _tmpDeviceNotificationEnableState = _cursor.getInt(_cursorIndexOfDeviceNotificationEnableState);
                _item.setDeviceNotificationEnableState(_tmpDeviceNotificationEnableState);
                final String _tmpRegistrationFcmToken;
                if (_cursor.isNull(_cursorIndexOfRegistrationFcmToken)) {
                    _tmpRegistrationFcmToken = null;
                } else {
                    _tmpRegistrationFcmToken = _cursor.getString(_cursorIndexOfRegistrationFcmToken);
                }
                _item.setRegistrationFcmToken(_tmpRegistrationFcmToken);
                final String _tmpRegistrationJpushToken;
                if (_cursor.isNull(_cursorIndexOfRegistrationJpushToken)) {
                    _tmpRegistrationJpushToken = null;
                } else {
                    _tmpRegistrationJpushToken = _cursor.getString(_cursorIndexOfRegistrationJpushToken);
                }
                _item.setRegistrationJpushToken(_tmpRegistrationJpushToken);
                // manageStatus is copied into the remove-sync bit and isNeededSyncDevAdd into the
                // add-sync bit, unchanged.
                final int _tmpNeedSyncRemoveDeviceBit;
                _tmpNeedSyncRemoveDeviceBit = _cursor.getInt(_cursorIndexOfNeedSyncRemoveDeviceBit);
                _item.setNeedSyncRemoveDeviceBit(_tmpNeedSyncRemoveDeviceBit);
                final int _tmpNeedSyncAddDeviceBit;
                _tmpNeedSyncAddDeviceBit = _cursor.getInt(_cursorIndexOfNeedSyncAddDeviceBit);
                _item.setNeedSyncAddDeviceBit(_tmpNeedSyncAddDeviceBit);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.setPriority(_tmpPriority);
                final int _tmpNeedSyncBackendOperation;
                _tmpNeedSyncBackendOperation = _cursor.getInt(_cursorIndexOfNeedSyncBackendOperation);
                _item.setNeedSyncBackendOperation(_tmpNeedSyncBackendOperation);
                // The shared flag is read as an int, matching how bind stores it.
                final int _tmpSharedDeviceFlag;
                _tmpSharedDeviceFlag = _cursor.getInt(_cursorIndexOfSharedDeviceFlag);
                _item.setSharedDeviceFlag(_tmpSharedDeviceFlag);
                // The item is added only after every column has been applied, so the list never
                // holds a half-filled device.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even if building an item throws, so the cursor is always closed and release() always
            // called.
            _cursor.close();
            // Runs after the cursor is closed, on both the normal and the exception path, and
            // returns the pooled query object for reuse.
            _statement.release();
        }
    }

    /**
     * Looks up the row with the given uid. It returns null when no row matches.
     */
    @Override
    public PreferenceDevice getDevice(String uuid) {
        final String _sql = "select * from device where uid = ?";
        // Reserves one bind slot for the uid argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uuid binds NULL, and `uid = NULL` matches no row, so a null argument always gives
        // a null result.
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        // Same suspending-transaction guard as the write methods. It runs before the query
        // executes.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Resolves the same 32 column names as getAll. The mapping in this method copies
            // getAll's loop body, so a column change must be made here, in getAll and in bind.
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfAwsEndpointStr = CursorUtil.getColumnIndexOrThrow(_cursor, "awsEndpointStr");
            final int _cursorIndexOfDeviceModeValue = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultConnectionMode");
            final int _cursorIndexOfPinCode2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
            final int _cursorIndexOfPrimaryAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceInfo");
            final int _cursorIndexOfSecondaryAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfChannelOneValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ipCamUID");
            final int _cursorIndexOfChannelTwoValue = CursorUtil.getColumnIndexOrThrow(_cursor, "bindLedLightUID");
            final int _cursorIndexOfDeviceEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetupGateExtFinished");
            final int _cursorIndexOfConnectedState = CursorUtil.getColumnIndexOrThrow(_cursor, "isSetupDoorBellExtFinished");
            final int _cursorIndexOfDoorControlModeType = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoorControlModeType");
            final int _cursorIndexOfDoor1Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor1Setting");
            final int _cursorIndexOfDoor2Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor2Setting");
            final int _cursorIndexOfDoor3Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor3Setting");
            final int _cursorIndexOfDoor4Setting = CursorUtil.getColumnIndexOrThrow(_cursor, "chowHubDoor4Setting");
            final int _cursorIndexOfOwnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
            final int _cursorIndexOfPlace = CursorUtil.getColumnIndexOrThrow(_cursor, "place");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfUuidType = CursorUtil.getColumnIndexOrThrow(_cursor, "uuidType");
            final int _cursorIndexOfProductType = CursorUtil.getColumnIndexOrThrow(_cursor, "productType");
            final int _cursorIndexOfBtAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "btAddress");
            final int _cursorIndexOfProductInfoMap = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyConfig");
            final int _cursorIndexOfDeviceNotificationEnableState = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceNotificationEnableState");
            final int _cursorIndexOfRegistrationFcmToken = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationFcmToken");
            final int _cursorIndexOfRegistrationJpushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationJpushToken");
            final int _cursorIndexOfNeedSyncRemoveDeviceBit = CursorUtil.getColumnIndexOrThrow(_cursor, "manageStatus");
            final int _cursorIndexOfNeedSyncAddDeviceBit = CursorUtil.getColumnIndexOrThrow(_cursor, "isNeededSyncDevAdd");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfNeedSyncBackendOperation = CursorUtil.getColumnIndexOrThrow(_cursor, "needSyncBackendOperation");
            final int _cursorIndexOfSharedDeviceFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "isSharedDevice");
            final PreferenceDevice _result;
            // Only the first row is used. If more than one row shares the uid, the rest are
            // ignored.
            if (_cursor.moveToFirst()) {
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                // Same construction order as getAll: uid goes through the constructor and all
                // other fields through setters.
                _result = new PreferenceDevice(_tmpUuid);
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                _result.setProductName(_tmpProductName);
                final String _tmpAwsEndpointStr;
                if (_cursor.isNull(_cursorIndexOfAwsEndpointStr)) {
                    _tmpAwsEndpointStr = null;
                } else {
                    _tmpAwsEndpointStr = _cursor.getString(_cursorIndexOfAwsEndpointStr);
                }
                _result.setAwsEndpointStr(_tmpAwsEndpointStr);
                final int _tmpDeviceModeValue;
                _tmpDeviceModeValue = _cursor.getInt(_cursorIndexOfDeviceModeValue);
                _result.setDeviceModeValue(_tmpDeviceModeValue);
                final String _tmpPinCode;
                if (_cursor.isNull(_cursorIndexOfPinCode2)) {
                    _tmpPinCode = null;
                } else {
                    _tmpPinCode = _cursor.getString(_cursorIndexOfPinCode2);
                }
                _result.setPinCode(_tmpPinCode);
                final String _tmpPrimaryAdbress;
                if (_cursor.isNull(_cursorIndexOfPrimaryAddress)) {
                    _tmpPrimaryAdbress = null;
                } else {
                    _tmpPrimaryAdbress = _cursor.getString(_cursorIndexOfPrimaryAddress);
                }
                _result.setPrimaryAddress(_tmpPrimaryAdbress);
                final String _tmpSecondaryAddress;
                if (_cursor.isNull(_cursorIndexOfSecondaryAddress)) {
                    _tmpSecondaryAddress = null;
                } else {
                    _tmpSecondaryAddress = _cursor.getString(_cursorIndexOfSecondaryAddress);
                }
                _result.setSecondaryAddress(_tmpSecondaryAddress);
                final String _tmpIpCamUid;
                if (_cursor.isNull(_cursorIndexOfChannelOneValue)) {
                    _tmpIpCamUid = null;
                } else {
                    _tmpIpCamUid = _cursor.getString(_cursorIndexOfChannelOneValue);
                }
                _result.setChannelOneValue(_tmpIpCamUid);
                final String _tmpBindLedWayUid;
                if (_cursor.isNull(_cursorIndexOfChannelTwoValue)) {
                    _tmpBindLedWayUid = null;
                } else {
                    _tmpBindLedWayUid = _cursor.getString(_cursorIndexOfChannelTwoValue);
                }
                _result.setChannelTwoValue(_tmpBindLedWayUid);
                final boolean _tmpDeviceEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDeviceEnabled);
                // Nonzero means true here as well. A stored 1 in isSetupGateExtFinished sets the
                // device as enabled.
                _tmpDeviceEnabled = _tmp != 0;
                _result.setDeviceEnabled(_tmpDeviceEnabled);
                final boolean _tmpConnectedState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfConnectedState);
                _tmpConnectedState = _tmp_1 != 0;
                _result.setConnectedState(_tmpConnectedState);
                final int _tmpDoorControlModeType;
                _tmpDoorControlModeType = _cursor.getInt(_cursorIndexOfDoorControlModeType);
                _result.setDoorControlModeType(_tmpDoorControlModeType);
                final RelaysTrigger.DoorSetting _tmpDoor1Setting;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfDoor1Setting)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfDoor1Setting);
                }
                // Door settings and the notifyConfig map go through the same fromJSON and fromJson
                // calls as in getAll.
                _tmpDoor1Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_2);
                _result.setDoor1Setting(_tmpDoor1Setting);
                final RelaysTrigger.DoorSetting _tmpDoor2Setting;
                final String _tmp_3;
                if (_cursor.isNull(_cursorIndexOfDoor2Setting)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = _cursor.getString(_cursorIndexOfDoor2Setting);
                }
                _tmpDoor2Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_3);
                _result.setDoor2Setting(_tmpDoor2Setting);
                final RelaysTrigger.DoorSetting _tmpDoor3Setting;
                final String _tmp_4;
                if (_cursor.isNull(_cursorIndexOfDoor3Setting)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = _cursor.getString(_cursorIndexOfDoor3Setting);
                }
                _tmpDoor3Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_4);
                _result.setDoor3Setting(_tmpDoor3Setting);
                final RelaysTrigger.DoorSetting _tmpDoor4Setting;
                final String _tmp_5;
                if (_cursor.isNull(_cursorIndexOfDoor4Setting)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getString(_cursorIndexOfDoor4Setting);
                }
                _tmpDoor4Setting = RelaysTrigger.DoorSetting.fromJSON(_tmp_5);
                _result.setDoor4Setting(_tmpDoor4Setting);
                final String _tmpOwnerId;
                if (_cursor.isNull(_cursorIndexOfOwnerId)) {
                    _tmpOwnerId = null;
                } else {
                    _tmpOwnerId = _cursor.getString(_cursorIndexOfOwnerId);
                }
                _result.setOwnerId(_tmpOwnerId);
                final String _tmpPlace;
                if (_cursor.isNull(_cursorIndexOfPlace)) {
                    _tmpPlace = null;
                } else {
                    _tmpPlace = _cursor.getString(_cursorIndexOfPlace);
                }
                _result.setPlace(_tmpPlace);
                final String _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
                }
                _result.setLatitude(_tmpLatitude);
                final String _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
                }
                _result.setLongitude(_tmpLongitude);
                final String _tmpUuidType;
                if (_cursor.isNull(_cursorIndexOfUuidType)) {
                    _tmpUuidType = null;
                } else {
                    _tmpUuidType = _cursor.getString(_cursorIndexOfUuidType);
                }
                _result.setUuidType(_tmpUuidType);
                final String _tmpProductType;
                if (_cursor.isNull(_cursorIndexOfProductType)) {
                    _tmpProductType = null;
                } else {
                    _tmpProductType = _cursor.getString(_cursorIndexOfProductType);
                }
                _result.setProductType(_tmpProductType);
                final String _tmpBtAddress;
                if (_cursor.isNull(_cursorIndexOfBtAddress)) {
                    _tmpBtAddress = null;
                } else {
                    _tmpBtAddress = _cursor.getString(_cursorIndexOfBtAddress);
                }
                _result.setBtAddress(_tmpBtAddress);
                final LinkedHashMap<String, Integer> _tmpProductInfoMap;
                final String _tmp_6;
                if (_cursor.isNull(_cursorIndexOfProductInfoMap)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getString(_cursorIndexOfProductInfoMap);
                }
                _tmpProductInfoMap = JsonConverter.fromJson(_tmp_6);
                _result.setProductInfoMap(_tmpProductInfoMap);
                final int _tmpDeviceNotificationEnableState;
                _tmpDeviceNotificationEnableState = _cursor.getInt(_cursorIndexOfDeviceNotificationEnableState);
                _result.setDeviceNotificationEnableState(_tmpDeviceNotificationEnableState);
                final String _tmpRegistrationFcmToken;
                if (_cursor.isNull(_cursorIndexOfRegistrationFcmToken)) {
                    _tmpRegistrationFcmToken = null;
                } else {
                    _tmpRegistrationFcmToken = _cursor.getString(_cursorIndexOfRegistrationFcmToken);
                }
                _result.setRegistrationFcmToken(_tmpRegistrationFcmToken);
                final String _tmpRegistrationJpushToken;
                if (_cursor.isNull(_cursorIndexOfRegistrationJpushToken)) {
                    _tmpRegistrationJpushToken = null;
                } else {
                    _tmpRegistrationJpushToken = _cursor.getString(_cursorIndexOfRegistrationJpushToken);
                }
                _result.setRegistrationJpushToken(_tmpRegistrationJpushToken);
                final int _tmpNeedSyncRemoveDeviceBit;
                _tmpNeedSyncRemoveDeviceBit = _cursor.getInt(_cursorIndexOfNeedSyncRemoveDeviceBit);
                _result.setNeedSyncRemoveDeviceBit(_tmpNeedSyncRemoveDeviceBit);
                final int _tmpNeedSyncAddDeviceBit;
                _tmpNeedSyncAddDeviceBit = _cursor.getInt(_cursorIndexOfNeedSyncAddDeviceBit);
                _result.setNeedSyncAddDeviceBit(_tmpNeedSyncAddDeviceBit);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.setPriority(_tmpPriority);
                final int _tmpNeedSyncBackendOperation;
                _tmpNeedSyncBackendOperation = _cursor.getInt(_cursorIndexOfNeedSyncBackendOperation);
                _result.setNeedSyncBackendOperation(_tmpNeedSyncBackendOperation);
                final int _tmpSharedDeviceFlag;
                _tmpSharedDeviceFlag = _cursor.getInt(_cursorIndexOfSharedDeviceFlag);
                _result.setSharedDeviceFlag(_tmpSharedDeviceFlag);
            } else {
                // A lookup that finds nothing returns null instead of throwing. deleteDevice
                // relies on this to skip unknown uids.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when building the result
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
