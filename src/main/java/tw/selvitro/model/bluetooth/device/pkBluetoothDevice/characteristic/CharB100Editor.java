/*
 * Decodes the B100 characteristic, which delivers a Wi-Fi access-point list one page at a time.
 * decodeDataFromChar reads the page count (N) and the current page number (P), then keeps the text
 * after those two fields as the page payload. The static exportToWifiList turns list text made of
 * records shaped like "L=I=ssid,M=..,C=..,S=..,E=..,P=.." into PkBluetoothWifiAp objects. The
 * getters expose the decoded values, which are null until decoded.
 */
package tw.selvitro.model.bluetooth.device.pkBluetoothDevice.characteristic;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PkBluetoothWifiAp;
import tw.torromex.device.characteristic.CharEditor;
import tw.lanmeto.log.Debug;

public final class CharB100Editor extends CharEditor implements CharEditor.ICharDecoder {

    public static final String UUID_STR = "0000b100-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_B100 = UUID.fromString(UUID_STR);

    @Nullable private Integer mNumberOfPages;
    @Nullable private Integer mCurrentOfPages;
    @Nullable private String mCurrentPageWifiInfoStr;


    public static @Nullable CharB100Editor convertFrom(
            @Nullable BluetoothGattCharacteristic characteristicFrom, @NonNull BluetoothDevice bluetoothDevice
    ) {
        if (characteristicFrom != null &&
            UUID_B100.equals(UUID.fromString(characteristicFrom.getUuid().toString()))
        ) {
            return new CharB100Editor(characteristicFrom, bluetoothDevice);
        } else {
            return null;
        }
    }

    /**
     * Returns the records collected so far as soon as one record breaks the separator structure,
     * so later records are lost, while a record with a bad number or an empty SSID is only
     * skipped.
     */
    public static @NonNull List<IWifiAp> exportToWifiList(@NonNull String wifiListStr) {
        List<IWifiAp> wifiAPs = new ArrayList<>();
        String sGroupSeparator = "L=I=";
        // Every "&" is removed before splitting, wherever it appears in the text.
        String sValue = wifiListStr.replace("&", "");
        // Any text before the first "L=I=" is dropped. An empty input, or one without the
        // separator, splits into one element and yields an empty list.
        String[] sWifiGroup = sValue.split(sGroupSeparator);
        /* Because the define of split, the 1st element of group is "" (should ignore), group == element - 1 */
        String[] sWifis = new String[sWifiGroup.length - 1];
        System.arraycopy(sWifiGroup, 1, sWifis, 0, sWifis.length);

        String sWifiApISeparator = ",M=";
        String  sWifiApMSeparator = ",C=";
        String  sWifiApCSeparator = ",S=";
        String  sWifiApSSeparator = ",E=";
        String  sWifiApESeparator = ",P=";
        // Example: "Home,M=1,C=6,S=3,E=4,P=70" splits step by step into I "Home", M 1, C 6, S 3, E
        // 4 and P 70. Each step must give exactly two parts, so a second ",M=" inside the SSID
        // ends the parse.
        for (String sWifi : sWifis) {
            String[] sWifiApIM = sWifi.split(sWifiApISeparator);
            if (sWifiApIM.length != 2) {
                break;
            }
            String sWifiApI = sWifiApIM[0];
            String[] sWifiApMC = sWifiApIM[1].split(sWifiApMSeparator);
            if (sWifiApMC.length != 2) {
                break;
            }
            String sWifiApM = sWifiApMC[0];
            String[] sWifiApCS = sWifiApMC[1].split(sWifiApCSeparator);
            if (sWifiApCS.length != 2) {
                break;
            }
            String sWifiApC = sWifiApCS[0];
            String[] sWifiApSE = sWifiApCS[1].split(sWifiApSSeparator);
            if (sWifiApSE.length != 2) {
                break;
            }
            String sWifiApS = sWifiApSE[0];
            String[] sWifiApEP = sWifiApSE[1].split(sWifiApESeparator);
            if (sWifiApEP.length != 2) {
                break;
            }
            String sWifiApE = sWifiApEP[0];
            String sWifiApP = sWifiApEP[1];
            int oWifiApKP;
            int oWifiApKM;
            int oWifiApKC;
            int oWifiApKS;
            int oWifiApKE;
            // All five numbers are parsed before any object is built, so one bad number skips the
            // whole record.
            try {
                oWifiApKP = Integer.parseInt(sWifiApP);
                oWifiApKM = Integer.parseInt(sWifiApM);
                oWifiApKC = Integer.parseInt(sWifiApC);
                oWifiApKS = Integer.parseInt(sWifiApS);
                oWifiApKE = Integer.parseInt(sWifiApE);
            } catch (NumberFormatException e) {
                continue;
            }
            // The SSID is converted by CharEditor before use; a null result stops the whole parse,
            // while an empty one skips only this record.
            sWifiApI = CharEditor.convertFromPKBluetoothDeviceString(sWifiApI);
            if (sWifiApI == null) {
                break;
            }
            if (sWifiApI.isEmpty()) {
                continue;
            }
            wifiAPs.add(
                    new PkBluetoothWifiAp(sWifiApI, oWifiApKM, oWifiApKC, oWifiApKS, oWifiApKE, oWifiApKP)
            );
        }

        return wifiAPs;
    }

    /* -- Interface implement -- */

    @Override
    public boolean decodeDataFromChar() {
        String strData =  mCharacteristic.getStringValue(0);

        mNumberOfPages = decodeIntegerFromCharValue(strData, "N");
        mCurrentOfPages = decodeIntegerFromCharValue(strData, "P");


        // Without both N and P the payload cannot be located, so the decode fails and
        // mCurrentPageWifiInfoStr keeps its earlier value.
        if (mNumberOfPages == null || mCurrentOfPages == null) {
            return false;
        }

        /* strData starts with encodeIntegerToCharValue(mNumberOfPages) + ";" + encodeIntegerToCharValue(mCurrentOfPages) + ";" */
        String strToSplit = encodeIntegerToCharValue(mNumberOfPages, "N") + ";" +
                            encodeIntegerToCharValue(mCurrentOfPages, "P") + ";";
        // The prefix is rebuilt with the same encoder and used as a regular-expression split
        // pattern. When strData starts with it, the first part is empty and the payload comes
        // second.
        String[] sCharPack = strData.split(strToSplit);
        // Fails unless the split gives exactly two parts with a non-empty payload, for example
        // when the prefix is absent or nothing follows it.
        if (sCharPack.length != 2 || sCharPack[1] == null || sCharPack[1].length() <= 0) {
            Debug.logInvalidPrecondition(getDeviceAddressLogTag());
            return false;
        }
        mCurrentPageWifiInfoStr = sCharPack[1];
        return true;
    }

    /* -- Constructor -- */
    public CharB100Editor(
            @NonNull BluetoothGattCharacteristic characteristic, @NonNull BluetoothDevice device
    ) {
        super(characteristic, device);
    }

    /* -- Public utilities -- */

    public @Nullable Integer getNumberOfPages() {return mNumberOfPages;}

    public @Nullable Integer getCurrentOfPages() {return mCurrentOfPages;}

    public @Nullable String getCurrentPageWifiInfoStr() {return mCurrentPageWifiInfoStr;}
}
