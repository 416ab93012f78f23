/*
 * Builds a version 2 UART POST whose DATA is produced by Gson from the nested JsonDataV2,
 * JsonPassive and JsonBinary classes, keyed by their SerializedName values. The raw command bytes
 * go into PKCMD as Base64, next to the BAUD, PASSIVE and BINARY settings. The Gson text is then
 * reparsed into a JSONObject so toJSONStr can embed it. No reply checker is set, so
 * isCorrespondingTypeResponse returns false.
 */
package tw.selvitro.model.command;

import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class PkUartV2 extends PkCmdV1 {

    public PkUartV2(byte[] pkCommand, boolean enable) {
        super();
        // Set after super() so that toJSONStr writes VER 2 instead of the default 1.
        version = 2;
        setCmd("UART");
        setAction("POST");

        // Only the passive flag comes from the caller, with an empty cue; BAUD, HEAD, LENGTH and
        // CHECKSUM are fixed here.
        JsonDataV2 jsonDataV2 = new JsonDataV2(2400, new JsonPassive(enable,""), new JsonBinary(true, "OxD8", 8, 1), pkCommand);
        String jsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(jsonDataV2);
        // If reparsing fails, the stack trace prints and DATA stays null.
        try {
            setData(new JSONObject(jsonData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class JsonPassive {
        @SerializedName("ENABLE")
        private boolean mIsEnable;

        @SerializedName("CUE")
        private String mDeviceCue;

        public JsonPassive(boolean isEnable, String cue) {
            mIsEnable = isEnable;
            mDeviceCue = cue;
        }

        public void setCueOption(String cue) {
            mDeviceCue = cue;
        }

        public void setEnable(boolean enable) {
            mIsEnable = enable;
        }
    }

    public class JsonBinary {
        @SerializedName("Enable")
        private boolean mIsEnable;

        @SerializedName("HEAD")
        private String mCommandHead;

        @SerializedName("LENGTH")
        private int mLength;

        @SerializedName("CHECKSUM")
        private int mCheckSum;

        public JsonBinary(boolean isEnable, String head, int length, int checkSum) {
            mIsEnable = isEnable;
            mCommandHead = head;
            mLength = length;
            mCheckSum = checkSum;
        }
    }

    public class JsonDataV2 {
        @SerializedName("PKCMD")
        private String mPkCommand = "null";
        @SerializedName("BAUD")
        private int mBaudRate;
        @SerializedName("PASSIVE")
        private JsonPassive mPassive;
        @SerializedName("BINARY")
        private JsonBinary mBinary;

        public JsonDataV2(int baudrate, JsonPassive passive, JsonBinary binary, byte[] pkCommand) {
            mBaudRate = baudrate;
            mPassive = passive;
            mBinary = binary;
            // NO_WRAP keeps the Base64 on one line, e.g. bytes 0x01 0x02 become AQI=. This value
            // replaces the initial "null" text.
            mPkCommand = Base64.encodeToString(pkCommand, Base64.NO_WRAP);
        }

        public String getPKCommand() {
            return mPkCommand;
        }

    }

}
