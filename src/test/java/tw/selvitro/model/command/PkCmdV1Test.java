/*
 * Checks the JSON that PkSetPinV1 produces: command PIN, action PUT, and the PIN under DATA.CODE.
 */
package tw.selvitro.model.command;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PkCmdV1Test {
    @Test
    public void setPinCommandCarriesThePinAsCode() throws Exception {
        // Parsing the string back also checks that it is well-formed JSON, not only that the
        // fields appear in it.
        JSONObject json = new JSONObject(new PkSetPinV1("1234").toJSONStr());
        assertEquals("PIN", json.getString("CMD"));
        assertEquals("PUT", json.getString("ACT"));
        assertEquals("1234", json.getJSONObject("DATA").getString("CODE"));
    }
}
