/*
 * POST command named MCU-URL that carries {"URL":"<url>"} as DATA. If that text fails JSON
 * parsing, the stack trace prints and DATA stays null.
 */
package tw.selvitro.model.command;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSetMcuFwURL  extends PkCmdV1 {
    public PkSetMcuFwURL(String url) {
        super();
        setCmd("MCU-URL");
        setAction("POST");

        try {
            setData(new JSONObject("{\"URL\":" + "\"" + url + "\"}"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
