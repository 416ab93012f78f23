package tw.evvedor.sharing;

import static org.junit.Assert.assertFalse;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.evvedor.DialogMessage;
import tw.evvedor.DialogVerifyPIN;
import tw.evvedor.MainActivity;
import tw.evvedor.R;
import tw.evvedor.devicecontrol.DevicePageSession;
import tw.evvedor.devicecontrol.FragmentDeviceGate;

/** A permission transfer, the manager's side: the owner's request to hand the gate over shows on the manager's gate page, and accepting it makes the manager the owner. */
@RunWith(RobolectricTestRunner.class)
public class PermissionAcceptTest extends GatePageSession {

    private static String adminDevices(String account) {
        return JsonParser.parseString(get("devices", account)).getAsJsonObject().get("admin_devices").toString();
    }

    @Test
    public void managerAcceptsTheTransferAndBecomesTheOwner() throws Exception {
        String owner = register();
        String manager = register();
        call("POST", "devices", token(owner), "{\"uuid\":\"" + gate.uid + "\",\"uuid_type\":\"1\",\"devies_type\":\"PS19042\",\"display_name\":\"Gate\"}");
        // The owner's app shares the gate with its PIN in the share numbers.
        SharedDeviceInfoBase.BackendSharedPinPriority numbers = new SharedDeviceInfoBase.SharedPinPriority(gate.getPin(), SharedDeviceInfoBase.SHARE_MODE_ALL_THE_TIME).exportBackendSharedPinPriority();
        call("POST", "shares", token(owner), "{\"share_info\":\"" + manager + "\",\"uuid\":{\"" + gate.uid + "\":[1,\""
                + numbers.getShareNumber() + "\",\"" + numbers.getSchedulerNumber() + "\"]}}");
        call("POST", "devices/transfer", token(owner), "{\"uuid\":\"" + gate.uid + "\",\"action\":2,\"new_owner_account\":\"" + manager + "\"}");
        MainActivity main = logIn(manager, gate.uid);
        // Pulling the list down fetches what the manager may do with the shared gate.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(main, R.id.refresh_devices);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil(() -> gate(gate.uid).getPriority() == 2);
        // The manager's phone has the gate's PIN from the share's detail.
        idleUntil(() -> gate.getPin().equals(gate(gate.uid).getPinCode()));

        Fragment page = DevicePageSession.openPage(main, gate.uid, FragmentDeviceGate.class);
        idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("DialogMessage") instanceof DialogMessage
                && page.getChildFragmentManager().findFragmentByTag("DialogMessage").getView() != null);
        ((DialogMessage) page.getChildFragmentManager().findFragmentByTag("DialogMessage")).getNegativeButton().performClick();
        // Taking over asks the manager for the gate's new PIN.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogVerifyPIN && ShadowDialog.getLatestDialog().isShowing());
        DialogVerifyPIN pin = (DialogVerifyPIN) ShadowDialog.getLatestDialog();
        pin.newPinInput.setText("654321");
        pin.confirmPinInput.setText("654321");
        pin.confirmButton.performClick();

        idleUntil(() -> "654321".equals(gate.getPin()) && adminDevices(manager).contains(gate.uid));
        assertFalse(adminDevices(owner).contains(gate.uid));
    }
}
