/*
 * Reads JSON values from Firebase Remote Config keys, parses each with Gson into a typed settings
 * object, and caches the result in a public static field so later calls skip parsing. Each getter
 * returns the cached value when it is non-null; otherwise it parses and stores the result. A parse
 * failure is logged and leaves the cache null, so the next call tries again. The apply methods
 * turn the doorbell and AV settings into calls on a connection. fetchRemoteConfig sets defaults,
 * starts a fetch-and-activate, and clears every cache so the next getter reparses.
 */
package tw.evvedor.model.firebase;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import tw.selvitro.model.backend.SharedDeviceInfoBase;
import tw.selvitro.model.connection.AphcamConnection;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.connection.PKAvapiConnection;
import tw.evvedor.R;
import tw.evvedor.Utility.BuildInfo;
import tw.lanmeto.log.Debug;

public class WrapperRemoteConfig {
    /**
     * Cache for getNotifySettings. It is public and static with no locking, so any caller can read
     * or replace it.
     */
    public static ResponseNotifySettingsGet notifySettings = null;
    public static ResponseNotifySettingsGet getNotifySettings() {
        if(notifySettings != null) {
            return notifySettings;
        }
        try {
            // Invalid JSON makes Gson throw. A null from Gson makes the next line throw
            // NullPointerException. Both are caught, so the method returns null and nothing stays
            // cached.
            notifySettings = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("notify_setting"), (new TypeToken<ResponseNotifySettingsGet>() {}).getType());

            // Both flags are overwritten with false after parsing, so on this path the remote
            // values for these two keys never take effect.
            notifySettings.setDefaultSupportFeatureKeepGwellServerConnected(false);
            notifySettings.setDefaultSupportFeatureAutoScreenOn(false);
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        return notifySettings;
    }
    /**
     * The object is stored as given, so the two flag overrides in getNotifySettings are not
     * applied. Passing null forces a reparse on the next get.
     */
    public static void setNotifySettings(ResponseNotifySettingsGet settings) {
        notifySettings = settings;
    }
    public static class ResponseNotifySettingsGet {
        @SerializedName("default_support_feature_keep_gwell_server_connected")
        private boolean defaultSupportFeatureKeepGwellServerConnected;
        @SerializedName("gwell_using_multi_language")
        private boolean gwellUsingMultiLanguage;
        @SerializedName("tutk_sub_all_device_via_map_sync_working")
        private boolean isTutkSubAllDeviceViaMapSyncWorking;
        @SerializedName("not_support_system_auto_screen_on")
        private Map<String, String> notSupportSystemAutoScreenOn;
        @SerializedName("default_support_feature_auto_screen_on")
        private boolean defaultSupportFeatureAutoScreenOn;
        @SerializedName("not_support_indeterminate_progress")
        private Map<String, String> notSupportIndeterminateProgress;
        @SerializedName("invalid_fcm_token")
        private String invalidFcmToken;

        public boolean isDefaultSupportFeatureKeepGwellServerConnected() {
            return defaultSupportFeatureKeepGwellServerConnected;
        }

        public boolean isGwellUsingMultiLanguage() {
            return gwellUsingMultiLanguage;
        }

        public Map getNotSupportSystemAutoScreenOn() {
            return notSupportSystemAutoScreenOn;
        }

        public boolean isDefaultSupportFeatureAutoScreenOn() {
            return defaultSupportFeatureAutoScreenOn;
        }

        public Map getNotSupportIndeterminateProgress() {
            return notSupportIndeterminateProgress;
        }

        public boolean isTutkSubAllDeviceViaMapSyncWorking() {
            return isTutkSubAllDeviceViaMapSyncWorking;
        }

        public void setDefaultSupportFeatureKeepGwellServerConnected(boolean defaultSupportFeatureKeepGwellServerConnected) {
            this.defaultSupportFeatureKeepGwellServerConnected = defaultSupportFeatureKeepGwellServerConnected;
        }

        public void setDefaultSupportFeatureAutoScreenOn(boolean defaultSupportFeatureAutoScreenOn) {
            this.defaultSupportFeatureAutoScreenOn = defaultSupportFeatureAutoScreenOn;
        }
    }

