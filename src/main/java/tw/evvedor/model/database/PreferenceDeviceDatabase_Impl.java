/*
 * Implements the Room database for a single `device` table at schema version 8. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops, validates and opens the table, then hands
 * it to the configured SQLite helper factory. The identity hash stored in room_master_table lets
 * Room tell whether an existing file matches this schema, while onValidateSchema compares the
 * columns in detail. Registered callbacks are told about create, open and destructive migration,
 * and onOpen also starts the invalidation tracker that watches `device`. The DAO is created lazily
 * and shared, and clearAllTables empties the table inside a transaction.
 */
package tw.evvedor.model.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getDao hands out one cached DAO instance bound to this database.
 */
public final class PreferenceDeviceDatabase_Impl extends PreferenceDeviceDatabase {
  /**
   * Volatile so that a thread reading a non-null value on getDao's unlocked fast path sees a fully
   * constructed object.
   */
  public volatile PreferenceDeviceDAO _preferenceDeviceDAO;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 is the schema version, and changing it needs a matching migration path in the Room
    // configuration. The two hash strings that close this call are what Room compares against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column list, nullability and primary key here must stay identical to the map built
        // in onValidateSchema, or validation of an existing file fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device` (`uid` TEXT NOT NULL, `productName` TEXT, `awsEndpointStr` TEXT, `defaultConnectionMode` INTEGER NOT NULL, `pinCode` TEXT, `deviceInfo` TEXT, `deviceName` TEXT, `ipCamUID` TEXT, `bindLedLightUID` TEXT, `isSetupGateExtFinished` INTEGER NOT NULL, `isSetupDoorBellExtFinished` INTEGER NOT NULL, `chowHubDoorControlModeType` INTEGER NOT NULL, `chowHubDoor1Setting` TEXT, `chowHubDoor2Setting` TEXT, `chowHubDoor3Setting` TEXT, `chowHubDoor4Setting` TEXT, `serialNo` TEXT, `place` TEXT, `latitude` TEXT, `longitude` TEXT, `uuidType` TEXT, `productType` TEXT, `btAddress` TEXT, `notifyConfig` TEXT, `deviceNotificationEnableState` INTEGER NOT NULL, `registrationFcmToken` TEXT, `registrationJpushToken` TEXT, `manageStatus` INTEGER NOT NULL, `isNeededSyncDevAdd` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `needSyncBackendOperation` INTEGER NOT NULL, `isSharedDevice` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row written here holds the same hash as the first string passed to RoomOpenHelper
        // below, so the two must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3c83f0d996f0a95a407598f66fdaf825')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped, and listeners are then told that a destructive
        // migration took place.
        _db.execSQL("DROP TABLE IF EXISTS `device`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored first so the invalidation tracker and the callbacks see an opened
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers left in the file after a migration.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of `device`: 32 columns, with uid as the only primary-key column
        // (position 1) and every other column at 0. The boolean is true exactly for the NOT NULL
        // columns.
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(32);
        _columnsDevice.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("productName", new TableInfo.Column("productName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("awsEndpointStr", new TableInfo.Column("awsEndpointStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("defaultConnectionMode", new TableInfo.Column("defaultConnectionMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("pinCode", new TableInfo.Column("pinCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("deviceInfo", new TableInfo.Column("deviceInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("ipCamUID", new TableInfo.Column("ipCamUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("bindLedLightUID", new TableInfo.Column("bindLedLightUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isSetupGateExtFinished", new TableInfo.Column("isSetupGateExtFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isSetupDoorBellExtFinished", new TableInfo.Column("isSetupDoorBellExtFinished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("chowHubDoorControlModeType", new TableInfo.Column("chowHubDoorControlModeType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("chowHubDoor1Setting", new TableInfo.Column("chowHubDoor1Setting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("chowHubDoor2Setting", new TableInfo.Column("chowHubDoor2Setting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("chowHubDoor3Setting", new TableInfo.Column("chowHubDoor3Setting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("chowHubDoor4Setting", new TableInfo.Column("chowHubDoor4Setting", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("serialNo", new TableInfo.Column("serialNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("place", new TableInfo.Column("place", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("latitude", new TableInfo.Column("latitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("longitude", new TableInfo.Column("longitude", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("uuidType", new TableInfo.Column("uuidType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("btAddress", new TableInfo.Column("btAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("notifyConfig", new TableInfo.Column("notifyConfig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("deviceNotificationEnableState", new TableInfo.Column("deviceNotificationEnableState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("registrationFcmToken", new TableInfo.Column("registrationFcmToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("registrationJpushToken", new TableInfo.Column("registrationJpushToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("manageStatus", new TableInfo.Column("manageStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isNeededSyncDevAdd", new TableInfo.Column("isNeededSyncDevAdd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("needSyncBackendOperation", new TableInfo.Column("needSyncBackendOperation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("isSharedDevice", new TableInfo.Column("isSharedDevice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        // Reads the live schema from SQLite and compares it field by field, so any extra, missing,
        // retyped or re-nulled column makes the two unequal.
        final TableInfo _existingDevice = TableInfo.read(_db, "device");
        if (! _infoDevice.equals(_existingDevice)) {
          // The message puts the expected and the found table info side by side, so a mismatch can
          // be diagnosed from the resulting error.
          return new RoomOpenHelper.ValidationResult(false, "device(tw.evvedor.model.database.PreferenceDevice).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3c83f0d996f0a95a407598f66fdaf825", "68d762290ac1a6863a698cd50a3df546");
    // Name and context come from the Room configuration, and a null name gives an in-memory
    // database. The callback runs create, upgrade and validation when the database is first
    // opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes the rows but keeps the table and its schema. If execSQL throws,
      // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
      _db.execSQL("DELETE FROM `device`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables and no views, observers are notified only for writes to `device`.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks that each converter class the DAO needs was supplied to the builder, and this
    // list comes from the generated DAO.
    _typeConvertersMap.put(PreferenceDeviceDAO.class, PreferenceDeviceDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No auto-migrations are declared, so any upgrade path comes from the builder configuration.
    return Arrays.asList();
  }

  @Override
  public PreferenceDeviceDAO getDao() {
    // Double-checked locking: the unlocked read serves later calls cheaply, and the second null
    // check under the lock stops two threads from each creating a DAO.
    if (_preferenceDeviceDAO != null) {
      return _preferenceDeviceDAO;
    } else {
      synchronized(this) {
        if(_preferenceDeviceDAO == null) {
          _preferenceDeviceDAO = new PreferenceDeviceDAO_Impl(this);
        }
        return _preferenceDeviceDAO;
      }
    }
  }
}
