/*
 * Contract for JSON commands: setters fill the name, action and payload, toJSONStr serialises
 * them, and isCorrespondingTypeResponse matches replies.
 */
package tw.selvitro.model.command;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface IpkCmd {
    void setCmd(String cmd);
    void setAction(String action);
    void setData(JSONObject data);
    String toJSONStr();
    String getDataStr();
    boolean isCorrespondingTypeResponse(@Nullable String jsonStr);
}
