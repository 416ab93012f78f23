/*
 * Drives an LED light's device page against a test gate controller that starts with the light off,
 * checking that a tap on the light button sends one LIGHT TOGGLE over UART and greys the button
 * until the light answers. The page's lightState and the device's light flag must then follow the
 * status the light reports, from 0 to 1 and back.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.SimulatedGateController;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;

/** An LED light's page toggles the light and shows what the light reports; its greyed button takes no tap. */
@RunWith(RobolectricTestRunner.class)
public class LedLightTest extends DevicePageSession {
    @Test
    public void lightButtonTogglesTheLightAndThePageFollowsItsStatus() throws Exception {
        SimulatedGateController light = placeGate("NP19023", "", "123456");
        light.registers.put("LIGHT STATUS", "OFF");
        light.registers.put("RS", "00");
        MainActivity main = logInAndOpenMain();
        FragmentDeviceLedLight page = (FragmentDeviceLedLight) openDevicePage(main, light, "123456");
        PKDevice device = PKApplication.getDevice(light.uid);
        idleUntil(() -> page.lightState == 0 && page.imgBtnLedLight.isEnabled());

        tap(page.imgBtnLedLight);
        // Right after the toggle the page greys the button, and a tap on it then sends nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.imgBtnLedLight.isEnabled());
        tap(page.imgBtnLedLight);
        idleUntil(() -> light.uartLog.contains("LIGHT TOGGLE") && page.imgBtnLedLight.isEnabled());
        // A count of exactly one toggle proves the tap on the greyed button sent nothing.
        assertEquals(1, light.uartLog.stream().filter("LIGHT TOGGLE"::equals).count());
        idleUntil(() -> page.lightState == 1);
        assertTrue(device.isLightOn());

        // The button must be enabled again before the second toggle, or the tap would be dropped
        // as the earlier one was.
        idleUntil(() -> page.imgBtnLedLight.isEnabled());
        tap(page.imgBtnLedLight);
        idleUntil(() -> light.uartLog.stream().filter("LIGHT TOGGLE"::equals).count() == 2 && page.lightState == 0);
    }
}
