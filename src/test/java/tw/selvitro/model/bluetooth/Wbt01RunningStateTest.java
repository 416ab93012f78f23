/*
 * Takes a WBT01 through connecting, service discovery, writing the running state and reading it
 * back, against a SimulatedBleGateDevice that Robolectric's shadow GATT connects it to. Each step
 * is started by a WBT01 or ReadRunningState call and reports through an IActionFinishedCallback,
 * which completes a future. The test waits on each future before it starts the next step, so the
 * steps run strictly in order.
 */
package tw.selvitro.model.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.device.SimulatedBleGateDevice;
import tw.selvitro.model.bluetooth.device.WBT01;
import tw.selvitro.model.bluetooth.device.wbt01.action.ReadRunningState;
import tw.torromex.device.action.IActionFinishedCallback;

@RunWith(RobolectricTestRunner.class)
public class Wbt01RunningStateTest {
    /**
     * Waits at most ten seconds for a result, so a step that never reports fails with a
     * TimeoutException instead of hanging the run.
     */
    private static int await(CompletableFuture<Integer> result) throws Exception {
        return result.get(10, TimeUnit.SECONDS);
    }

    private static IActionFinishedCallback into(CompletableFuture<Integer> result) {
        // Passes on only the action result and ignores the info argument.
        return (info, actionResult) -> result.complete(actionResult);
    }

    @Test
    public void runningStateWrittenOverGattIsReadBackFromTheDevice() throws Exception {
        SimulatedBleGateDevice gate = new SimulatedBleGateDevice("WBT01-AABB", "1234", false);
        BluetoothDevice bluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(bluetoothDevice).setName(gate.name);
        // Runs on each GATT connection: the device's services become discoverable, and the gatt's
        // callback is replaced by the one that gate.connect builds from the app's callback.
        shadowOf(bluetoothDevice).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            for (BluetoothGattService service : gate.getServices()) {
                shadowGatt.addDiscoverableService(service);
            }
            shadowGatt.setGattCallback(gate.connect(gatt, shadowGatt.getGattCallback()));
        });
        WBT01 wbt01 = new WBT01(bluetoothDevice);

        CompletableFuture<Integer> connected = new CompletableFuture<>();
        assertTrue(wbt01.startConnectGatt(RuntimeEnvironment.getApplication(), into(connected), 5000));
        // Each step is expected to report 1, and discovery starts only after the connection has
        // reported.
        assertEquals(1, await(connected));
        CompletableFuture<Integer> discovered = new CompletableFuture<>();
        assertTrue(wbt01.startDiscoverServices(into(discovered), 5000));
        assertEquals(1, await(discovered));

        CompletableFuture<Integer> written = new CompletableFuture<>();
        assertTrue(wbt01.startWriteRunningState(false, into(written)));
        assertEquals(1, await(written));
        // The write is checked on the device's own state, so the read below really comes back from
        // the device.
        assertFalse(gate.isRunning());

        CompletableFuture<Integer> read = new CompletableFuture<>();
        ReadRunningState readRunningState = new ReadRunningState(wbt01, into(read));
        assertTrue(readRunningState.startReadRunningState());
        assertEquals(1, await(read));
        assertEquals(Boolean.FALSE, readRunningState.getRunningMode());
    }
}
