/*
 * Base JSON command that defaults to version 1, an empty CMD, the GET action and null DATA.
 * Subclasses fill these in their constructors, and toJSONStr writes them out. Reply matching is
 * delegated to an optional checker and returns false when none is set.
 */
package tw.selvitro.model.command;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class PkCmdV1 implements IpkCmd {
    protected int version = 1;
    protected String cmd = "";
    protected String action = "GET";
    protected JSONObject data = null;

    /**
     * This is an inner class, not a static one, so an instance can only be created within a
     * PkCmdV1, as PkUartV1's constructor does.
     */
    public abstract class DataResponseChecker {
        public abstract boolean isCorrespondingTypeResponse(@Nullable String dataResponse);
    }

    @Nullable
    protected DataResponseChecker dataResponseChecker = null;

    @Override
    public boolean isCorrespondingTypeResponse(@Nullable String dataResponse) {
        return dataResponseChecker != null && dataResponseChecker.isCorrespondingTypeResponse(dataResponse);
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setDataResponseChecker(@Nullable DataResponseChecker dataResponseChecker) {
        this.dataResponseChecker = dataResponseChecker;
    }

    @Override
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String toJSONStr() {
        // CMD and ACT are placed between quotes as given, while DATA uses the JSONObject text,
        // e.g. {"VER":1,"CMD":"DEV","ACT":"GET","DATA":null}.
        return "{"  +
               "\"VER\":" + version + "," +
               "\"CMD\":" + "\"" + cmd + "\"" + "," +
               "\"ACT\":" + "\"" + action + "\"" + "," +
               "\"DATA\":" + (data == null ? "null" : data.toString()) +
               "}";
    }

    @Override
    public String getDataStr() {
        // The base payload text is empty; PkUartV1 overrides this to return its PKCMD value.
        return "";
    }
}
