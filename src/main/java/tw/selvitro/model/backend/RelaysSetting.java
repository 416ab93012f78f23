/*
 * Gson model of a relay setup: a mode code plus a list of per-door entries, each holding an index,
 * name, type, bound IP camera UID and an enabled flag sent as 1 or 0. The mode takes the DOOR_MODE
 * values listed in its field comment. relayMode is nullable, so a response without the
 * chowhub_mode key leaves it null.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RelaysSetting {

    public static final int DOOR_MODE_INDEPENDENT = 0;
    public static final int DOOR_MODE_STEP_BY_STEP = 1;
    public static final int DOOR_MODE_AC = 100;
    public static final int DOOR_MODE_DC = 200;

    @SerializedName("chowhub_info")
    private ArrayList<DoorSetting> doorSetting;
    /**
     * 0  : 獨立模式
     * 1  : 一鍵多控
     * 100: I/O-AC power
     * 200: I/O-DC Power
     */
    @Nullable
    @SerializedName("chowhub_mode")
    private Integer relayMode;

    /**
     * The int mode is boxed into the nullable field, so objects built here always carry a mode;
     * only Gson-built ones can lack it.
     */
    public RelaysSetting(int doorMode, ArrayList<DoorSetting> doorSetting) {
        this.relayMode = doorMode;
        this.doorSetting = doorSetting;
    }

    public ArrayList<DoorSetting> getDoorSetting() {
        return doorSetting;
    }

    @Nullable
    public Integer getRelayMode() {
        return relayMode;
    }

    /**
     * Index constants run from 1 to 4 and the type constants hold three door type strings; the
     * constructor does not check its arguments against them.
     */
    public static class DoorSetting {
        public static final int DOOR_INDEX_1 = 1;
        public static final int DOOR_INDEX_2 = 2;
        public static final int DOOR_INDEX_3 = 3;
        public static final int DOOR_INDEX_4 = 4;

        public static final String DOOR_TYPE_GARAGE = "Garage";
        public static final String DOOR_TYPE_SLIDING = "Sliding";
        public static final String DOOR_TYPE_SWING = "Swing";

        @SerializedName("index")
        private int index;

        @SerializedName("door_name")
        private String doorName;

        @SerializedName("door_type")
        private String doorType;

        @SerializedName("related_ipcam")
        private String bindIPCamUID;

        @SerializedName("status")
        private int enable;

        public DoorSetting(boolean enable, @NonNull String doorType, @NonNull String doorName, @NonNull String bindIPCamUID, int index) {
            // The boolean is stored as 1 or 0 because the JSON status field is numeric, and
            // getEnable returns that int.
            this.enable = enable ? 1 : 0;
            this.doorType = doorType;
            this.doorName = doorName;
            this.bindIPCamUID = bindIPCamUID;
            this.index = index;
        }

        public String getBindIPCamUID() {
            return bindIPCamUID;
        }

        public String getDoorName() {
            return doorName;
        }

        public String getDoorType() {
            return doorType;
        }

        public int getEnable() {
            return enable;
        }

        public int getIndex() {
            return index;
        }
    }


}