    /**
     * Cache for getIftttSettings, cleared by fetchRemoteConfig.
     */
    public static ResponseIFTTTSettingsGet iftttSettings = null;
    public static ResponseIFTTTSettingsGet getIftttSettings() {
        if(iftttSettings != null) {
            return iftttSettings;
        }
        try {
            // Same lazy pattern as getNotifySettings but with no overrides after parsing, so a
            // null from Gson is returned without an exception.
            iftttSettings = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("ifttt_settings"), (new TypeToken<ResponseIFTTTSettingsGet>() {}).getType());
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        return iftttSettings;
    }
    public static void setIftttSettings(ResponseIFTTTSettingsGet settings) {
        iftttSettings = settings;
    }
    /**
     * Each URL string is null when its key is absent from the remote JSON.
     */
    public static class ResponseIFTTTSettingsGet {
        @SerializedName("only_once_free_trial")
        private boolean onlyOnceFreeTrial;
        @SerializedName("ifttt_intent_url_str_sunset")
        @Nullable
        private String iftttIntentUrlStrSunset;
        @SerializedName("ifttt_intent_url_str_gps")
        @Nullable
        private String iftttIntentUrlStrGps;
        @SerializedName("all_country_free_trial")
        private boolean allCountryFreeTrial;
        @SerializedName("ifttt_intent_url_str_google_assistant")
        @Nullable
        private String iftttIntentUrlStrGoogleAssistant;
        @SerializedName("ifttt_intent_url_str_alexa")
        @Nullable
        private String iftttIntentUrlStrAlexa;

        public boolean isOnlyOnceFreeTrial() {
            return onlyOnceFreeTrial;
        }

        public String getIftttIntentUrlStrSunset() {
            return iftttIntentUrlStrSunset;
        }

        public String getIftttIntentUrlStrGps() {
            return iftttIntentUrlStrGps;
        }

        public boolean isAllCountryFreeTrial() {
            return allCountryFreeTrial;
        }

        public String getIftttIntentUrlStrGoogleAssistant() {
            return iftttIntentUrlStrGoogleAssistant;
        }

        public String getIftttIntentUrlStrAlexa() {
            return iftttIntentUrlStrAlexa;
        }
    }

    /**
     * Declared as a raw Map. isCountryAllowedFreeTrial casts each value to
     * ResponseIFTTTAllowFreeTrialCountryGet, so a map passed to the setter with other value types
     * fails there with ClassCastException.
     */
    public static Map iftttAllowFreeTrialCountry = null;
    @Nullable
    public static Map getIftttAllowFreeTrialCountry() {
        if(iftttAllowFreeTrialCountry != null) {
            return iftttAllowFreeTrialCountry;
        }
        try {
            iftttAllowFreeTrialCountry = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("ifttt_allow_free_trial_country"), (new TypeToken<Map<String, ResponseIFTTTAllowFreeTrialCountryGet>>() {}).getType());
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        return iftttAllowFreeTrialCountry;
    }
    /**
     * Returns true only when the code is a key whose entry is non-null and whose period covers
     * now. A null code, no map, a missing key or a null entry all give false.
     */
    public static boolean isCountryAllowedFreeTrial(String countryCode) {
        if(countryCode == null) {
            return false;
        }
        Map countries = getIftttAllowFreeTrialCountry();
        if(countries == null) {
            return false;
        } else if(!countries.containsKey(countryCode)) {
            return false;
        } else {
            ResponseIFTTTAllowFreeTrialCountryGet get = (ResponseIFTTTAllowFreeTrialCountryGet) countries.get(countryCode);
            return get == null ? false : get.isWithinFreeTrialPeriod();
        }
    }
    public static void setIftttAllowFreeTrialCountry(Map countries) {
        iftttAllowFreeTrialCountry = countries;
    }
    public static class ResponseIFTTTAllowFreeTrialCountryGet {
        @SerializedName("start_at")
        private String startAt;

        @SerializedName("end_at")
        private String endAt;

        /**
         * Both bounds are parsed in the device's default time zone and compared strictly. If now
         * equals the start or end to the millisecond the result is false, and a bound that fails
         * to convert also gives false.
         */
        public boolean isWithinFreeTrialPeriod() {
            Date now = new Date();
            Date displayStartAt = SharedDeviceInfoBase.convertFromBackendDateStr(startAt, TimeZone.getDefault());
            Date displayEndAt = SharedDeviceInfoBase.convertFromBackendDateStr(endAt, TimeZone.getDefault());
            return displayStartAt != null && displayEndAt != null && now.getTime() > displayStartAt.getTime() && now.getTime() < displayEndAt.getTime();
        }
    }

    /**
     * Cache for getDoorbellSettings, cleared by fetchRemoteConfig.
     */
    public static ResponseDoorbellSettingsGet doorbellSettings = null;
    public static ResponseDoorbellSettingsGet getDoorbellSettings() {
        if(doorbellSettings != null) {
            return doorbellSettings;
        }
        try {
            doorbellSettings = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("doorbell_setting"), (new TypeToken<ResponseDoorbellSettingsGet>() {}).getType());
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        return doorbellSettings;
    }
    public static void setDoorbellSettings(ResponseDoorbellSettingsGet settings) {
        doorbellSettings = settings;
    }
    public static class ResponseDoorbellSettingsGet {
        @SerializedName("gwell_video_mode")
        private String gwellVideoMode;

