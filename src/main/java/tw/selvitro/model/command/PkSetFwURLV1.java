/*
 * POST command named URL that carries {"URL":"<url>"} as DATA. If that text fails JSON parsing,
 * the stack trace prints and DATA stays null.
 */
package tw.selvitro.model.command;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSetFwURLV1 extends PkCmdV1 {
    public PkSetFwURLV1(String url) {
        super();
        setCmd("URL");
        setAction("POST");

        try {
            setData(new JSONObject("{\"URL\":" + "\"" + url + "\"}"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
