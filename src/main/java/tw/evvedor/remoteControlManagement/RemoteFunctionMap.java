/*
 * Maps two-character key function codes, written as uppercase hex, to the string resource that
 * names the function. The table is filled once in a static initializer, and getStringResId reads
 * it, returning -1 for any code not in the table.
 */
package tw.evvedor.remoteControlManagement;

import java.util.HashMap;
import java.util.Map;

import tw.evvedor.R;

public class RemoteFunctionMap {
    /**
     * Public, static and mutable, so any caller may add or replace entries. Keys are compared
     * exactly, so "0a" does not match "0A".
     */
    public static Map<String, Integer> codeToStringResId = new HashMap<>();

    static {
        // Codes "00" through "13" run consecutively in hex, covering twenty functions.
        codeToStringResId.put("00", R.string.remote_function_open);
        codeToStringResId.put("01", R.string.remote_function_close);
        codeToStringResId.put("02", R.string.remote_function_extend);
        codeToStringResId.put("03", R.string.remote_function_shorten);
        codeToStringResId.put("04", R.string.remote_function_fold);
        codeToStringResId.put("05", R.string.remote_function_unfold);
        codeToStringResId.put("06", R.string.remote_function_open50);
        codeToStringResId.put("07", R.string.remote_function_close50);
        codeToStringResId.put("08", R.string.remote_function_open25);
        codeToStringResId.put("09", R.string.remote_function_close25);
        codeToStringResId.put("0A", R.string.remote_function_head_up);
        codeToStringResId.put("0B", R.string.remote_function_head_down);
        codeToStringResId.put("0C", R.string.remote_function_foot_up);
        codeToStringResId.put("0D", R.string.remote_function_foot_down);
        codeToStringResId.put("0E", R.string.remote_function_VITALon);
        codeToStringResId.put("0F", R.string.remote_function_VITALoff);
        codeToStringResId.put("10", R.string.remote_function_backLEDon);
        codeToStringResId.put("11", R.string.remote_function_backLEDoff);
        codeToStringResId.put("12", R.string.remote_function_mat_lightOn);
        codeToStringResId.put("13", R.string.remote_function_mat_lightOff);

        // "DF" stands apart from that consecutive range and maps to the empty-function string.
        codeToStringResId.put("DF", R.string.remote_function_empty);
    }

    // Returns the string resource of a key function code, or -1 for an unknown code.
    public static int getStringResId(String code) {
        // Looks the code up twice and unboxes the second result. For example, "0A" gives the
        // head-up string, "0a" gives -1, and null gives -1 because HashMap allows a null key
        // lookup.
        return codeToStringResId.get(code) != null ? codeToStringResId.get(code) : -1;
    }
}
