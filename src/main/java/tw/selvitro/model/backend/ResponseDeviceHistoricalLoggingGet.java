/*
 * Response holding a page of historical log entries. It has a cursor string next to the "data"
 * array, each element being a Logging record with a status, time, content and uuid. @Expose only
 * has an effect when Gson is set to exclude unexposed fields. Here every field carries it, so all
 * map either way.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseDeviceHistoricalLoggingGet {

    @Expose
    @SerializedName("cursor")
    private String cursor;

    @Expose
    @SerializedName("data")
    private ArrayList<Logging> logging;

    public String getCursor() {
        return cursor;
    }

    public ArrayList<Logging> getLogging() {
        return logging;
    }

    /**
     * Replaces the whole list, which lets callers put back a filtered or edited list.
     */
    public void setLogging(ArrayList<Logging> logging) {
        this.logging = logging;
    }

    public static class Logging {
        @Expose
        @SerializedName("record_status")
        private Integer recordStatus;

        @Expose
        @SerializedName("record_time")
        private String recordTime;

        @Expose
        @SerializedName("record_contain")
        private String recordContain;

        @Expose
        @SerializedName("uuid")
        private String uuid;

        /**
         * Builds an entry without a status, so getRecordStatus returns null for entries made this
         * way.
         */
        public Logging(String uuid,
                       String recordContain,
                       String recordTime) {
            this.uuid = uuid;
            this.recordContain = recordContain;
            this.recordTime = recordTime;
        }

        public String getRecordContain() {
            return recordContain;
        }

        public Integer getRecordStatus() {
            return recordStatus;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public String getUuid() {
            return uuid;
        }

        /**
         * The record time is the only Logging field with a setter, so it can be rewritten after
         * parsing while the other fields stay as received.
         */
        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }
    }
}
