package tw.selvitro.model.command;

import org.json.JSONException;
import org.json.JSONObject;

public class PkSetWiFiV1 extends PkCmdV1 {

    /**
     * POST "WIFI" with DATA holding SSID, AUTH and PASS as given. No response checker is set, so
     * no response ever matches.
     */
    public PkSetWiFiV1(String ssid, String auth, String password) {
        super();
        setCmd("WIFI");
        setAction("POST");

        try {
            // values are put as JSON strings so quotes or backslashes in them stay intact
            JSONObject wifiData = new JSONObject();
            wifiData.put("SSID", ssid);
            wifiData.put("AUTH", auth);
            wifiData.put("PASS", password);
            setData(wifiData);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
