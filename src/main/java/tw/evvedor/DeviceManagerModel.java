package tw.evvedor;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import tw.selvitro.model.BasicDevice;
import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.connection.IGateConnection;
import tw.selvitro.model.connection.TuyaConnection;
import tw.selvitro.model.product.IProduct;
import tw.evvedor.Utility.StringRegularExpression;
import tw.evvedor.product.ProductFactory;
import tw.lanmeto.log.Debug;

/**
 * DeviceManagerModel handles basic device management
 * any device in this app should always go through this
 * class to be verified and added. Also, if other components
 * what to add a device, it should call the static functions
 * from this class if the device can be added from within the
 * component. For such case, just add <br>
 * {@link PKDevice device} = DeviceManagerModel.{@link #addOrUpdateDevice(Context, IConnection, String, String)}
 * </br>
 * note the returned device can be null.
 * 
 * @see PKApplication
 * 
 */
public class DeviceManagerModel {

    /***
     * Add or update device.
     *
     * @param connection
     *            the connection which holds the full device info.
     * @param devName
     *            the new device name to be added or updated. When it is
     *            empty or null, a unique default name is generated.
     * @return the added or updated device.
     */
    public static synchronized PKDevice addOrUpdateDevice(Context context, IConnection connection, String coevc,
                                                          String devName) {
        // The product is parsed first. On failure the session is stopped and null is returned
        // before any device is created or changed.
        String uid = connection.getUID();
        IProduct iProduct = DeviceManagerModel.parseProduct(context, connection, coevc);
        if (iProduct == null) {
            connection.stopSess();
            ToastWithErrorLog.makeLoggedToast(
                    context,
                    "Unable to parse device information, adding device failed !",
                    "UID = " + uid,
                    Toast.LENGTH_LONG)
                    .show();
            return null;
        }
        connection.setProduct(iProduct);
        // An empty name becomes the product's default name made unique against all devices, since
        // mask 0 filters none. generateUniqueName returns null when context is null.
        if ((devName == null) || devName.equals("")) {
            devName = DeviceManagerModel.generateUniqueName(context, iProduct, DeviceManagerModel.getFilteredDevices(0)); // FORCE UNIQUE NAMING !!
        }
        if (devName == null) {
            if (null == context)
                Debug.logError(uid + ", devName = null");
            else
                Debug.logError(uid + ", iProduct = " + iProduct.getDefaultName(context));
            return null;
        }
        BasicDevice.Location coll = PKApplication.getCurrentLocation();
        PKDevice device = PKApplication.getDevice(uid);
        // A new device is refused while the connection has a UART listener.
        if (device == null) {
            if (connection.getUartListener() != null)
                return null;
            formatMac(connection.getDeviceMac()).toUpperCase(Locale.US);
            // Uses UID characters 0 to 4 and 15 to 19, so the UID needs at least 20 characters or
            // substring throws. Example: "ABCDEFGHIJKLMNOPQRST" gives "ABCDE...PQRST".
            String primaryCapsule = uid.substring(0, 5) + "..." + uid.substring(15, 20);
            device = new PKDevice(uid,
                    devName,
                    2,
                    connection, iProduct, coll, primaryCapsule);
        } else {
            // An existing device has its name, PIN, location and product overwritten. A
            // product-name change is logged first, while getProductName() still returns the old
            // product.
            device.setDeviceName(devName);
            device.setPinCodeLogged(connection.getPinCode());
            device.setLocation(coll);
            IProduct originalPD = device.getProductOrCreate();
            if (originalPD != null && !originalPD.getProductName().equals(iProduct.getProductName()))
                PKApplication.logDeviceEvent(uid, 
                        String.format("Illegal Use: %s",
                                String.format("Product Name [%s] Latitude [%s] Longitude [%s]",
                                        device.getProductName(),
                                        device.getLatitude(),
                                        device.getLongitude())));
            device.setProductAndType(iProduct);
        }
        return device;
    }


