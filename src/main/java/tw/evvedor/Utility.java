/*
 * Collects small helpers in nested static classes: build properties, press feedback, JSON for
 * string-to-integer maps, mail intents, percent-to-frame mapping, QR decoding from bitmaps, name
 * numbering, system services, Bluetooth address trimming, dates and the owner-transfer window,
 * Android id storage, and view setters that skip repeated updates. SystemServiceInfo keeps the
 * current ringtone and vibrator in static fields, so stopAlerts can end what alertByRingerMode
 * started. Switch-owner dates are stored per uuid through SharedPreferencesDatabase, read back
 * with getSwitchOwnerDate and checked with isWithinSwitchOwnerPeriod.
 */
package tw.evvedor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Static helpers shared by the screens, grouped by what they act on.
 */
public final class Utility {

    public static final class BuildInfo {
        public static String getBrand() {
            // Lower-casing with Locale.ROOT gives the same result whatever the device language is,
            // so brand comparisons stay stable; a null brand becomes "".
            return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        }

        public static String getManufacturer() {
            return Build.MANUFACTURER;
        }

        public static String getPrimaryAbi() {
            // SUPPORTED_ABIS is ordered by preference, so its first entry is the primary ABI; an
            // empty array gives "".
            return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        }
    }

    /**
     * Dims a view while it is pressed. The several names are the ones the screens call.
     */
    public static final class ButtonEffectUtility {
        public static void setButtonEffect(@Nullable View view) {
            if (view == null) return;
            // Setting this replaces any touch listener the view already had.
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the view's click handling still
                // runs after the alpha change.
                return false;
            });
        }

        public static void addTouchEffect(@Nullable View view) {
            setButtonEffect(view);
        }

        public static void applyButtonEffect(@Nullable View view) {
            setButtonEffect(view);
        }

        public static void applyClickEffect(@Nullable View view) {
            setButtonEffect(view);
        }

        public static void applyEffect(@Nullable View view) {
            setButtonEffect(view);
        }
    }

    public static final class JsonConverter {
        public static String toJson(LinkedHashMap map) {
            // Gson writes the entries in the map's iteration order, which for a LinkedHashMap is
            // insertion order.
            return new Gson().toJson(map);
        }

        public static LinkedHashMap fromJson(@Nullable String json) {
            if (json == null) return null;
            // The TypeToken gives Gson the full generic type, so values are read as Integer rather
            // than Gson's default Double, and the LinkedHashMap keeps the key order of the JSON
            // text.
            return new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, Integer>>() {}.getType());
        }
    }

    public static final class MailCenter {
        private final Activity activity;

        private MailCenter(Activity activity) {
            this.activity = activity;
        }

        public static MailCenter getInstance(Activity activity) {
            // Every call builds a new MailCenter around the given activity; nothing is cached.
            return new MailCenter(activity);
        }

        public void sendMail(String subject, String body) {
            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps and leaves
            // the recipient empty for the user to fill in.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            try {
                activity.startActivity(intent);
            } catch (android.content.ActivityNotFoundException e) {
                Debug.logError(e.toString());
            }
        }
    }

    public static final class PercentConverter {
        /**
         * Maps 0..100 percent onto the frames 0..frameCount-1 of an animation.
         */
        public static int percentToIndex(int frameCount, int percent) {
            if (frameCount <= 0) return 0;
            int clamped = Math.max(0, Math.min(100, percent));
            // Example: 30 frames at 50 percent gives 50 * 29 / 100 = 14 after integer division;
            // 150 percent is clamped to 100 and gives frame 29, and -5 percent gives frame 0.
            return clamped * (frameCount - 1) / 100;
        }
    }

    public static final class QRCodeUtility {
        @Nullable
        public static Result decodeQRCode(Bitmap bitmap) {
            if (bitmap == null) return null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Pixels are copied row by row as ARGB ints, with the stride equal to the width, which
            // is the layout RGBLuminanceSource expects.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                // The colours are turned into luminance, HybridBinarizer thresholds them to black
                // and white, and QRCodeReader looks for a single QR code; not finding one, or a
                // checksum or format error, goes to the catch.
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
                return result;
            } catch (Exception e) {
                Debug.logError(e.toString());
                return null;
            }
        }
    }

    public static final class StringRegularExpression {
        /**
         * Returns base when no existing name has it, else base followed by the first free number
         * from 2 on.
         */
        public static String uniqueName(HashSet<String> existing, String base) {
            if (!existing.contains(base)) return base;
            int number = 2;
            // Example: with "Room" and "Room 2" taken, base "Room" yields "Room 3". If base itself
            // is free it is returned even when numbered names exist.
            while (existing.contains(base + " " + number)) {
                number++;
            }
            return base + " " + number;
        }
    }

    public static final class SystemServiceInfo {
        /**
         * Both fine and coarse location are requested together, by requestPermissions and
         * getSsidOrRequestPermission.
         */
        private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        private static Ringtone ringtone = null;
        private static Vibrator vibrator = null;

        public static boolean hasPermissions(Activity activity) {
            return hasLocationPermissions(activity);
        }

        /**
         * The result arrives in the activity's onRequestPermissionsResult with request code 100.
         */
        public static void requestPermissions(Activity activity) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 100);
        }

        public static boolean hasLocationPermissions(Activity activity) {
            // Only returns true when every listed permission is granted; the first denied one ends
            // the check with false.
            for (String permission : PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        public static void requestLocationPermissions(Activity activity) {
            requestPermissions(activity);
        }

        public static boolean isNotificationEnabled(Context context) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        public static boolean isPassiveProviderEnabled(Context context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        }

        public static boolean isWifiConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks about the Wi-Fi network specifically, even when another network is the active
            // one; isNetworkConnected below uses the active network instead. A missing
            // ConnectivityManager gives false in both.
            NetworkInfo info = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        }

        public static boolean isNetworkConnected(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        public static WifiInfo getWifiInfo(Context context) {
            // The WifiManager is fetched from the application context so that it holds no
            // reference to an activity context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        }

        /**
         * Returns the SSID without quotes, or null while the location permission is being asked
         * for (the answer reaches the fragment with requestCode).
         */
        @Nullable
        public static String getSsidOrRequestPermission(Fragment fragment, Context context, int requestCode) {
            // Only fine location is checked here, although both location permissions are
            // requested.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(PERMISSIONS, requestCode);
                return null;
            }
            WifiInfo info = getWifiInfo(context);
            // Returns "" rather than null here, so callers can tell "no SSID" apart from
            // "permission request pending".
            if (info == null || info.getSSID() == null) return "";
            // Android reports UTF-8 SSIDs wrapped in double quotes; removing them turns "\"Home\""
            // into Home.
            return info.getSSID().replace("\"", "");
        }

        public static void setPasswordVisible(EditText editText, boolean visible) {
            editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text.
            editText.setSelection(editText.getText().length());
        }

        public static void showKeyboard(Context context, EditText editText) {
            // The view takes focus first, because the input method only shows for the focused
            // view.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }

        public static void hideKeyboard(Context context, TextView textView) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
        }

        public static void hideSoftInput(Activity activity, View view) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && view != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        @SuppressWarnings("deprecation")
        public static void acquireWakeLock(Context context) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) return;
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on; both flags are
            // deprecated, hence the suppression.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PKApplication:WakeLock");
            // The 10000 ms timeout releases the lock by itself; no reference to it is kept, so it
            // cannot be released earlier.
            wakeLock.acquire(10000);
        }

        /**
         * Rings in normal mode and vibrates in vibrate mode; silent mode does neither.
         */
        public static void alertByRingerMode(Activity activity) {
            // Stops any earlier alert first, so a previous ringtone or vibration does not keep
            // running after its static reference is overwritten.
            stopAlerts();
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Without an AudioManager the phone is treated as in normal mode, so the ringtone is
            // played.
            int mode = audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
            if (mode == AudioManager.RINGER_MODE_NORMAL) {
                ringtone = RingtoneManager.getRingtone(activity, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
                if (ringtone != null) ringtone.play();
            } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms; repeat index 0
                // loops it from the start until stopAlerts cancels it.
                if (vibrator != null) vibrator.vibrate(new long[]{0, 1000, 1000}, 0);
            }
        }

        public static void stopAlerts() {
            if (ringtone != null) {
                ringtone.stop();
                // The fields are cleared after stopping, so a second call to stopAlerts does
                // nothing.
                ringtone = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        }

        public static void showNetworkStatusDialog(Context context) {
            // Shows a toast with the literal text "online" or "offline" for the active network.
            Toast.makeText(context, isNetworkConnected(context) ? "online" : "offline", Toast.LENGTH_LONG).show();
        }
    }

    public static final class TextUtility {
        public static void showSoftKeyboard(EditText editText) {
            // The keyboard is shown through the EditText's own context, which requests focus
            // first.
            SystemServiceInfo.showKeyboard(editText.getContext(), editText);
        }

        public static String formatBtAddress(String btAddress) {
            return tw.selvitro.model.BasicDevice.exportBtAddressWithValidFormat(btAddress);
        }

        /**
         * Keeps the first six ':'-separated parts of an address that has more.
         */
        public static String trimBtAddress(String btAddress) {
            if (btAddress == null) return null;
            String[] parts = btAddress.split(":");
            // Addresses with six or fewer parts, including shorter or malformed ones, are returned
            // unchanged.
            if (parts.length <= 6) return btAddress;
            StringBuilder builder = new StringBuilder(parts[0]);
            // Example: "AA:BB:CC:DD:EE:FF:01" becomes "AA:BB:CC:DD:EE:FF".
            for (int i = 1; i < 6; i++) {
                builder.append(':').append(parts[i]);
            }
            return builder.toString();
        }
    }

    public static final class TimeUtility {
        /**
         * One shared formatter with the pattern yyyy/MM/dd, using the default locale at the time
         * the class loads.
         */
        public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        /**
         * One day in milliseconds: 86,400,000.
         */
        private static final long SWITCH_OWNER_PERIOD_MS = 24L * 60 * 60 * 1000;

        public static String formatDate(Date date, SimpleDateFormat format) {
            return date == null ? "" : format.format(date);
        }

        public static String formatEpochSeconds(long epochSec, SimpleDateFormat format, Context context) {
            // Epoch seconds are multiplied by 1000 because Date takes milliseconds.
            return format.format(new Date(epochSec * 1000));
        }

        public static String getWeekdayFromEpoch(long epochSec, Context context) {
            // "EEEE" gives the full weekday name in the locale of the resource configuration.
            return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(new Date(epochSec * 1000));
        }

        public static String timeStampToDateByFormat(long seconds, SimpleDateFormat format, Context context) {
            return formatEpochSeconds(seconds, format, context);
        }

        @Nullable
        public static Date parseDate(String text, String pattern) {
            try {
                // Parsed with Locale.US so month and day names do not depend on the device
                // language; a text that does not match, or a null text, is logged and gives null.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException | NullPointerException e) {
                Debug.logError(e.toString());
                return null;
            }
        }

        public static void saveSwitchOwnerDate(String uuid, String switchOwnerDate) {
            SharedPreferencesDatabase database = SharedPreferencesDatabase.getInstance();
            database.getMapLocalDeviceEpochTime();
            database.setDeviceEpochTimeStamp(uuid, switchOwnerDate);
        }

        @Nullable
        public static String getSwitchOwnerDate(String uuid) {
            // Returns the string stored for this uuid, or null when none has been saved.
            return SharedPreferencesDatabase.getInstance().getMapLocalDeviceEpochTime().get(uuid);
        }

        public static void saveDeviceEpochTime(String uuid, String switchOwnerDate) {
            saveSwitchOwnerDate(uuid, switchOwnerDate);
        }

        /**
         * True while less than a day has passed since the transfer was asked for (epoch seconds, as the backend gives it).
         */
        public static boolean isWithinSwitchOwnerPeriod(String switchOwnerDate, String uuid) {
            try {
                // Example: a request made 23 hours ago is 82,800,000 ms old, below 86,400,000, so
                // this gives true; at exactly 24 hours it gives false. A null or non-numeric value
                // also gives false.
                return System.currentTimeMillis() - Long.parseLong(switchOwnerDate) * 1000 < SWITCH_OWNER_PERIOD_MS;
            } catch (NumberFormatException | NullPointerException e) {
                return false;
            }
        }
    }

    public static final class UtilityPermissionManager {
        /**
         * The device's Android id becomes the AWS IoT client id.
         */
        public static void fetchAndroidId(Activity activity) {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id is not stored, so any client id saved before stays in place.
            if (androidId != null) {
                SharedPreferencesDatabase.getInstance().setAWSClientId(androidId);
            }
        }

        public static void requestPermissions(Activity activity) {
            // Despite its name, this only fetches and stores the Android id.
            fetchAndroidId(activity);
        }
    }

    public static final class ViewSetter {
        public static void setVisibility(View view, int visibility) {
            // Null views are skipped, here and in the setters below.
            if (view != null) view.setVisibility(visibility);
        }

        public static void setVisibilityIfChanged(View view, int visibility) {
            // The IfChanged setters, and setChecked, only call the setter when the state actually
            // differs from the current one.
            if (view != null && view.getVisibility() != visibility) view.setVisibility(visibility);
        }

        public static void setEnabledIfChanged(View view, boolean enabled) {
            if (view != null && view.isEnabled() != enabled) view.setEnabled(enabled);
        }

        public static void setChecked(CompoundButton button, boolean checked) {
            if (button != null && button.isChecked() != checked) button.setChecked(checked);
        }
    }
}
