/*
 * Creates, caches and groups device connections. Two static maps keyed by device UID hold one
 * network and one Bluetooth connection per device. Each create call reuses the cached object when
 * it is already the class the device type needs, otherwise it builds a new one and stores it,
 * replacing the old one. createNetConnection first turns the device type into a connection key,
 * and the key picks the class. getNetIotSolutionType and startOnlineCheck sort existing
 * connections by class, where subclasses such as AphcamConnection count under PKAvapiConnection.
 */
package tw.selvitro.model.connection;

import android.bluetooth.BluetoothAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.selvitro.model.BackendDatabase;
import tw.selvitro.model.IBasicApplication;
import tw.selvitro.model.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class ConnectionFactory {
    /**
     * Network connections by device UID; a failed creation can leave a null value under a UID.
     */
    private static Map<String, IConnection> netConnectionMap = new HashMap<>();
    private static Map<String, IConnection> btConnectionMap = new HashMap<>();

    public static final int NET_IOT_SOLUTION_TYPE_UNKNOWN = 0;
    public static final int NET_IOT_SOLUTION_TYPE_TUTK = 1;
    public static final int NET_IOT_SOLUTION_TYPE_GWELL = 2;
    public static final int NET_IOT_SOLUTION_TYPE_AWS = 3;

    /**
     * Returns null without touching the cache when the Bluetooth address fails
     * BluetoothAdapter.checkBluetoothAddress, which is also false for null. An unknown uuidType
     * stores null for the UID, replacing any cached connection.
     */
    @Nullable
    public static IConnection createBtConnection(@NonNull IBasicApplication basicApplication, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String deviceUid, @NonNull String uuidType, @Nullable String btAddress) {
        if (!BluetoothAdapter.checkBluetoothAddress(btAddress)) {
            Debug.logError("Invalid btAddress, btAddress = " + btAddress);
            return null;
        }
        IConnection connection = null;
        if (btConnectionMap.containsKey(deviceUid)) {
            connection = btConnectionMap.get(deviceUid);
        }
        switch (uuidType) {
            case "WBT01":
            case "WBT01_ONLY_BT": {
                // Both WBT01 types share one class, so a device switched between them keeps its
                // cached connection.
                if (connection instanceof BtWbt01Connection) {
                    return connection;
                }
                connection = new BtWbt01Connection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid, btAddress);
            }
            break;

            default: {
                connection = null;
                Debug.logError("Invalid uuid type = " + uuidType);
            }
            break;
        }

        btConnectionMap.put(deviceUid, connection);
        return connection;
    }


    @Nullable
    public static IConnection createNetConnection(@NonNull IBasicApplication basicApplication, @NonNull BackendDatabase backendDatabase, @NonNull SharedPreferencesDatabase sharedPreferencesDatabase, @NonNull String deviceUid, @NonNull String uuidType, @Nullable String iotcType, @Nullable String endpoint) {
        // Map the device type to the connection type that serves it
        String thingTypeName;
        // First pass: turns uuidType into a key for the second switch. Several device types share
        // a key, e.g. "DoorBell" and "TCB2" both become "TCB1", and any unlisted type becomes
        // "IPCam".
        switch (uuidType) {
            case "OURANOS":
                thingTypeName = "OURANOS";
                break;
            case "HC1":
            case "SC1":
            case "ICI1":
            case "ICO1":
                thingTypeName = uuidType;
                break;
            case "SC3":
                thingTypeName = "SC3";
                break;
            case "BO01":
            case "DI01":
            case "DO01":
            case "TUYA":
            case "DOME1":
            case "DOME2":
            case "TuyaBell":
            case "BULLET1":
                thingTypeName = "TUYA";
                break;
            case "ICO3":
                thingTypeName = "ICO3";
                break;
            case "TCB1":
            case "TCB2":
            case "DoorBell":
                thingTypeName = "TCB1";
                break;
            // For "IPCam", iotcType picks a more specific key. For example, iotcType "SC1" gives
            // key "SC1" and later an ApexisConnection, while a null or unlisted iotcType keeps
            // "IPCam".
            case "IPCam": {
                if (iotcType != null) {
                    switch (iotcType) {
                        case "HC1":
                        case "SC1":
                        case "ICI1":
                        case "ICO1":
                            thingTypeName = iotcType;
                            break;
                        case "SC3":
                            thingTypeName = "SC3";
                            break;
                        case "ICO3":
                            thingTypeName = "ICO3";
                            break;
                        default:
                            thingTypeName = "IPCam";
                            break;
                    }
                } else {
                    thingTypeName = "IPCam";
                }
            }
            break;
            case "WBT01":
                thingTypeName = "WBT01";
                break;
            case "APHCAM":
                thingTypeName = "APHCAM";
                break;
            case "WBT01_ONLY_BT":
                // The Bluetooth-only type has no network connection; it returns null without
                // touching netConnectionMap.
                return null;
            default:
                thingTypeName = "IPCam";
                break;
        }

        IConnection connection = null;
        if (netConnectionMap.containsKey(deviceUid)) {
            connection = netConnectionMap.get(deviceUid);
        }

        switch (thingTypeName) {
            case "IPCam": {
                // Reuse check uses instanceof, so any PKAvapiConnection subclass already cached
                // for the UID, such as an AphcamConnection, is returned here as is.
                if (connection instanceof PKAvapiConnection) {
                    return connection;
                }
                connection = new PKAvapiConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "TCB1":
            case "TCB2": {
                if (connection instanceof GWellDoorBellConnection) {
                    return connection;
                }
                connection = new GWellDoorBellConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "TUYA":
            case "DOME1":
            case "DOME2":
            case "TuyaBell":
            case "BULLET1": {
                // The Tuya branch has no reuse check: each call builds a new TuyaConnection and
                // replaces the cached one.
                connection = new TuyaConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "BO01":
            case "DI01":
            case "DO01": {
                connection = new TuyaConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "APHCAM": {
                if (connection instanceof AphcamConnection) {
                    return connection;
                }
                connection = new AphcamConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "WBT01": {
                // A null endpoint is replaced by a fixed host name and logged before the
                // connection is built or reused.
                if (endpoint == null) {
                    endpoint = "device-gateway.example";
                    Debug.needTodoWith("WBT01 support, invalid endpoint");
                }
                if (connection instanceof Wbt01Connection) {
                    return connection;
                }
                connection = new Wbt01Connection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid, endpoint);
            }
            break;

            case "HC1":
            case "SC1":
            case "ICI1":
            case "ICO1": {
                if (connection instanceof ApexisConnection) {
                    return connection;
                }
                connection = new ApexisConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "OURANOS": {
                if (connection instanceof PKRdtConnection) {
                    return connection;
                }
                connection = new PKRdtConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "ICO3": {
                if (connection instanceof IpsConnection) {
                    return connection;
                }
                connection = new IpsConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            case "SC3": {
                if (connection instanceof EasyNConnection) {
                    return connection;
                }
                connection = new EasyNConnection(basicApplication, backendDatabase, sharedPreferencesDatabase, deviceUid);
            }
            break;

            default: {
                connection = null;
                Debug.logError("Invalid uuid type = " + uuidType);
            }
            break;
        }

        netConnectionMap.put(deviceUid, connection);
        return connection;
    }

    public static Map<String, IConnection> getBtConnectionMap() {
        return btConnectionMap;
    }

    public static Map<String, IConnection> getNetConnectionMap() {
        return netConnectionMap;
    }

    /**
     * Classes are tested in order, and subclasses match their parent, so AphcamConnection reports
     * the TUTK type. Any connection that is not an instance of the four tested classes is logged
     * and reported as unknown, as is null.
     */
    public static int getNetIotSolutionType(@Nullable IConnection connection) {
        if (connection == null) {
            return NET_IOT_SOLUTION_TYPE_UNKNOWN;
        }

        if (connection instanceof PKRdtConnection || connection instanceof PKAvapiConnection) {
            return NET_IOT_SOLUTION_TYPE_TUTK;
        }

        if (connection instanceof GWellDoorBellConnection) {
            return NET_IOT_SOLUTION_TYPE_GWELL;
        }

        if (connection instanceof Wbt01Connection) {
            return NET_IOT_SOLUTION_TYPE_AWS;
        }
        Debug.logError("UNKNOWN NetIotSolutionType connection = " + connection.getClass().getSimpleName());
        return NET_IOT_SOLUTION_TYPE_UNKNOWN;
    }

    /**
     * Clears only the network cache; btConnectionMap keeps its entries.
     */
    public static void releaseResource() {
        netConnectionMap.clear();
    }

    /**
     * Drops the UID from both caches. Removing an absent UID is a no-op.
     */
    public static void removeConnection(String deviceUid) {
        if (netConnectionMap != null) {
            netConnectionMap.remove(deviceUid);
        }
        if (btConnectionMap != null) {
            btConnectionMap.remove(deviceUid);
        }

    }

    /**
     * Sorts the connections into per-class lists; the first matching instanceof wins, so a
     * subclass lands in its parent's list. Then each non-empty list goes to that class's static
     * startOnlineCheck. Tuya connections are skipped without a log, and unlisted classes are
     * logged.
     */
    public static void startOnlineCheck(@NonNull List<IConnection> connectionList) {
        List<PKRdtConnection> rdtList = new ArrayList<>();
        List<PKAvapiConnection> avapiList = new ArrayList<>();
        List<GWellDoorBellConnection> doorBellList = new ArrayList<>();
        List<Wbt01Connection> wbt01List = new ArrayList<>();
        List<BtWbt01Connection> btList = new ArrayList<>();
        List<TuyaConnection> tuyaList = new ArrayList<>();
        for (IConnection c : connectionList) {
            if (c instanceof PKRdtConnection) {
                PKRdtConnection connection = (PKRdtConnection) c;
                rdtList.add(connection);
                continue;
            }
            if (c instanceof PKAvapiConnection) {
                PKAvapiConnection connection = (PKAvapiConnection) c;
                avapiList.add(connection);
                continue;
            }
            if (c instanceof GWellDoorBellConnection) {
                GWellDoorBellConnection connection = (GWellDoorBellConnection) c;
                doorBellList.add(connection);
                continue;
            }
            if (c instanceof Wbt01Connection) {
                Wbt01Connection connection = (Wbt01Connection) c;
                wbt01List.add(connection);
                continue;
            }
            if (c instanceof BtWbt01Connection) {
                BtWbt01Connection connection = (BtWbt01Connection) c;
                btList.add(connection);
                continue;
            }
            if (c instanceof TuyaConnection) {
                continue;
            }
            Debug.logError("Not Support connection, uid = " + c.getUID());
        }

        // Lists are handed over only when non-empty, so a class's check is not started for zero
        // devices.
        if (rdtList.size() > 0) {
            PKRdtConnection.startOnlineCheck(rdtList);
        }

        if (avapiList.size() > 0) {
            PKAvapiConnection.startOnlineCheck(avapiList);
        }

        if (doorBellList.size() > 0) {
            GWellDoorBellConnection.startOnlineCheck(doorBellList);
        }

        if (btList.size() > 0) {
            BtWbt01Connection.startOnlineCheck(btList);
        }
    }
}