    // Force add a device regardless of the format of type and uid.
    public static synchronized PKDevice addDeviceWithProduct(Context context, IConnection connection,
                                                             IProduct product, String devName) {
        // Unlike addOrUpdateDevice, no device info is parsed and the session is never stopped
        // here.
        String uid = connection.getUID();
        connection.setProduct(product);
        if ((devName == null) || devName.equals("")) {
            devName = DeviceManagerModel.generateUniqueName(context, product, DeviceManagerModel.getFilteredDevices(0));
        }
        if (devName == null) {
            Debug.logError(uid + ", iProduct = " + product.getDefaultName(context));
            return null;
        }
        BasicDevice.Location capo = PKApplication.getCurrentLocation();
        PKDevice device = PKApplication.getDevice(uid);
        if (device == null) {
            // A TuyaConnection may create a new device even with a UART listener.
            if (connection.getUartListener() != null && !(connection instanceof TuyaConnection))
                return null;
            formatMac(connection.getDeviceMac()).toUpperCase(Locale.US);
            String primaryCapsule = uid.substring(0, 5) + "..." + uid.substring(15, 20);
            device = new PKDevice(uid,
                    devName,
                    2,
                    connection, product, capo, primaryCapsule);
        } else {
            device.setDeviceName(devName);
            device.setPinCodeLogged(connection.getPinCode());
            device.setLocation(capo);
            IProduct originalPD = device.getProductOrCreate();
            if (originalPD != null && !originalPD.getProductName().equals(product.getProductName())) {
                String.format("Product Name [%s] Latitude [%s] Longitude [%s]",
                        device.getProductName(),
                        device.getLatitude(),
                        device.getLongitude());
            }
            device.setProductAndType(product);
        }
        return device;
    }

    /**
     * It is in the format of "uid, product" like "abc, type1".
     *
     * @param coevc
     *            the device info of the device
     * @return the product of the device. When the format is wrong, return null.
     */
    public static IProduct parseProduct(Context context, IConnection c, String coevc) {
        IProduct product = null;
        c.getUID();
        // When coevc is empty, a gate connection's own device info is used in its place. Any other
        // connection with empty input yields null.
        if ((coevc == null) || coevc.length() <= 0) {
            if (c instanceof IGateConnection) {
                String getValue = c.getDeviceInfo();
                if ((getValue == null)) {
                    if( null == coevc || coevc.isEmpty())
                        return null; 
                } else{
                    coevc = getValue;
                }
            }
        }

        if (coevc == null || coevc.isEmpty())
            return null;

        String untrusted = "";
        String modelCode = coevc;

        // The second field, cut to 7 characters, is tried first and the first field is the
        // fallback. Example: "abc,PS-100-A" tries "PS-100-" and then "abc". Without a comma the
        // whole string is tried, then "".
        if (coevc.indexOf(",") >= 0) {
            untrusted = coevc.split(",", -1)[0];
            modelCode = coevc.split(",", -1)[1]; //PS-100-A
            if(modelCode.length() >= 7) { // keep the first 7 characters
                modelCode = modelCode.substring(0, 7);
            }
        }

        product = ProductFactory.createPkProduct(modelCode);
        if (product == null) {
            product = ProductFactory.createPkProduct(untrusted);
        }

        if (product == null) {
            return null;
        }

        return product;
    }

    /***
     * Get the devices which need to be shown, by filtering the devices with
     * deviceFilter.
     *
     * @param deviceFilterBits
     *            the mask to be used to filter the devices, exclude them if the
     *            bits in the mask is contained by the devices' nb0.
     * @return a device list after filter.
     */
    public static synchronized ArrayList getFilteredDevices(
            int deviceFilterBits) {
        // With mask 0, every device is kept.
        ArrayList allDevice = PKApplication.getDevices();
        ArrayList out = new ArrayList();
        return filterDevices(out, allDevice, deviceFilterBits);
    }

