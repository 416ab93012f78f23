package tw.selvitro.model.backend;

import com.google.gson.annotations.SerializedName;

/**
 * Send the device record type and status for getting device historical log.
 */
public class RequestDeviceLog {
    /**
     * Store the record status of Record.
     */
    @SerializedName("record_status")
    final int record_status;

    /**
     * Store the record type of History.
     */
    @SerializedName("record_type")
    final int record_type;

    /**
     * Store the content character string of Record.
     */
    @SerializedName("record_contain")
    final String record_contain;

    /**
     * Parameters come in the order type, status, contents, unlike the field order. Both ints are
     * unchecked, so swapped arguments still compile.
     */
    public RequestDeviceLog(int record_type, int record_status, String record_contain) {
        this.record_status = record_status;
        this.record_type = record_type;
        this.record_contain = record_contain;
    }
}
