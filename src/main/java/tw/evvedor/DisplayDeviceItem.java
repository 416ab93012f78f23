/*
 * Builds a device list item whose selector is fixed at construction from a type key.
 * getDeviceTypeKey derives that key, from the door-control mode for relay triggers or from the
 * application's type registry otherwise. resolveSelectorResId maps the key to one of the selector
 * fields inherited from the base class.
 */
package tw.evvedor;

import tw.selvitro.model.connection.BtWbt01Connection;
import tw.selvitro.model.connection.Wbt01Connection;
import tw.selvitro.model.product.accessories.RelaysTrigger;
import tw.lanmeto.log.Debug;

/**
 * A display item for a device that resolves the selector resource used to
 * show the device.
 */
public abstract class DisplayDeviceItem extends BaseDisplayDeviceItem {

    public PKDevice device;
    public BaseDisplayDeviceItem.SelectorResId selectorResId;

    public DisplayDeviceItem(String title, PKDevice device, String deviceType, int index) {
        super(title, index);
        this.device = device;
        // Computed once, so a later change of device or type does not update it; this.device is
        // already set here, so the TUYA branches reading this.device see the same device as the
        // parameter.
        this.selectorResId = resolveSelectorResId(deviceType, device);
    }

    /**
     * Relay triggers ask the door-control mode for the type at index and fall back to
     * RELAYS_TRIGGER when there is no mode; other devices are looked up by UUID and may yield null
     * after logging.
     */
    public static String getDeviceTypeKey(PKDevice device, int index) {
        String deviceType;
        if (device.getProductOrCreate().isRelayTrigger()) {
            tw.evvedor.product.accessories.RelaysTrigger relaysTrigger = (tw.evvedor.product.accessories.RelaysTrigger) device.getProductOrCreate();
            RelaysTrigger.DoorControlMode mode = relaysTrigger.getDoorControlMode();
            if (mode != null) {
                deviceType = mode.getDoorType(index);
            } else {
                deviceType = "RELAYS_TRIGGER";
            }
        } else {
            deviceType = PKApplication.getDeviceType(device.getUuid());
            if (deviceType == null) {
                Debug.logInvalidPrecondition("Can not found the device type, UUID = " + device.getUuid());
            }
        }
        return deviceType;
    }

    /**
     * deviceType must not be null, because a switch on a null String throws NullPointerException;
     * unknown types are logged and get thermostatSelector.
     */
    public BaseDisplayDeviceItem.SelectorResId resolveSelectorResId(String deviceType, PKDevice device) {
        int tuyaProductType;
        switch (deviceType) {
            case "RELAYS_TRIGGER":
                // Relay triggers get heaterSelector on a Wbt01 or BtWbt01 connection and
                // speakerSelector on any other connection.
                if (!(device.getConnection() instanceof Wbt01Connection)) {
                    if (device.getConnection() instanceof BtWbt01Connection) {
                        return heaterSelector;
                    }
                    return speakerSelector;
                }
                return heaterSelector;
            case "SLIDING_GATE":
                return fanSelector;
            case "LED_LIGHT":
                return cameraSelector;
            case "SWING_GATE":
                return lightSelector;
            case "GARAGE_GATE":
                return plugSelector;
            case "TUBE_ROLLER":
                return curtainSelector;
            case "DOOR_BELL":
                return sensorSelector;
            case "IPCAM":
            case "ChowCam-Outdoor_IPCAM":
            case "EyeOpenCam-Outdoor_IPCAM":
            case "EyeOpenCam-Indoor_IPCAM":
            case "ChowCam-Indoor_IPCAM":
                return thermostatSelector;
            case "TUYACam":
                if (this.device == null) {
                    return thermostatSelector;
                }
                // The product name maps to an index first, then the index to a selector: DOME1
                // gives 1 and purifierSelector, while any unlisted name stays -1 and falls back to
                // thermostatSelector.
                tuyaProductType = -1;
                String productName = this.device.getProductName();
                switch (productName) {
                    case "BULLET1":
                        tuyaProductType = 0;
                        break;
                    case "DOME1":
                        tuyaProductType = 1;
                        break;
                    case "DOME2":
                        tuyaProductType = 2;
                        break;
                }
                switch (tuyaProductType) {
                    case 0:
                        return dimmerSelector;
                    case 1:
                        return purifierSelector;
                    case 2:
                        return humidifierSelector;
                    default:
                        return thermostatSelector;
                }
            case "TUYABell":
                // Every product name ends in lockSelector, whether or not it matches TuyaBell.
                tuyaProductType = -1;
                String productName1 = this.device.getProductName();
                switch (productName1) {
                    case "TuyaBell":
                        tuyaProductType = 0;
                        break;
                }
                switch (tuyaProductType) {
                    case 0:
                        return lockSelector;
                    default:
                        return lockSelector;
                }
            case "DOOR_BELL_PRO":
                return lockSelector;
            default:
                Debug.logError("Unknown Device Type, devType = " + deviceType);
                return thermostatSelector;
        }
    }


    public BaseDisplayDeviceItem.SelectorResId getSelectorResId() {
        return selectorResId;
    }

    public PKDevice getDevice() {
        return device;
    }
}
