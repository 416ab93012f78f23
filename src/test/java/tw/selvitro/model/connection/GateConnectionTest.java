/*
 * Each test registers SimulatedGateController instances in DeviceRegistry, drives the app's
 * connection or LAN search code, and polls until the result shows up, either as connection state
 * or as an EventBus event this class collects. The registry is cleared before and after each test,
 * and tearDown stops the session a test opened, so no controller or session carries over into the
 * next test.
 */
package tw.selvitro.model.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.st_LanSearchInfo2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.model.LanSearchModel;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.evvedor.product.ProductFactory;
import tw.selvitro.model.command.PkUartV1;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.evvedor.LanSearchInfo;

/**
 * The app's Wi-Fi gate connections against the simulated controllers: RDT commands, the AV UART
 * transfer and the LAN search, each read back by the app's own parser.
 */
@RunWith(RobolectricTestRunner.class)
public class GateConnectionTest {
    /**
     * EventBus delivery appends to this list while waitFor polls it; a copy-on-write list's
     * iterators never throw ConcurrentModificationException when an event arrives mid-scan.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Set by a test so that tearDown can stop its session; it stays null in the LAN search test,
     * which opens no connection.
     */
    private IConnection connection;

    @Subscribe
    public void onUart(PtUartResponseEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLanSearch(LanSearchModel.TutkLanSearchFinishedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        DeviceRegistry.clear();
        // Registered here and unregistered in tearDown, so the subscriber methods collect only the
        // current test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (connection != null) {
            connection.stopSess();
        }
        DeviceRegistry.clear();
    }

    /**
     * Polls for up to eight seconds and fails with "timed out" after that. Each round idles the
     * main looper so that callbacks posted to it can run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * True once a PtUartResponseEvent whose command exactly equals this text has arrived.
     */
    private boolean uartEvent(String command) {
        for (Object event : events) {
            if (event instanceof PtUartResponseEvent && ((PtUartResponseEvent) event).getCommand().equals(command)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gateStatusReadOverRdtIsParsedIntoTheDevice() throws Exception {
        SimulatedGateController gate = new SimulatedGateController("RDTGATE0000000000001", "OURANOS", "123456");
        // The checks below expect this register value to read back as door 0's state 1 and
        // position 40.
        gate.registers.put("STATUS", "OPENING,40");
        DeviceRegistry.register(gate);

        PKDevice device = new PKDevice("OURANOS", "S1", ProductFactory.createPkProduct("PS19042"), gate.uid, "123456",
                PKDevice.PRIORITY_OWNER, "", "Gate", "0", "0");
        PKApplication.addDevice(device);
        connection = device.getNetConnection();
        assertTrue(connection instanceof PKRdtConnection);

        // The connection object is fetched before the session starts, so the same instance is
        // polled for its state.
        device.startConnectionSess();
        waitFor(() -> connection.getStatus() == IConnection.STATE_CONNECTED);
        connection.setPinCode("123456".getBytes());
        connection.verifyConnection();
        // The gate's DEV answer is parsed on the receiving thread: verified first, then the firmware, then the MAC.
        waitFor(() -> connection.isVerified() && "3.0".equals(connection.getFwVersion()) && "02:00:00:00:00:AA".equals(connection.getMacAddress()));

        // readGateStatus only starts the request, so the state is checked after the READ STATUS
        // event shows that the answer arrived.
        assertTrue(device.readGateStatus());
        waitFor(() -> uartEvent("READ STATUS"));
        assertEquals(1, device.getGateStateForDoor(0));
        assertEquals(40, device.getPositionPercent(0));
        // The controller's log shows that the command went over the connection.
        assertTrue(gate.uartLog.contains("READ STATUS"));
    }

    @Test
    public void deviceInfoReadOverAvUartTransferIsParsed() throws Exception {
        SimulatedGateController camera = new SimulatedGateController("AVGATE00000000000001", "SC1", "654321");
        camera.registers.put("DEVINFO", "VD575,E3,1.5");
        DeviceRegistry.register(camera);

        // This connection is opened directly, with no PKDevice; for "IPCam" it is expected to be
        // the AV API kind.
        connection = PKApplication.createLanNetConnection(camera.uid, "IPCam", null);
        assertTrue(connection instanceof PKAvapiConnection);
        connection.setPinCode("654321".getBytes());
        connection.startSess();
        waitFor(() -> connection.getStatus() == IConnection.STATE_CONNECTED);

        // The synchronous call returns the raw ACK line, which echoes the command and the register
        // value. The parsed device info is checked only after the event has arrived.
        String reply = connection.sendUartCmdSync(new PkUartV1(SharedPreferencesDatabase.getInstance(), "READ DEVINFO"));
        assertEquals("ACK READ DEVINFO:VD575,E3,1.5", reply);
        waitFor(() -> uartEvent("READ DEVINFO"));
        assertEquals("VD575,E3,1.5", connection.getDeviceInfo());
    }

    @Test
    public void lanSearchKeepsOnlyTheKnownModels() throws Exception {
        // Both controllers answer the search, but only the OURANOS model is expected to survive
        // the filter.
        DeviceRegistry.register(new SimulatedGateController("LANGATE0000000000001", "OURANOS", "123456"));
        DeviceRegistry.register(new SimulatedGateController("LANOTHER000000000001", "PRINTER", "123456"));

        // The search reports its result by posting a TutkLanSearchFinishedEvent, which waitFor
        // watches for.
        LanSearchModel.startLanSearchThread();
        waitFor(() -> events.stream().anyMatch(e -> e instanceof LanSearchModel.TutkLanSearchFinishedEvent));

        ArrayList infos = events.stream().filter(e -> e instanceof LanSearchModel.TutkLanSearchFinishedEvent)
                .map(e -> ((LanSearchModel.TutkLanSearchFinishedEvent) e).getInfos()).findFirst().get();
        assertNotNull(infos);
        assertEquals(1, infos.size());
        // The UID is decoded from the raw search record, which checks that the record carries the
        // right controller.
        assertEquals("LANGATE0000000000001", LanSearchInfo.decodeUid((st_LanSearchInfo2) infos.get(0)));
    }
}
