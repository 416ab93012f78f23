package tw.evvedor.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.device.SimulatedGateController;
import tw.evvedor.FragmentGateParameter;
import tw.evvedor.MainActivity;
import tw.evvedor.PKApplication;
import tw.evvedor.ParameterAdapter;
import tw.evvedor.R;
import tw.selvitro.model.events.PtDisconnectEvent;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.product.IProduct;

/** A gate back at its factory defaults, once its PIN is verified, offers its parameters, read from and written to the gate, and its learn procedure. */
@RunWith(RobolectricTestRunner.class)
public class GateParameterTest extends DevicePageSession {
    private static final String FUNCTION = ",1:5,2:1,3:2,4:3,5:2,6:0,7:0,8:3,9:1,A:2,C:2,E:2,F:1";

    /**
     * Opens the page of a gate whose PIN the app does not hold, types the gate's PIN in the dialog that the PIN error opens,
     * then taps the factory-default warning and waits for the grid of its parameters.
     */
    private static FragmentGateParameter openParameters(SimulatedGateController gate) throws Exception {
        gate.registers.put("STATUS", "FACTORY DEFAULT,0");
        gate.registers.put("FUNCTION", FUNCTION);
        // A UART version 2 gate reports the same as bytes: factory default in RS, its values in RP.
        gate.registers.put("RS", "80,00");
        gate.registers.put("RP", "5,1,2,3,2,0,0,3,1,2,2,2,0,0,0,0");
        MainActivity main = logInAndOpenMain();
        FragmentDeviceGate page = (FragmentDeviceGate) openDevicePage(main, gate, "000000");
        TextView banner = page.getView().findViewById(R.id.tv_top_error_message);
        idleUntil(() -> banner.isShown() && banner.getText().toString().equals(page.getString(2131886446)));
        banner.performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.verifypin_dialog_editText1)).setText("123456");
        assertTrue(pin.findViewById(R.id.bt_confirm).isShown());
        assertFalse(pin.findViewById(R.id.verifyPin_dialog_btnOk).isShown());
        pin.findViewById(R.id.bt_confirm).performClick();
        idleUntil(() -> page.gateState == 0 && page.clSpecialStatusArea.getVisibility() == View.VISIBLE);
        page.imgSpecialStatusImage.performClick();
        idleUntil(() -> page(main) instanceof FragmentGateParameter);
        GridView grid = page(main).getView().findViewById(R.id.parameter_grid);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return (FragmentGateParameter) page(main);
    }

    @Test
    public void factoryDefaultWarningOpensTheGridOfTheGatesValuesAndSaveWritesTheChange() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        View parameters = openParameters(gate).getView();
        GridView grid = parameters.findViewById(R.id.parameter_grid);
        ParameterAdapter adapter = (ParameterAdapter) grid.getAdapter();
        assertEquals(FUNCTION, adapter.encodeValues());
        assertEquals(View.GONE, parameters.findViewById(R.id.hint_layout).getVisibility());

        // The user picks another option in the first row; the save hint shows and its button writes the grid.
        Spinner first = adapter.getView(0, null, grid).findViewById(R.id.function_value);
        int other = first.getSelectedItemPosition() == 0 ? 1 : 0;
        first.getOnItemSelectedListener().onItemSelected(first, null, other, other);
        idleUntil(() -> parameters.findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);
        parameters.findViewById(R.id.button_action).performClick();
        idleUntil(() -> gate.uartLog.stream().anyMatch(line -> line.startsWith("WRITE FUNCTION")));
        assertNotEquals(FUNCTION, gate.registers.get("FUNCTION"));
        assertEquals(adapter.encodeValues(), gate.registers.get("FUNCTION"));
        assertTrue(gate.uartLog.contains("READ FUNCTION"));
    }

    /** Each learn step lays the dialog out anew. */
    private static boolean shows(Dialog dialog, int viewId, int stringId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString().equals(dialog.getContext().getString(stringId));
    }

    @Test
    public void learnRowRunsTheGatesManualLearnToItsEnd() throws Exception {
        runManualLearn("PS19042");
    }

    /** This model draws its own learn dialog, whose learn run, too, is started from the warning screen. */
    @Test
    public void learnRowOfAPS18011ShowsTheWarningAndRunsTheLearnTest() throws Exception {
        runManualLearn("PS18011");
    }

    /** This model's learn dialog has its own press ticks too, which stop as the others do once it closes. */
    @Test
    public void learnRowOfAPS17055RunsTheLearnAndStopsItsTicksOnceClosed() throws Exception {
        runManualLearn("PS17055");
    }

    /** Whether the dialog's press tick, which runs every 20 ms while it shows, is still queued. */
    private static boolean ticking(Dialog dialog) throws Exception {
        Field handler = dialog.getClass().getDeclaredField("mPressHandler");
        Field tick = dialog.getClass().getDeclaredField("mPressRunnable");
        handler.setAccessible(true);
        tick.setAccessible(true);
        return ((Handler) handler.get(dialog)).hasCallbacks((Runnable) tick.get(dialog));
    }

    private static void runManualLearn(String model) throws Exception {
        SimulatedGateController gate = placeGate(model, "196", "123456");
        FragmentGateParameter parameters = openParameters(gate);
        // The learn row is among the advanced ones, which the toolbar button shows.
        parameters.onOptionsItemSelected(new RoboMenuItem(R.id.ad_button));
        GridView grid = parameters.getView().findViewById(R.id.parameter_grid);
        ParameterAdapter adapter = (ParameterAdapter) grid.getAdapter();
        IProduct product = PKApplication.getDevice(gate.uid).getProductOrCreate();
        int learnRow = 0;
        while (product.getFunType((Integer) adapter.getItem(learnRow)) != 0x0A) learnRow++;
        adapter.getView(learnRow, null, grid).performClick();
        Dialog learn = ShadowDialog.getLatestDialog();

        // Start, set the open limit, then the close limit, then the learn run; the gate reports the learn complete.
        learn.findViewById(R.id.id_7f0a0321).performClick();
        idleUntil(() -> shows(learn, R.id.id_7f0a028a, R.string.string_7f1201cb));
        learn.findViewById(R.id.id_7f0a0120).performClick();
        idleUntil(() -> shows(learn, R.id.id_7f0a028a, R.string.string_7f1201c9));
        learn.findViewById(R.id.id_7f0a0120).performClick();
        idleUntil(() -> shows(learn, R.id.id_7f0a028a, R.string.string_7f1201cf));
        learn.findViewById(R.id.id_7f0a0044).performClick();
        idleUntil(() -> shows(learn, R.id.id_7f0a028b, R.string.string_7f1201eb));
        assertTrue(gate.uartLog.containsAll(java.util.Arrays.asList("MANUAL LEARN", "SET OPEN LIMIT", "SET CLOSE LIMIT", "SYSTEM TEST")));
        assertTrue(ticking(learn));
        learn.findViewById(R.id.id_7f0a0044).performClick();
        assertFalse(learn.isShowing());
        // Once closed, the ticks stop after the one that sends the release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(ticking(learn));
    }

    @Test
    public void anotherGatesDisconnectLeavesThisGateInAdvancedMode() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        FragmentGateParameter parameters = openParameters(gate);
        SimulatedGateController other = placeGate("PS19042", "196", "123456");
        addDevice(other, "123456");
        parameters.onOptionsItemSelected(new RoboMenuItem(R.id.ad_button));
        assertTrue(PKApplication.getDevice(gate.uid).isPendingCmd());

        // The other gate's connection reports its disconnect, as the app's connections post it.
        EventBus.getDefault().post(new PtDisconnectEvent(other.uid, 1, 1005));
        assertTrue(PKApplication.getDevice(gate.uid).isPendingCmd());
        assertTrue(parameters.isPowerOn());
    }

    @Test
    public void leavingThePageRightAfterAFactoryRestoreStillRefreshesTheWidgets() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        FragmentGateParameter parameters = openParameters(gate);
        MainActivity main = (MainActivity) parameters.requireActivity();
        shadowOf(main.getApplication()).clearBroadcastIntents();
        // The gate's restore reply, as the app's connection posts it; the user goes back before the widgets' refresh.
        EventBus.getDefault().post(new PtUartResponseEvent(gate.uid, 2, "RESTORE", false));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(parameters.isAdded());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "WIDGET_REFRESH_UI".equals(intent.getStringExtra("USER_STATUS"))));
    }

    /** A phone set to Persian, whose own digits are not ASCII, still writes ASCII digits to the gate. */
    @Test
    @Config(qualifiers = "fa")
    public void saveOnAPhoneInPersianWritesTheGateAsciiDigits() throws Exception {
        SimulatedGateController gate = placeGate("PS19042", "196", "123456");
        View parameters = openParameters(gate).getView();
        GridView grid = parameters.findViewById(R.id.parameter_grid);
        Spinner first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.function_value);
        int other = first.getSelectedItemPosition() == 0 ? 1 : 0;
        first.getOnItemSelectedListener().onItemSelected(first, null, other, other);
        idleUntil(() -> parameters.findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);
        parameters.findViewById(R.id.button_action).performClick();
        idleUntil(() -> gate.uartLog.stream().anyMatch(line -> line.startsWith("WRITE FUNCTION")));
        assertTrue(gate.registers.get("FUNCTION"), gate.registers.get("FUNCTION").matches("(,[0-9A-F]:[0-9])+"));
    }
}
