package tw.selvitro.model.backend;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Send the uuid array with a start and end time for device historical logging get to backend.
 */
public class RequestDeviceHistoricalLoggingGet {
    /**
     * Store the uuid array of devices with History.
     */
    @SerializedName("uuid_array")
    @NonNull
    protected ArrayList<String> uuidArray;

    /**
     * Store the start time of the queried history.
     */
    @SerializedName("start_time")
    @NonNull
    protected String startTime;

    /**
     * Store the end time of the queried history.
     */
    @SerializedName("end_time")
    @NonNull
    protected String endTime;

    /**
     * Store the limit number of history records to get.
     */
    @SerializedName("limit")
    @NonNull
    protected Integer limit;

    /**
     * Copies the given uuid list, so later changes to the caller's list do not alter this request.
     * An empty list is sent as an empty uuid_array.
     */
    public RequestDeviceHistoricalLoggingGet(@NonNull ArrayList<String> uuidArray, @NonNull String startTime, @NonNull String endTime, @NonNull Integer limit) {
        this.uuidArray = new ArrayList<>();
        this.uuidArray.addAll(uuidArray);
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
    }

    @NonNull
    public String getEndTime() {
        return endTime;
    }

    @NonNull
    public Integer getLimit() {
        return limit;
    }

    @NonNull
    public String getStartTime() {
        return startTime;
    }
    /**
     * Returns the internal copy itself, so changes made through it show up in the serialized
     * request.
     */
    @NonNull
    public ArrayList<String> getUUIDArray() {
        return uuidArray;
    }
}
