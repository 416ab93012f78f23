/*
 * Turns a backend reply that maps each string key to a raw list of JSON values into typed per-key
 * items. The list layout is chosen by a backend data-format code. The static factory returns null
 * for a null body; otherwise the constructor builds one item per entry. Each item decodes its list
 * into share mode, authority and either remaining minutes or an expiry string, and records whether
 * decoding succeeded. Callers should check that flag before trusting the other values.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import tw.lanmeto.log.Debug;

public class ResponseSharedDeviceControllableGet {

    /**
     * Built once in the constructor, with the same keys as the input map.
     */
    private HashMap<String, SharedDeviceUuidMapItem> sharedDeviceUuidMapItemHashMap;

    /**
     * Wraps every entry, including one whose list is null; such an item only logs through Debug
     * and stays invalid.
     */
    public ResponseSharedDeviceControllableGet(@NonNull HashMap<String, ArrayList<Object>> sharedDeviceUuidMap, int backendDataFormat) {
        HashMap<String, SharedDeviceUuidMapItem> sharedDeviceUuidMapItemHashMap = new HashMap<>();

        for (Map.Entry<String, ArrayList<Object>> entry: sharedDeviceUuidMap.entrySet()) {

            String key = entry.getKey();
            ArrayList<Object> rawValue = entry.getValue();

            sharedDeviceUuidMapItemHashMap.put(key, new SharedDeviceUuidMapItem(rawValue, backendDataFormat));
        }

        this.sharedDeviceUuidMapItemHashMap = sharedDeviceUuidMapItemHashMap;
    }

    /**
     * A null body gives null rather than an empty object, so callers can tell a missing body from
     * one with no entries.
     */
    @Nullable
    public static ResponseSharedDeviceControllableGet convertFromResponseBody(@Nullable HashMap<String, ArrayList<Object>> rawResponseBody, int backendDataFormat) {
        if (rawResponseBody == null) {
            return null;
        }
        return new ResponseSharedDeviceControllableGet(rawResponseBody, backendDataFormat);
    }

    public HashMap<String, SharedDeviceUuidMapItem> getSharedDeviceUuidMapItemHashMap() {
        return this.sharedDeviceUuidMapItemHashMap;
    }

    /**
     * Writes authority, shareMode and expiryTime, which are inherited fields, and adds remaining
     * minutes plus a success flag.
     */
    public static class SharedDeviceUuidMapItem extends SharedDeviceInfoForPersonBase {
        @Nullable
        private Integer remainingControllableMin;
        /**
         * Becomes true only when a decoder reaches a success branch. Fields assigned before a
         * failing check keep their values.
         */
        private boolean isValidFormat = false;

        public SharedDeviceUuidMapItem(@Nullable List<Object> nestedItemList, int backendDataFormat) {
            if (nestedItemList == null) {
                Debug.invalidPrecondition();
                return;
            }

            // Codes 1 and 7 use one layout and codes 2 and 4 another. Any other code is logged and
            // leaves the item invalid.
            switch (backendDataFormat) {
                case 1:
                case 7:
                    exportToTMTDataFormat(nestedItemList);
                    break;

                case 2:
                case 4:
                    exportToEyeopenDataFormat(nestedItemList);
                    break;

                default:
                    Debug.invalidPrecondition();
                    break;
            }
        }

        /**
         * Expects at least two numbers, which Gson delivers as Double inside Object lists: an
         * authority flag, then remaining minutes.
         */
        private void exportToEyeopenDataFormat(@NonNull List<Object> nestedItemList) {
            if (nestedItemList.size() < 2 || !(nestedItemList.get(0) instanceof Double) || !(nestedItemList.get(1) instanceof Double)) {
                Debug.invalidPrecondition();
                return;
            }
            // Only exactly 1.0 maps to authority 1; any other number, such as 0.0 or 3.0, maps to
            // 2.
            this.authority = ((Double)nestedItemList.get(0) == 1.0) ? 1 : 2;

            // intValue truncates, so 90.7 becomes 90.
            this.remainingControllableMin = ((Double)nestedItemList.get(1)).intValue();
            // Share mode depends only on the minutes: 1500 gives mode 1, while 1440 or 60 gives
            // mode 2.
            this.shareMode = (this.remainingControllableMin >= 1441) ? 1 : 2;
            this.isValidFormat = true;
        }

        /**
         * Expects share mode and authority first; whether a third element is needed, and its type,
         * depends on the mode.
         */
        private void exportToTMTDataFormat(@NonNull List<Object> nestedItemList) {
            if (nestedItemList.size() < 2 || !(nestedItemList.get(0) instanceof Double) || !(nestedItemList.get(1) instanceof Double)) {
                Debug.invalidPrecondition();
                return;
            }
            // Both are truncated before the switch, so a mode of 1.9 is handled as 1.
            this.shareMode = ((Double) nestedItemList.get(0)).intValue();
            this.authority = ((Double) nestedItemList.get(1)).intValue();

            // Mode 0 needs no third element. Mode 1 needs a string, stored as the expiry time, and
            // mode 2 needs a number, stored as minutes. For example, [2.0, 1.0, 30.0] gives mode
            // 2, authority 1 and 30 minutes.
            switch (this.shareMode) {
                case 0:
                    this.isValidFormat = true;
                    break;
                case 1:
                    if (nestedItemList.size() < 3 || !(nestedItemList.get(2) instanceof String)) {
                        Debug.invalidPrecondition();
                        return;
                    }
                    this.expiryTime = (String)nestedItemList.get(2);
                    this.isValidFormat = true;
                    break;

                case 2:
                    if (nestedItemList.size() < 3 || !(nestedItemList.get(2) instanceof Double)) {
                        Debug.invalidPrecondition();
                        return;
                    }
                    this.remainingControllableMin = ((Double) nestedItemList.get(2)).intValue();
                    this.isValidFormat = true;
                    break;

                default:
                    Debug.invalidPrecondition();
                    break;
            }
        }

        /**
         * Converts the stored string with the given zone through the shared date helper. Within
         * this class, only the mode-1 branch of formats 1 and 7 assigns the expiry time.
         */
        @Nullable
        public Date exportExpiryTime(@NonNull TimeZone timeZone) {
            return SharedDeviceInfoBase.convertFromBackendDateStr(this.expiryTime, timeZone);
        }

        @NonNull
        public Integer getAuthority() {
            return authority;
        }

        public String getExpiryTime() {
            return expiryTime;
        }

        @Nullable
        public Integer getRemainingControllableMin() {
            return remainingControllableMin;
        }

        @NonNull
        public Integer getShareMode() {
            return shareMode;
        }

        /**
         * Check this before using the getters, since failed or partial decodes leave some fields
         * unset.
         */
        public boolean isValidFormat() {
            return this.isValidFormat;
        }
    }
}
