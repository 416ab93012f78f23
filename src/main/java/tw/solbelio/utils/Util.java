/*
 * Static helpers that build a device-sync record from a contact, pack dotted IPv4 text or an
 * InetAddress into an int, and test strings for digits only.
 */
package tw.solbelio.utils;

import android.text.TextUtils;

import com.cydara.entity.DeviceSync;
import com.p2p.core.P2PHandler;

import java.net.InetAddress;
import java.util.regex.Pattern;

import tw.solbelio.entity.Contact;

public class Util {

    /**
     * Returns null if contact is null, remarkName is empty, neither password is set, or encrypting
     * throws a NullPointerException. remarkName is only the plaintext given to HTTPEncrypt; the
     * stored remark name is the cleaned contact name.
     */
    public static DeviceSync buildDeviceSync(Contact contact, String remarkName) {
        if (contact == null || TextUtils.isEmpty(remarkName)) {
            return null;
        }
        // Changes the passed contact itself, e.g. "a|b,c" becomes "abc".
        contact.contactName = contact.contactName.replace("|", "").replace(",", "");
        DeviceSync deviceSync = new DeviceSync();
        deviceSync.setModifyTime(contact.getModifyTime() + "");
        deviceSync.setDropFlag(contact.getDropFlag() + "");
        deviceSync.setDeviceID(contact.contactId);
        deviceSync.setRemarkName(contact.contactName);
        String encrypyKey = contact.userPassword;
        if (TextUtils.isEmpty(encrypyKey)) {
            encrypyKey = contact.contactPassword;
        }

        if (TextUtils.isEmpty(encrypyKey)) {
            return null;
        } else {
            try {
                String secretKey = P2PHandler.getInstance().HTTPEncrypt(remarkName, encrypyKey, 128);
                deviceSync.setSecretKey(secretKey);
                deviceSync.setDeviceInfoVersion(TextUtils.isEmpty(contact.deviceInfoVersion) ? "1" : ipv4ToInt(contact.deviceInfoVersion));
                deviceSync.setPermission(String.valueOf(contact.getPermission()));
                return deviceSync;
            } catch (NullPointerException e) {
                return null;
            }
        }
    }

    public static String ipv4ToInt(String ip) {
        try {
            String[] split = ip.split("\\.");
            int a = Integer.parseInt(split[0]) << 24;
            int b = Integer.parseInt(split[1]) << 16;
            int c = Integer.parseInt(split[2]) << 8;
            int d = Integer.parseInt(split[3]);
            return String.valueOf((a | b | c | d));
        }catch (Exception e){
            return "0";
        }
    }

    public static int ipAddressToInt(InetAddress inetAddress) {
        if (inetAddress == null)
            return 0;
        byte[] oct = inetAddress.getAddress();
        return (oct[3] & 0xff) << 24 | (oct[2] & 0xff) << 16
                | (oct[1] & 0xff) << 8 | (oct[0] & 0xff);
    }


    /**
     * Every character must be 0-9, so "007" is true and "-1" or "1.5" false.
     */
    public static boolean isNumeric(String str) {
        if (null == str || str.equals("")) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
