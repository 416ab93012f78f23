/*
 * Holds the remote controls stored for one device uuid, as a list of RemoteItem entries parsed by
 * Gson. Each RemoteItem carries a serial number, name, update time, a door index and a nested
 * RemoteData with four function code strings and a type. Each item also has a checked flag, and
 * each RemoteData an allFunction string, that are set only by callers. Items can be copied with
 * clone.
 */
package tw.selvitro.model.backend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ResponseRemoteData {

    @Expose
    @SerializedName("remote_list")
    private ArrayList<RemoteItem> remoteList;

    @Expose
    @SerializedName("uuid")
    private String uuid;

    public ArrayList<RemoteItem> getRemoteList() {
        return remoteList;
    }

    public String getUUID() {
        return uuid;
    }

    /**
     * Implements Cloneable so clone can call Object.clone without it throwing.
     */
    public static class RemoteItem implements Cloneable{

        @Expose
        @SerializedName("remote_data")
        private RemoteData remoteData;

        @Expose
        @SerializedName("serial_num")
        private String serialNum;

        @Expose
        @SerializedName("name")
        private String name;

        /**
         * The JSON key update_time fills the field named timestamp.
         */
        @Expose
        @SerializedName("update_time")
        private String timestamp;

        /**
         * Starts as "", so an item built with the constructor, or parsed without this key, has an
         * empty door index rather than null.
         */
        @Expose
        @SerializedName("chowhub_door_index")
        private String doorIndex = "";

        /**
         * Has no Expose or SerializedName annotation, unlike the fields above, and starts false.
         */
        private boolean isChecked = false;

        /**
         * Leaves doorIndex as "" and isChecked false; the given RemoteData is stored as the same
         * object.
         */
        public RemoteItem(String serialNum, String name, String timestamp, RemoteData remoteData) {
            this.serialNum = serialNum;
            this.name = name;
            this.timestamp = timestamp;
            this.remoteData = remoteData;
        }

        public String getDoorIndex() {
            return doorIndex;
        }

        public String getName() {
            return name;
        }

        public RemoteData getRemoteData() {
            return remoteData;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        /**
         * Takes an int but stores its decimal text, so 3 becomes "3" and -1 becomes "-1".
         */
        public void setDoorIndex(int doorIndex) {
            this.doorIndex = "" + doorIndex;
        }

        @Override
        public RemoteItem clone() {
            RemoteItem cloneObj = null;
            try {
                // Object.clone makes a shallow copy: the copy shares the same RemoteData, so a
                // change to its allFunction shows in both items, while isChecked and doorIndex can
                // change independently.
                cloneObj = (RemoteItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Returns null only if the clone call throws, which the Cloneable declaration above
            // prevents.
            return cloneObj;
        }

        /**
         * Non-static inner class, so each instance belongs to an enclosing RemoteItem.
         */
        public class RemoteData {
            @Expose
            @SerializedName("function_a")
            private String function_a;
            @Expose
            @SerializedName("function_b")
            private String function_b;
            @Expose
            @SerializedName("function_c")
            private String function_c;
            @Expose
            @SerializedName("function_d")
            private String function_d;
            @Expose
            @SerializedName("serial_number")
            private String serial_number;
            @Expose
            @SerializedName("type")
            private String type;

            /**
             * Not built from the four function fields; it stays "" until setAllFunction is called.
             */
            private String allFunction = "";

            public String getAllFunction() {
                return allFunction;
            }

            public String getFunctionString() {
                // Appends the four codes in a-to-d order, and a null code adds the text "null":
                // "01", "02", null, "04" gives "0102null04".
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(function_a);
                stringBuilder.append(function_b);
                stringBuilder.append(function_c);
                stringBuilder.append(function_d);
                return stringBuilder.toString();
            }

            public String getFunction_a() {
                return function_a;
            }

            public String getFunction_b() {
                return function_b;
            }

            public String getFunction_c() {
                return function_c;
            }

            public String getFunction_d() {
                return function_d;
            }

            public String getSerial_number() {
                return serial_number;
            }

            public String getType() {
                return type;
            }

            public void setAllFunction(String function){
                allFunction = function;
            }
        }
    }
}
