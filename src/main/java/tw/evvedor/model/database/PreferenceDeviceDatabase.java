/*
 * Opens one Room database file that holds the device table and converts between its rows and
 * PKDevice objects. getInstance lazily builds a single shared instance, and the migrations add
 * columns one version step at a time. deleteDevice and saveDevice write through the DAO.
 * loadDevices merges stored rows with a list passed in by the caller. The blocking helpers run DAO
 * work on a new thread, wait for it, and leave loaded results in the static cachedDevices.
 */
package tw.evvedor.model.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tw.evvedor.PKDevice;
import tw.lanmeto.log.Debug;

/**
 * Schema version 8. Room chains the registered steps, so a version-3 file runs 3→4, 4→5, 5→6 and
 * then 6→7.
 */
@Database(entities = {PreferenceDevice.class}, version = 8)
@TypeConverters
public abstract class PreferenceDeviceDatabase extends RoomDatabase {
    public abstract PreferenceDeviceDAO getDao();

    public static volatile PreferenceDeviceDatabase instance;
    public static PreferenceDeviceDatabase buildDatabase(Context context) {
        // Where no registered Migration covers a needed step, fallbackToDestructiveMigration lets
        // Room drop and recreate the tables, which discards the stored devices.
        return Room.databaseBuilder(context, PreferenceDeviceDatabase.class, "PreferenceDeviceDatabase.db")
                .addMigrations(migration1To2)

                .addMigrations(migration2To3)
                .addMigrations(migration3To4)

                .addMigrations(migration4To5)
                .addMigrations(migration5To6)

                .addMigrations(migration6To7)
                .fallbackToDestructiveMigration().build();
    }

    // synchronized so that two threads cannot both build a database. The context from the first
    // call is used, and later contexts are ignored while an instance exists.
    public static synchronized PreferenceDeviceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    public static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // NOT NULL columns need a DEFAULT so that rows already present get 0 when the column
            // is added.
            database.execSQL("ALTER TABLE device ADD COLUMN manageStatus INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN isNeededSyncDevAdd INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN deviceNotificationEnableState INTEGER NOT NULL DEFAULT 0");
        }
    };
    public static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // TEXT columns are nullable, so existing rows get NULL.
            database.execSQL("ALTER TABLE device ADD COLUMN deviceInfo TEXT");
        }
    };

    public static final Migration migration3To4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device ADD COLUMN needSyncBackendOperation INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN priority INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN isSharedDevice INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device ADD COLUMN bindLedLightUID TEXT");
        }
    };

    public static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device ADD COLUMN isSetupGateExtFinished INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN isSetupDoorBellExtFinished INTEGER NOT NULL DEFAULT 0");
        }
    };

    public static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE device ADD COLUMN awsEndpointStr TEXT");
            database.execSQL("ALTER TABLE device ADD COLUMN productType TEXT");
            database.execSQL("ALTER TABLE device ADD COLUMN btAddress TEXT");
            database.execSQL("ALTER TABLE device ADD COLUMN defaultConnectionMode INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE device ADD COLUMN registrationFcmToken TEXT");
            database.execSQL("ALTER TABLE device ADD COLUMN registrationJpushToken TEXT");
        }
    };

    // Loads the row by uid and returns quietly if it is absent. Otherwise it passes the row to
    // insertDevices, which in PreferenceDeviceDAO_Impl runs the DELETE by uid.
    public synchronized void deleteDevice(String uuid) {
        PreferenceDeviceDAO dao = getDao();
        PreferenceDevice device = dao.getDevice(uuid);
        if (device == null)
            return;
        dao.insertDevices(device);
    }

    // Converts the device and skips a null result. The row is then written through updateDevices,
    // which in PreferenceDeviceDAO_Impl runs INSERT OR REPLACE.
    public synchronized void saveDevice(PKDevice device) {
        PreferenceDeviceDAO dao = getDao();
        PreferenceDevice preferenceDevice = PreferenceDevice.fromPkDevice(device);
        if (preferenceDevice == null)
            return;
        dao.updateDevices(preferenceDevice);
    }

    //Advanced for memory cache
    public static ArrayList cachedDevices = null;

    // Scans the list and returns the first device with an equal uuid, or null. Any exception, such
    // as a listed device with a null uuid, is logged and ends the search with null.
    public final PKDevice findDeviceByUuid(ArrayList devices, String uuid)
    {

        if(devices == null)
        {
            return null;
        }
        try {
            for (Iterator it = devices.iterator(); it.hasNext(); ) {
                PKDevice device = (PKDevice) it.next();
                if (device.getUuid().equals(uuid)) {
                    return device;
                }
            }
        }catch (Exception exception)
        {
            Debug.logError("ExportDeviceViaUid exception = "+exception.getMessage());
        }
        return  null;
    }
    // Prefers the caller's live object over a fresh conversion. Example: with three rows, one
    // matching a controller, one converting and one whose toPkDevice returns null, the result
    // holds 2 devices. It returns null rather than an empty list when nothing is left.
    public final synchronized ArrayList loadDevices(ArrayList controllers) {
        List<PreferenceDevice> listPreDevice = getDao().getAll();
        if (listPreDevice == null)
            return null;
        ArrayList<PKDevice> deviceList = new ArrayList<>();
        for (int i =0; i<listPreDevice.size(); i++) {
            PreferenceDevice preferenceDevice = listPreDevice.get(i);
            PKDevice deviceToAdd = findDeviceByUuid(controllers, preferenceDevice.getUuid());
            if (deviceToAdd == null) {
                deviceToAdd = PreferenceDevice.toPkDevice(preferenceDevice);
                if (deviceToAdd == null)
                    continue;
            }
            deviceList.add(deviceToAdd);
        }
        return deviceList.size() > 0 ? deviceList : null;
    }
    // Runs the query on a new thread, so Room's main-thread check does not fire, and blocks until
    // that thread ends. If the wait is interrupted, it returns whatever cachedDevices held at that
    // moment.
    public ArrayList refreshCacheBlocking(ArrayList controllers) {
        Thread currentThread = new Thread(() -> refreshCache(controllers));
        currentThread.start();
        try {
            currentThread.join();
        } catch (InterruptedException e) {
            Debug.logError(e.toString());
        }
        return cachedDevices;
    }
    // Replaces the static cache shared by every instance, including with null when nothing loads.
    @SuppressWarnings("unchecked")
    private void refreshCache(ArrayList controllers) {
        cachedDevices = loadDevices(controllers);
    }

    // Runs saveDevice on a new thread and blocks until it finishes. An interrupt is logged, and
    // the method returns without waiting for the save.
    public void saveDeviceAndWait(PKDevice device) {
        Thread currentThread = new Thread(() -> saveDeviceOnThread(device));
        currentThread.start();
        try {
            currentThread.join();
        } catch (InterruptedException e) {
            Debug.logError(e.toString());
        }
    }
    private void saveDeviceOnThread(PKDevice device) {
        saveDevice(device);
    }
    // Only clears the singleton reference, so the next getInstance builds a new database object.
    public void closeInstance() {
        instance = null;
    }
}