    /***
     * Filter Devices
     */
    public static synchronized ArrayList filterDevices(ArrayList out, ArrayList allDevice,
                                                       int deviceFilterBits) {
        // out is cleared first so a caller can reuse one list. Null input is logged and gives an
        // empty list.
        out.clear();

        if (allDevice == null) {
            Debug.logUnexpected();
            return out;
        }

        if (allDevice.size() == 0) {
            return out;
        }

        try {
            for (Object d : allDevice) {
                PKDevice device = (PKDevice) d;
                // A device is dropped when any of its flags overlaps the mask. Example: flags
                // 0b0110 with mask 0b0010 is excluded. An exception mid-loop is logged and keeps
                // the devices added so far.
                if ((device.getNeedSyncBackendOperation() & deviceFilterBits) != 0)
                    continue;
                out.add(device);
            }
        } catch (Exception e) {
            Debug.logVerbose("Error: " + e.getMessage());
        }
        
        return out;
    }

    /**
     * Adds '-' before every pair after the first: "A1B2C3" gives "A1-B2-C3". Each byte becomes one
     * char, so multi-byte characters split. A null mac throws.
     */
    public static String formatMac(String mac) {
        byte[] arrayCharCode = mac.getBytes();
        String errorMAC = "";
        int i = 0;
        for (byte charCode : arrayCharCode) {
            if (i > 0 && i % 2 == 0) {
                errorMAC += "-";
            }
            errorMAC += (char) charCode;
            i++;
        }
        return errorMAC;
    }

    public static String parseModelCode(String coevc){
        String modelCode = "";
        if( null == coevc )
            return "";

        // split drops trailing empty strings, so length 0 occurs only for input made entirely of
        // commas. That input reaches the else branch unchanged.
        if(coevc.split(",").length > 0) {
            String[] arr = coevc.split(",");

            // With three fields the second is used: "x,PS-100-A,y" gives "PS-100-". Any other
            // count uses the first field starting with "PS", or "" when none does.
            if(arr.length == 3) {
                modelCode = coevc.split(",")[1]; //PS-100-A
                if(modelCode.length() >= 7) {
                    modelCode = modelCode.substring(0, 7);
                }

            } else {
                for(int i = 0; i < arr.length; i++) {
                    if(arr[i].startsWith("PS")) {
                        modelCode = arr[i];
                        if(modelCode.length() >= 7) {
                            modelCode = modelCode.substring(0, 7);
                        }
                        break;
                    }
                }
            }
        } else {
            modelCode = coevc;
            if(modelCode.length() >= 7) {
                modelCode = modelCode.substring(0, 7);
            }
        }

        return modelCode;
    }

    /**
     * Returns the eighth character of the second field, or "A" when that field has 7 or fewer
     * characters. Example: "abc,PS-100-B" gives "B". Input without a comma, or with no second
     * field, gives "".
     */
    public static String parseSuffix(String coevc){
        String suffix = "";

        if( null == coevc )
            return "";

        try {
            if (coevc.indexOf(",") >= 0) {
                suffix = coevc.split(",")[1]; //PS-100-A
                if(suffix.length() > 7) {
                    suffix = suffix.substring(7, 8);
                } else {
                    suffix = "A";
                }
            }
        } catch(Exception e) {
            Debug.logError(e.toString());
        }
        return suffix;
    }

    /**
     * A null context returns null, which callers treat as failure. The default name is checked
     * against the display names of the given devices.
     */
    public static String generateUniqueName(Context context, IProduct product, ArrayList filteredDevices) {
        if(null == context)
            return null;

        String newName = product.getDefaultName(context);

        if(null == filteredDevices) {
            return newName;
        }

        HashSet<String> hash = new HashSet<>();
        for (PKDevice curDevice : (ArrayList<PKDevice>)filteredDevices) {
            String name = curDevice.getDisplayName();
            hash.add( name );
        }
        return StringRegularExpression.uniqueName( hash, newName);
    }

}
