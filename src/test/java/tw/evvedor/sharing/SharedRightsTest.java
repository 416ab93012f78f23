package tw.evvedor.sharing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list for a gate shared with this account: the list that login builds holds the rights the owner gave, without a pull. */
@RunWith(RobolectricTestRunner.class)
public class SharedRightsTest extends LoggedInTest {

    @Test
    public void sharedGateGetsItsRightsWhenTheListIsBuiltAtLogin() throws Exception {
        String owner = register();
        String friend = register();
        String uuid = addGate(owner);
        // Authority 1: the friend may manage the gate.
        call("POST", "shares", token(owner), "{\"share_info\":\"" + friend + "\",\"uuid\":{\"" + uuid + "\":[1,\"1\",\"1\"]}}");

        logIn(friend, uuid);
        idleUntil(() -> gate(uuid).isSharedDevice() && gate(uuid).getPriority() == 2);
    }
}