        public String getGwellVideoMode() {
            return gwellVideoMode;
        }
    }
    /**
     * Nothing is changed on the connection when the settings could not be loaded.
     */
    public static void applyDoorbellVideoMode(GWellDoorBellConnection connection) {
        ResponseDoorbellSettingsGet doorbellSettings = getDoorbellSettings();
        if(doorbellSettings == null) {
            return;
        }
        String gwellVideoMode = doorbellSettings.getGwellVideoMode();
        // The match is case sensitive: LD gives 0, HD gives 1 and SD gives 2. Any other string, or
        // a null mode, leaves the connection's mode as it was.
        if(gwellVideoMode != null) {
            switch (gwellVideoMode) {
                case "LD":
                    connection.setNextDoorBellLiveVideoMode(0);
                    break;
                case "HD":
                    connection.setNextDoorBellLiveVideoMode(1);
                    break;
                case "SD":
                    connection.setNextDoorBellLiveVideoMode(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cache for getAvapiSettings, cleared by fetchRemoteConfig.
     */
    public static ResponseAvapiSettingsGet avapiSettings = null;
    public static ResponseAvapiSettingsGet getAvapiSettings() {
        if(avapiSettings != null) {
            return avapiSettings;
        }
        try {
            avapiSettings = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("avapi_setting"), (new TypeToken<ResponseAvapiSettingsGet>() {}).getType());
            // Forced to true after parsing. A non-Aphcam connection with no manufacturer entry
            // therefore gets software decode whenever the settings come from this getter.
            avapiSettings.setDefaultRunSoftwareDecode(true);
        } catch (Exception e) {
            Debug.logError(e.getMessage());
        }
        return avapiSettings;
    }
    public static void setAvapiSettings(ResponseAvapiSettingsGet settings) {
        avapiSettings = settings;
    }
    public static class ResponseAvapiSettingsGet {
        @SerializedName("default_run_software_decode")
        private boolean defaultRunSoftwareDecode;
        /**
         * Keys are manufacturer names as returned by BuildInfo.getManufacturer(); values override
         * both defaults for that manufacturer.
         */
        @SerializedName("specific_run_software_decode")
        private Map<String, Boolean> specificRunSoftwareDecode;

        @SerializedName("default_run_software_decode_aphcam")
        private boolean defaultRunSoftwareDecodeAphcam;

        public Map getSpecificRunSoftwareDecode() {
            return specificRunSoftwareDecode;
        }

        public boolean isDefaultRunSoftwareDecode() {
            return defaultRunSoftwareDecode;
        }

        public boolean isDefaultRunSoftwareDecodeAphcam() {
            return defaultRunSoftwareDecodeAphcam;
        }

        public void setDefaultRunSoftwareDecode(boolean defaultRunSoftwareDecode) {
            this.defaultRunSoftwareDecode = defaultRunSoftwareDecode;
        }
    }

    public static void applyAvapiSoftwareDecode(PKAvapiConnection connection) {
        ResponseAvapiSettingsGet avapiSettings = getAvapiSettings();
        if(avapiSettings == null) {
            return;
        }
        Map config = avapiSettings.getSpecificRunSoftwareDecode();
        // A missing map or missing key gives null, which falls back to a default. E.g. with
        // entries {M: false} on a device reporting manufacturer M, false is set even though the
        // default is true.
        Boolean specificRunSoftwareDecode = config != null ? (Boolean) config.get(BuildInfo.getManufacturer()) : null;
        // Aphcam connections fall back to their own default (default_run_software_decode_aphcam);
        // all other connections use default_run_software_decode.
        if(connection instanceof AphcamConnection) {
            connection.setNextIPCamStreamRunSoftwareDecode(specificRunSoftwareDecode == null ? avapiSettings.isDefaultRunSoftwareDecodeAphcam() : specificRunSoftwareDecode);
        } else {
            connection.setNextIPCamStreamRunSoftwareDecode(specificRunSoftwareDecode == null ? avapiSettings.isDefaultRunSoftwareDecode() : specificRunSoftwareDecode);
        }
    }

    /**
     * Cleared by fetchRemoteConfig along with the other caches.
     */
    public static ResponseManualInfoGet manualInfo = null;

    public static class ResponseManualInfoGet {
        @SerializedName("manual_pdf_url_string")
        @Nullable
        private String manualPdfUrlString;
        @SerializedName("manual_video_url_string")
        @Nullable
        private String manualVideoUrlString;
    }

    public static void fetchRemoteConfig() {
        FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
        // Settings come from the builder's defaults. The listener only logs, and nothing waits for
        // this task.
        instance.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Debug.logSimple("Firebase remote config fetchAndActivate onComplete");
            }
        });
        // Loads in-app fallback values from the XML resource, so getString has values before any
        // fetch succeeds.
        instance.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
        // fetchAndActivate runs asynchronously while the caches below are cleared at once. A
        // getter called before activation finishes may therefore parse and cache the previously
        // active values until the next fetchRemoteConfig.
        instance.fetchAndActivate();
        avapiSettings = null;
        doorbellSettings = null;
        notifySettings = null;
        iftttSettings = null;
        iftttAllowFreeTrialCountry = null;
        manualInfo = null;
    }
}
