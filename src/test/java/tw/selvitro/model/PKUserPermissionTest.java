/*
 * Checks that PKUser's two IFTTT permission flags are set and cleared independently of each other.
 */
package tw.selvitro.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PKUserPermissionTest {
    @Test
    public void iftttBitsAreSetAndClearedAlone() {
        PKUser user = new PKUser("token", "refresh", 0L, 1, "a@b.c", "a", 1);

        user.setAllowAccessIFTTTControlBit(true);
        user.setAllowAccessIFTTTFirstBillingFlowBit(true);
        // Clearing one flag only after both are set shows whether the clear also touches the other
        // flag.
        user.setAllowAccessIFTTTControlBit(false);

        assertFalse(user.isAllowAccessIFTTTControl());
        assertTrue(user.isAllowAccessIFTTTFirstBillingFlow());
    }
}
