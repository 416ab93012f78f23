/*
 * Presses a gate page's pedestrian, external-device and light controls against a simulated
 * controller. Each test waits for two things: the command text in the controller's UART log and
 * the state the page shows once the controller answers.
 */
package tw.evvedor.devicecontrol;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.device.SimulatedGateController;
import tw.evvedor.R;

/** The pedestrian, external-device and light buttons of a gate's page reach the gate, and its answers show. */
@RunWith(RobolectricTestRunner.class)
public class GateCommandsTest extends DevicePageSession {
    @Test
    public void slidingGateOpensForPedestriansAndRepeatsTheExternalDeviceWhileHeld() throws Exception {
        SimulatedGateController gate = placeGate("PS19030", "197", "123456");
        gate.registers.put("STATUS", "CLOSED,0");
        FragmentDeviceGate page = openVerified(gate);

        page.getView().findViewById(R.id.img_btn_walk).performClick();
        idleUntil(() -> gate.uartLog.contains("PED OPEN") && page.gateState == 7);

        long now = SystemClock.uptimeMillis();
        // Only a press is sent, and the release waits until the log holds two EXTERNAL commands,
        // so the repeat comes from the held button rather than from separate taps.
        page.imgControlPageBottomExternal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleUntil(() -> gate.uartLog.stream().filter("EXTERNAL"::equals).count() >= 2);
        page.imgControlPageBottomExternal.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void garageLightButtonSwitchesTheGatesLightAndShowsItsState() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        gate.registers.put("LIGHT STATUS", "ON");
        FragmentDeviceGate page = openVerified(gate);

        // The page asks the gate for its light's state once a light command went out.
        page.imgControlPageBottomLed.performClick();
        // The seeded register reports the light on, so the first press is expected to switch it
        // off (lightState 0) and the second back on (lightState 1).
        idleUntil(() -> gate.uartLog.contains("LIGHT OFF") && page.lightState == 0);
        page.imgControlPageBottomLed.performClick();
        idleUntil(() -> gate.uartLog.contains("LIGHT ON") && page.lightState == 1);
    }
}
