/*
 * Feeds raw UART reply strings straight into a PKDevice's handleUartResponse and checks the door
 * state, position, battery and light values it derives for three product models built by
 * ProductFactory. No page or controller is involved, and device() builds every device with the
 * same fixed ids and PIN. Both the text form "ACK STATUS:" and the form of comma-separated hex
 * bytes "ACK RS:" are covered.
 */
package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.evvedor.PKDevice;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.product.accessories.RelaysTrigger;

/** The gate status each product family answers, through the device's own UART reply parser. */
@RunWith(RobolectricTestRunner.class)
public class ProductStatusTest {
    /**
     * The other arguments are fixed, so the model alone tells the three tests' devices apart.
     */
    private static PKDevice device(String model) {
        return new PKDevice("OURANOS", "STATUS01", ProductFactory.createPkProduct(model), "STATUS0TESTUID000001", "123456", 3, "", "Gate", "0", "0");
    }

    @Test
    public void textStatusOfAVersion0GateGivesStateAndPosition() {
        PKDevice garage = device("PS19042");
        // The return value names the command the reply answers, here READ STATUS for the text
        // form.
        assertEquals("READ STATUS", garage.handleUartResponse("ACK STATUS:PED OPENED,30"));
        assertEquals(7, garage.getGateStateForDoor(1));
        assertEquals(30, garage.getPositionPercent(1));
        // The controller's own spelling of closing is read too.
        garage.handleUartResponse("ACK STATUS:CLOSEING,60");
        assertEquals(3, garage.getGateStateForDoor(1));
        garage.handleUartResponse("ACK STATUS:FACTORY DEFAULT,0");
        assertEquals(0, garage.getGateStateForDoor(1));
    }

    @Test
    public void bitFieldStatusOfAVersion1GateAveragesTwoMotorsAndFlagsTheBattery() {
        PKDevice swing = device("PS19016");
        // Byte 0: battery low and light on; 2: moving with two motors; 3: opening at 50; 6: the second motor at 30.
        assertEquals("RS", swing.handleUartResponse("ACK RS:41,32,48,B2,00,00,1E"));
        assertEquals(1, swing.getGateStateForDoor(1));
        // The two motors' positions, 50 and 30, average to (50 + 30) / 2 = 40.
        assertEquals(40, swing.getPositionPercent(1));
        assertTrue(swing.isLowBattery());
        assertEquals(1, swing.getLightStatus());

        // With bytes 0, 2 and 3 at zero the state reads 4, and 80 in byte 0 gives 0, the state the
        // text form gives for FACTORY DEFAULT.
        swing.handleUartResponse("ACK RS:00,32,00,00");
        assertEquals(4, swing.getGateStateForDoor(1));
        swing.handleUartResponse("ACK RS:80,32,00,00");
        assertEquals(0, swing.getGateStateForDoor(1));
    }

    @Test
    public void relayTriggerReadsItsDoorSensorFromTheFirstStatusByte() {
        PKDevice hub = device("NP18043");
        ((RelaysTrigger) hub.getProductOrCreate()).setDoorControlMode(RelaysTrigger.IndependentControlMode.newDefaultInstance());
        // With the door control mode set just above, the first byte alone decides the state: 01
        // gives 1, 00 gives 4 and 80 gives 0.
        hub.handleUartResponse("ACK RS:01");
        assertEquals(1, hub.getGateStateForDoor(1));
        hub.handleUartResponse("ACK RS:00");
        assertEquals(4, hub.getGateStateForDoor(1));
        hub.handleUartResponse("ACK RS:80");
        assertEquals(0, hub.getGateStateForDoor(1));
    }
}
