/*
 * Turns a loosely typed two-level map from the backend into typed share records. The outer map's
 * keys index SharedDeviceAccountMapItem objects. Inside each inner map, the "email" entry becomes
 * the item's email, and every other entry is converted through Gson into a SharedDeviceUuidMapItem
 * under its own key. The leaf type takes its fields and time conversions from
 * SharedDeviceInfoForPersonBase, and its export methods return what that base computes.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ResponseShareDeviceToGet {
    private HashMap<String, SharedDeviceAccountMapItem> sharedDeviceAccountMapItemHashMap;

    /**
     * Builds a new map under the same keys, so later changes to the input map do not reach this
     * object; the inner values are converted into new items.
     */
    public ResponseShareDeviceToGet(@NonNull HashMap<String, HashMap<String, Object>> in) {
        HashMap<String, SharedDeviceAccountMapItem> out = new HashMap<>();
        for (Map.Entry<String, HashMap<String, Object>> entry : in.entrySet()) {
            String key = entry.getKey();
            HashMap<String, Object> value = entry.getValue();
            out.put(key, new SharedDeviceAccountMapItem(value));
        }
        sharedDeviceAccountMapItemHashMap = out;
    }

    @Nullable
    public static ResponseShareDeviceToGet convertFromResponseBody(@Nullable HashMap<String, HashMap<String, Object>> in) {
        if (in == null) return null;
        return new ResponseShareDeviceToGet(in);
    }

    public HashMap<String, SharedDeviceAccountMapItem> getSharedDeviceAccountMapItemHashMap() {
        return sharedDeviceAccountMapItemHashMap;
    }

    /**
     * email is set by hand in the constructor below rather than by Gson, even though it carries
     * SerializedName.
     */
    public static class SharedDeviceAccountMapItem {
        @SerializedName("email")
        private String email;
        private HashMap<String, SharedDeviceUuidMapItem> sharedDeviceUuidMapItemHashMap;

        public SharedDeviceAccountMapItem(@NonNull HashMap<String, Object> in) {
            HashMap<String, SharedDeviceUuidMapItem> out = new HashMap<>();
            // One Gson instance is made per item and reused for all of its entries.
            Gson gson = new Gson();
            for (Map.Entry<String, Object> entry : in.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only the exact key "email" is treated specially, and its value must be a String
                // or the cast throws ClassCastException; {"email": "e", "k1": {...}, "k2": {...}}
                // gives email "e" and a two-entry map keyed k1 and k2.
                if (key.equals("email"))
                    email = (String) value;
                else {
                    // Untyped map value: convert through a JSON tree into a typed item
                    JsonElement jsonElement = gson.toJsonTree(value);
                    // A value that is not an object, such as a plain string, makes fromJson throw
                    // JsonSyntaxException, which aborts the whole constructor; unknown keys inside
                    // an object are ignored.
                    out.put(key, gson.fromJson(jsonElement, SharedDeviceUuidMapItem.class));
                }
            }
            sharedDeviceUuidMapItemHashMap = out;
        }

        public String getEmail() {
            return email;
        }

        public HashMap<String, SharedDeviceUuidMapItem> getSharedDeviceUuidMapItemHashMap() {
            return sharedDeviceUuidMapItemHashMap;
        }
    }

    /**
     * Getters return the base class's raw fields, boxed and possibly null; the export methods give
     * the converted forms.
     */
    public static class SharedDeviceUuidMapItem extends SharedDeviceInfoForPersonBase {
        public String getActiveTime() {
            return activeTime;
        }

        public Integer getAuthority() {
            return authority;
        }

        public Boolean getExpired() {
            return isExpired;
        }

        public String getExpiryTime() {
            return expiryTime;
        }

        public List<String> getFixTime() {
            return fixTime;
        }

        public String getHash() {
            return hash;
        }

        public Integer getShareMode() {
            return shareMode;
        }

        public Double getTimeZone() {
            return timeZone;
        }

        public Boolean getUse() {
            return isUse;
        }

        /**
         * @return 創建共享時間
         */
        @Nullable
        @Override
        public Date exportActiveTime() {
            // Returns the base class result unchanged; the override adds only the Nullable
            // annotation.
            return super.exportActiveTime();
        }

        /**
         * @return 共享逾期時間
         */
        @Nullable
        @Override
        public Date exportExpiryTime() {
            return super.exportExpiryTime();
        }

        /**
         * @return 共享固定時間
         */
        @Nullable
        @Override
        public List<SharedDeviceInfoBase.FixTime> exportFixTime() {
            // Passes through like the time methods above; the element type is the nested FixTime
            // of SharedDeviceInfoBase.
            return super.exportFixTime();
        }

        @Nullable
        @Override
        public TimeZone exportTimeZone() {
            return super.exportTimeZone();
        }
    }
}
