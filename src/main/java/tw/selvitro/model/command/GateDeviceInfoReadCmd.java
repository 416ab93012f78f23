/*
 * Parses the device-info text of an ACK READ DEVINFO reply into product base, SKU, and firmware
 * major and minor parts, and folds the two firmware codes into one number. decodeResponseData
 * checks the reply and passes the text after the colon to the constructor. The constructor does
 * all the parsing, and the getters only read the fields it set. A part that cannot be parsed
 * leaves its field null or 0 rather than throwing.
 */
package tw.selvitro.model.command;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.lanmeto.log.Debug;

public class GateDeviceInfoReadCmd implements IUartCmd {
    private static final String REQUEST_CMD = "READ DEVINFO";
    private static final String RESPONSE_CMD = "ACK READ DEVINFO";

    @NonNull
    private String mDeviceInfo;
    @Nullable
    private String mProductBase;
    @Nullable
    private String mProductSku;
    @Nullable
    private String mFwMajorVersion;
    private int mFwMajorVersionCode;
    @Nullable
    private String mFwMinorVersion;
    private double mFwMinorVersionCode;

    public GateDeviceInfoReadCmd(@NonNull String deviceInfo) {
        mDeviceInfo = deviceInfo;

        // deviceInfo = VD575,E3,1.0
        final String[] deviceInfoComponentArray = deviceInfo.trim().split(",");
        // Input without exactly three comma-separated parts returns early. Every parsed field is
        // then left null or 0, while getDeviceInfo still returns the raw text.
        if (deviceInfoComponentArray.length != 3) {
            Debug.logError("Unknown Format, deviceInfo = " + deviceInfo);
            return;
        }

        mProductBase = deviceInfoComponentArray[0];

        // 應該是長得像這樣 E3
        Matcher skuMatcher = Pattern.compile("[A-Za-z]+[0-9]+").matcher(deviceInfoComponentArray[1]);
        // The SKU is the first letters-then-digits run of the middle part, and the rest becomes
        // the major text, whose first letter counts from A as 1. For example, "E3C" gives SKU
        // "E3", major "C" and code 3, while plain "E3" leaves the major text empty and the code 0.
        if (skuMatcher.find()) {
            mProductSku = skuMatcher.group();
            mFwMajorVersion = deviceInfoComponentArray[1].replace(mProductSku, "");

            Matcher fwVersionMatcher = Pattern.compile("[A-Za-z]").matcher(mFwMajorVersion);
            mFwMajorVersionCode = fwVersionMatcher.find() ?
                    fwVersionMatcher.group().toUpperCase().charAt(0) - 'A' + 1 :
                    0; // 有大版本E，沒有A，所以要加一
        }

        mFwMinorVersion = deviceInfoComponentArray[2]; // 此命令的最後一組一定是小版號
        // Only the first run of characters other than digits and dots is removed. So "V15" becomes
        // "15" and goes through the integer branch to 15.0, while "1.5" is parsed directly. Text
        // such as "1.2.3", or digits that overflow an int, throw and fall back to 0.
        String minorVersionString = mFwMinorVersion.replaceFirst("[^0-9.]+", "");
        if (!minorVersionString.isEmpty()) {
            try {
                mFwMinorVersionCode = !minorVersionString.contains(".") ?
                        Double.parseDouble(Integer.parseInt(minorVersionString) + ".0") :
                        Double.parseDouble(minorVersionString);
            }
            catch (NumberFormatException e) {
                mFwMinorVersionCode = 0;
            }
        }
    }

    @Nullable
    public static GateDeviceInfoReadCmd decodeResponseData(@NonNull String responseData) {
        // The ACK text may appear anywhere, but there must be exactly one colon. "ACK READ
        // DEVINFO:VD575,E3,1.5" yields "VD575,E3,1.5", while a bare trailing colon splits into one
        // part and returns null.
        if (!responseData.contains(RESPONSE_CMD)) {
            return null;
        }

        String[] responseCommandComponent = responseData.split(":");
        if (responseCommandComponent.length != 2) {
            Debug.logError("Unknown Format, responseData = " + responseData);
            return null;
        }
        else {
            return new GateDeviceInfoReadCmd(responseCommandComponent[1]);
        }
    }

    public double exportGateVersionCode() {
        // The minor code is scaled by a tenth and added to the major code, e.g. major 3 with minor
        // 1.5 gives 3.15.
        return mFwMajorVersionCode + (mFwMinorVersionCode / 10);
    }

    @NonNull
    public String getDeviceInfo() {
        return mDeviceInfo;
    }

    @Nullable
    public String getFwMajorVersion() {
        return mFwMajorVersion;
    }

    public int getFwMajorVersionCode() {
        return mFwMajorVersionCode;
    }

    @Nullable
    public String getFwMinorVersion() {
        return mFwMinorVersion;
    }

    public double getFwMinorVersionCode() {
        return mFwMinorVersionCode;
    }

    @Nullable
    public String getProductBase() {
        return mProductBase;
    }

    @Nullable
    public String getProductSku() {
        return mProductSku;
    }
}
