/*
 * PUT command named PIN that carries {"CODE":"<pin>"} as DATA. If that text fails JSON parsing,
 * the stack trace prints and DATA stays null.
 */
package tw.selvitro.model.command;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSetPinV1 extends PkCmdV1 {
    public PkSetPinV1(String pin) {
        super();

        setCmd("PIN");
        setAction("PUT");

        try {
            setData(new JSONObject("{\"CODE\":" + "\"" + pin + "\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
