/*
 * Checks that Packet packs ints lowest byte first and that exportByteArray joins the pieces in
 * list order.
 */
package tw.selvitro.model.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {
    @Test
    public void intsArePackedLowestByteFirstAndJoinedInOrder() {
        byte[] packet = Packet.exportByteArray(Arrays.asList(
                Packet.intToByteArray_Little(0x01020304), Packet.intToByteArray_Little(-2)));

        // 0x01020304 gives 04 03 02 01; -2 is 0xFFFFFFFE, which gives FE FF FF FF. Bytes 4 to 8
        // read back as -2.
        assertArrayEquals(new byte[]{4, 3, 2, 1, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, packet);
        assertEquals(-2, Packet.byteArrayToInt_Little(Arrays.copyOfRange(packet, 4, 8)));
    }
}
