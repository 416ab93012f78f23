/*
 * Checks that SharedDeviceInfoBase reads and writes backend date strings as UTC, even when the
 * device zone passed in is GMT+8.
 */
package tw.lanmeto.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

import tw.selvitro.model.backend.SharedDeviceInfoBase;

@RunWith(RobolectricTestRunner.class)
public class DateConverterTest {
    @Test
    public void backendTimesAreReadAsUtcWhateverTheDeviceZone() {
        TimeZone deviceZone = TimeZone.getTimeZone("GMT+08:00");

        Date date = SharedDeviceInfoBase.convertFromBackendDateStr("2024-01-02 03:04:05", deviceZone);

        // Read as GMT+8 instead, the same string would give 28,800,000 ms (eight hours) less than
        // this expected value.
        assertEquals(1704164645000L, date.getTime());
        assertEquals("2024-01-02 03:04:05", SharedDeviceInfoBase.convertToBackendDateStr(date, deviceZone));
    }
}
