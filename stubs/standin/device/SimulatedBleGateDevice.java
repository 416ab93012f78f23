// Stand-in for a device set up and run over BLE (a WBT01 gate controller, an APHCAM camera): it holds the GATT service A001 and answers the app's writes (unlock on B001, running state on B205, Wi-Fi on B101/B102, camera password on B201, AWS endpoint on B105, AWS certificate and private key in pages on B106/B107, UART commands on C000, which its network side runs and whose reply the app reads back from C000, a status on B000 after each write), reads (Wi-Fi list on B100, Wi-Fi state on B103, password state, device info and address on B200, UID on B202, the module's state on C001) and MTU requests from its own state and that of its network side.
package standin.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SimulatedBleGateDevice {
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Time an answer takes over the air, so that it comes after the app has registered for it. */
    private static final long LINK_DELAY_MS = 20;

    /** The camera password that the device ships with, before the app sets the user's one over B201. */
    public static final String FACTORY_CAMERA_PASSWORD = "cj/6ej0454s/6";

    public final String name;
    private final String password;
    /** The same device on the network (its UID, PIN, access points and Wi-Fi), or null for a device reached over BLE only. */
    private final SimulatedGateController network;
    private String cameraPassword = FACTORY_CAMERA_PASSWORD;
    private String pendingSsid;
    private String pendingWifiPassword;
    private int wifiState;
    /** The address the unit reports over B200 (12 hex digits), empty when not set. */
    public String btAddress = "";
    /** The AWS endpoint and thing name written on B105, and the certificate (B106) and private key (B107) put together from their pages. */
    public String awsEndpoint;
    public String awsThingName;
    /** The certificate page (from 1) on whose arrival the link is lost, 0 for none: the app hears of the loss before the page's write answer, as when the two race. */
    public int linkLostAtCertificatePage;
    private final StringBuilder awsCertificate = new StringBuilder();
    private final StringBuilder awsPrivateKey = new StringBuilder();
    private final BluetoothGattService serviceA001 = new BluetoothGattService(uuid(0xa001), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService serviceGap = new BluetoothGattService(uuid(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final ScheduledExecutorService link = Executors.newSingleThreadScheduledExecutor();
    private boolean locked;
    private boolean running = true;
    private String challenge;
    private int challengeCount;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public SimulatedBleGateDevice(String name, String password, boolean locked) {
        this(name, password, locked, null);
    }

    public SimulatedBleGateDevice(String name, String password, boolean locked, SimulatedGateController network) {
        this.name = name;
        this.password = password;
        this.locked = locked;
        this.network = network;
        add(serviceGap, 0x2a00, READ).setValue(name);
        add(serviceA001, 0xb000, READ | NOTIFY).setValue("");
        add(serviceA001, 0xb001, READ | WRITE);
        add(serviceA001, 0xb100, READ).setValue("");
        add(serviceA001, 0xb101, READ | WRITE).setValue("");
        add(serviceA001, 0xb102, WRITE);
        add(serviceA001, 0xb103, READ).setValue("");
        add(serviceA001, 0xb104, READ).setValue("");
        add(serviceA001, 0xb105, WRITE);
        add(serviceA001, 0xb106, READ | WRITE).setValue("");
        add(serviceA001, 0xb107, WRITE);
        add(serviceA001, 0xb200, READ).setValue("");
        add(serviceA001, 0xb201, WRITE);
        add(serviceA001, 0xb202, READ).setValue("");
        add(serviceA001, 0xb203, WRITE);
        add(serviceA001, 0xb204, READ).setValue("");
        add(serviceA001, 0xb205, READ | WRITE);
        add(serviceA001, 0xc000, READ | WRITE).setValue("");
        add(serviceA001, 0xc001, READ | NOTIFY).setValue("");
        add(serviceA001, 0xc004, READ | NOTIFY).setValue("");
        renderLock();
        renderRunning();
        renderSetup();
    }

    public List<BluetoothGattService> getServices() {
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(serviceGap);
        services.add(serviceA001);
        return services;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized String getCameraPassword() {
        return cameraPassword;
    }

    public synchronized String getAwsCertificate() {
        return awsCertificate.toString();
    }

    public synchronized String getAwsPrivateKey() {
        return awsPrivateKey.toString();
    }

    /**
     * The app's connectGatt reached this device: returns the callback the Bluetooth stack calls,
     * which answers writes and hands every event on to the app's callback after the link delay,
     * and brings the link up.
     */
    public synchronized BluetoothGattCallback connect(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        this.gatt = gatt;
        this.app = appCallback;
        later(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                later(() -> app.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                later(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                later(() -> app.onCharacteristicRead(g, characteristic, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                int result = receive(characteristic);
                later(() -> app.onCharacteristicWrite(g, characteristic, status));
                notifyStatus(characteristic, result);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                later(() -> app.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                later(() -> app.onMtuChanged(g, mtu, status));
            }
        };
    }

    /** Applies one write and returns the B000 status code that answers it. */
    private synchronized int receive(BluetoothGattCharacteristic characteristic) {
        String value = characteristic.getStringValue(0);
        int shortUuid = (int) (characteristic.getUuid().getMostSignificantBits() >>> 32) & 0xffff;
        int status = 0;
        if (shortUuid == 0xb001) {
            String key = tag(value, "K");
            String mode = tag(value, "M");
            if (key == null || mode == null) {
                status = 11;
            } else if (!key.equals(unlockKey())) {
                status = 14;
            } else {
                locked = mode.equals("1");
            }
            renderLock();
        } else if (locked) {
            status = 19;
        } else if (shortUuid == 0xb205) {
            String mode = tag(value, "M");
            if (mode == null) {
                status = 11;
            } else {
                running = mode.equals("1");
            }
        } else if (shortUuid == 0xb101) {
            pendingSsid = decode(tag(value, "I"));
            pendingWifiPassword = decode(tag(value, "K"));
            status = (pendingSsid == null || pendingWifiPassword == null) ? 11 : 0;
        } else if (shortUuid == 0xb102 && "1".equals(tag(value, "C"))) {
            // Joins the access point of the last B101 when the network side sees it.
            boolean seen = network != null && pendingSsid != null && network.accessPoints.containsKey(pendingSsid);
            if (seen) {
                network.wifiSsid = pendingSsid;
                network.wifiPassword = pendingWifiPassword;
            }
            wifiState = seen ? 1 : 0;
        } else if (shortUuid == 0xb105) {
            awsEndpoint = decode(tag(value, "E"));
            awsThingName = decode(tag(value, "N"));
            status = (awsEndpoint == null || awsThingName == null) ? 11 : 0;
        } else if (shortUuid == 0xb106 || shortUuid == 0xb107) {
            if (shortUuid == 0xb106 && String.valueOf(linkLostAtCertificatePage).equals(tag(value, "P"))) {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
            status = page(shortUuid == 0xb106 ? awsCertificate : awsPrivateKey, value);
        } else if (shortUuid == 0xc000 && network != null && value != null && value.startsWith("C=")) {
            // A UART command, run as the network side runs it; the app reads the reply back from C000.
            characteristic.setValue("C=" + network.uart(value.substring(2)));
        } else if (shortUuid == 0xb201) {
            String current = decode(tag(value, "P"));
            String next = decode(tag(value, "N"));
            if (next == null || !cameraPassword.equals(current)) {
                status = 14;
            } else {
                cameraPassword = next;
                // The network side takes the new password: its PIN is what the camera password wraps as "tu<PIN>tk".
                if (network != null && next.startsWith("tu") && next.endsWith("tk")) {
                    network.setPin(next.substring(2, next.length() - 2));
                }
            }
        }
        renderSetup();
        renderRunning();
        return status;
    }

    /** Takes page P of N (from 1) of a text sent in pages; page 1 starts it over. */
    private static int page(StringBuilder text, String value) {
        String data = decode(tag(value, "D"));
        String number = tag(value, "P");
        if (data == null || number == null || (!number.equals("1") && text.length() == 0)) {
            return 11;
        }
        if (number.equals("1")) {
            text.setLength(0);
        }
        text.append(data);
        return 0;
    }

    private void notifyStatus(BluetoothGattCharacteristic written, int status) {
        BluetoothGattCharacteristic b000 = serviceA001.getCharacteristic(uuid(0xb000));
        int shortUuid = (int) (written.getUuid().getMostSignificantBits() >>> 32) & 0xffff;
        later(() -> {
            b000.setValue("C=" + shortUuid + ";A=1;R=" + status);
            app.onCharacteristicChanged(gatt, b000);
        });
    }

    /** The key the app derives from the name (a WBT's first 10 letters), the password and the challenge. */
    private String unlockKey() {
        String base = name.length() > 10 && name.toUpperCase().contains("WBT") ? name.substring(0, 10) : name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((base + password + challenge).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP).substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void renderLock() {
        challenge = String.format("%08d", ++challengeCount);
        serviceA001.getCharacteristic(uuid(0xb001)).setValue("M=" + (locked ? "1" : "0") + ";C=" + challenge);
    }

    private void renderRunning() {
        serviceA001.getCharacteristic(uuid(0xb205)).setValue("M=" + (running ? "1" : "0"));
    }

    /** The values the app reads while it sets the device up: Wi-Fi list (one page), Wi-Fi state, whether the camera password is still the factory one, UID. */
    private void renderSetup() {
        StringBuilder list = new StringBuilder("N=1;P=1;");
        if (network != null) {
            for (Map.Entry<String, String> ap : network.accessPoints.entrySet()) {
                boolean open = ap.getValue().equalsIgnoreCase("OPEN");
                list.append("L=I=").append(ap.getKey()).append(",M=0,C=6,S=").append(open ? 0 : 4).append(",E=").append(open ? 0 : 4).append(",P=90&");
            }
        }
        serviceA001.getCharacteristic(uuid(0xb100)).setValue(list.toString());
        serviceA001.getCharacteristic(uuid(0xb103)).setValue("S=" + wifiState);
        serviceA001.getCharacteristic(uuid(0xb200)).setValue("P=" + (cameraPassword.equals(FACTORY_CAMERA_PASSWORD) ? "1" : "0")
                + ";U=" + (network == null ? "" : network.registers.getOrDefault("DEVINFO", "")) + ";M=" + btAddress);
        serviceA001.getCharacteristic(uuid(0xb202)).setValue("I=" + (network == null ? "" : network.uid));
        // The module's state (C001): Wi-Fi, address, name look-up and broker link once on Wi-Fi, device info, UART and firmware versions.
        if (network != null) {
            String online = network.wifiSsid.isEmpty() ? "0" : "1";
            serviceA001.getCharacteristic(uuid(0xc001)).setValue("I=" + encode(network.wifiSsid) + (online.equals("1") ? ";A=" + network.ip : "")
                    + ";D=" + online + ";M=" + online + ";V=" + encode(network.registers.getOrDefault("DEVINFO", "")) + ";U=2;F=" + encode(network.firmware));
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void later(Runnable event) {
        link.schedule(event, LINK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static String tag(String value, String tag) {
        if (value == null) {
            return null;
        }
        for (String part : value.split(";")) {
            if (part.startsWith(tag + "=")) {
                return part.substring(tag.length() + 1);
            }
        }
        return null;
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, int shortUuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
