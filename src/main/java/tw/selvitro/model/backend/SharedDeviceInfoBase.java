/*
 * Holds a device record's sharing fields as Gson reads them from the backend, and converts them
 * between backend form and device-local values. Backend times are in UTC: active and expiry times
 * come as "yyyy-MM-dd HH:mm:ss" text or as epoch seconds, weekly fixed-time ranges come as
 * "hhhmm~hhhmm" strings, and the record's own zone comes as an hour offset in time_zone. The time
 * export methods first resolve that zone through exportTimeZone and return null if it is unset,
 * then convert the raw field; the static convertTo methods do the reverse before sending. A PIN
 * and its share mode travel as a pair of decimal numbers, share_number and scheduler_number, which
 * BackendSharedPinPriority and SharedPinPriority encode and decode as inverses.
 */
package tw.selvitro.model.backend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tw.lanmeto.log.Debug;
import tw.lanmeto.util.DateConverter;

/**
 * 定義後台傳入參數規格, 為後台來的資料
 */
public abstract class SharedDeviceInfoBase extends DeviceInfoBase {

    /**
     * These three values are also the priority codes in PIN encoding: 0, 1 and 2 map to the
     * markers "AAAAAA", "777777" and "555555".
     */
    public static final int SHARE_MODE_ALL_THE_TIME = 0;
    public static final int SHARE_MODE_RANGE_TIME = 1;
    public static final int SHARE_MODE_FIX_TIME = 2;

    /**
     * A scheduler number is 12 decimal digits, and the decoded hex string is also 12 characters: 6
     * PIN characters interleaved with 6 marker characters.
     */
    public static final int SCHEDULER_NUMBER_SIZE = 12;
    public static final int PIN_SIZE = 6;

    /**
     * Holds either backend date text or epoch seconds, depending on whether exportActiveTime or
     * exportActiveEpochTimeToDate reads it.
     */
    @SerializedName("active_time")
    protected String activeTime;

    @SerializedName("expiry_time")
    protected String expiryTime;

    @SerializedName("share_number")
    protected String share_number;

    @SerializedName("scheduler_number")
    protected String schedulerNumber;

    /**
     * Each entry is one weekly range in "hhhmm~hhhmm" form, in UTC.
     */
    @SerializedName("fix_time")
    protected List<String> fixTime;

    /**
     * Hours east of UTC, possibly fractional, for example 8.0 or 5.5.
     */
    @SerializedName("time_zone")
    protected Double timeZone;

    @NonNull
    private static SimpleDateFormat BACKEND_DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * UTC has a raw offset of 0, so the zone differences computed in FixTime equal the device
     * zone's offset.
     */
    @NonNull
    public static final TimeZone BACKEND_TIME_ZONE = TimeZone.getTimeZone("UTC");

    /**
     * Transient so that Gson neither reads nor writes it. exportTimeZone fills it from timeZone,
     * and setTimeZone clears it so that it is rebuilt on the next read.
     */
    @Nullable
    private transient TimeZone deviceSharedRecordTimeZone;

    /**
     * The wire form of a PIN and priority: a share number and the scheduler number it was masked
     * with.
     */
    public static class BackendSharedPinPriority {
        @NonNull
        String shareNumber;
        @NonNull
        String schedulerNumber;

        public BackendSharedPinPriority(@NonNull String shareNumber, @NonNull String schedulerNumber) {
            this.shareNumber = shareNumber;
            this.schedulerNumber = schedulerNumber;
        }

        @Nullable
        public SharedPinPriority exportSharedPinPriority() {
            return calculateSharedPinPriority(shareNumber, schedulerNumber);
        }

        @Nullable
        public static SharedPinPriority calculateSharedPinPriority(@NonNull String shareNumber, @NonNull String schedulerNumber) {

            // Both strings are parsed as decimal. A non-numeric string throws
            // NumberFormatException, which this method does not catch.
            long resultInLong = Long.parseLong(schedulerNumber) ^Long.parseLong(shareNumber);
            // %012X pads with zeros to 12 uppercase hex digits. The string is longer only when the
            // XOR is 16^12 or more, and that case returns null below.
            String resultInHexString = String.format("%012X", resultInLong);

            // check length of "pin" + "xxxx"
            if (resultInHexString.length() != SCHEDULER_NUMBER_SIZE) {
                Debug.logError("pinPriorityStr = " + resultInHexString);
                return null;
            }

            StringBuilder pinStrBuff = new StringBuilder();
            StringBuilder xxxxStrBuff = new StringBuilder();

            for (char c : resultInHexString.toCharArray()) {
                // characters at even positions go to pin, characters at odd positions to xxxx
                if (pinStrBuff.length() <= xxxxStrBuff.length()) {
                    pinStrBuff.append(c);
                } else {
                    xxxxStrBuff.append(c);
                }
            }
            String pinStr = pinStrBuff.toString();
            String xxxxStr = xxxxStrBuff.toString().toUpperCase();
            int priority;
            // This table must match the one in calculateShareNumber. Any other marker, such as one
            // from a mismatched pair, yields null.
            switch (xxxxStr) {
                case "AAAAAA":
                    priority = 0;
                    break;
                case "777777":
                    priority = 1;
                    break;
                case "555555":
                    priority = 2;
                    break;
                default:
                    Debug.invalidPrecondition();
                    return null;
            }
            return new SharedPinPriority(pinStr, priority);
        }

        @NonNull
        public String getSchedulerNumber() {
            return schedulerNumber;
        }

        @NonNull
        public String getShareNumber() {
            return shareNumber;
        }
    }

    /**
     * A PIN and its share mode as the app uses them. exportBackendSharedPinPriority turns them
     * into the masked pair that the backend stores.
     */
    public static class SharedPinPriority {

        @NonNull
        private String pin;
        private int backendPriority;

        public SharedPinPriority(@NonNull String pin, int backendPriority) {
            this.pin = pin;
            this.backendPriority = backendPriority;
        }

        @NonNull
        public static String generateSchedulerNumber() {

            StringBuilder builder = new StringBuilder();
            SecureRandom random = new SecureRandom();

            for(int i = 0;i < SCHEDULER_NUMBER_SIZE;i++){
                builder.append(random.nextInt(10));
            }
            return builder.toString();
        }

        @Nullable
        public static String calculateShareNumber(@NonNull SharedPinPriority sharedPinPriority, @NonNull String schedulerNumber) {
            String pin = sharedPinPriority.getPin();
            int backendPriority = sharedPinPriority.getBackendPriority();

            String xxxxStr;

            switch (backendPriority) {
                case SHARE_MODE_ALL_THE_TIME:
                    xxxxStr = "AAAAAA";
                    break;

                case SHARE_MODE_RANGE_TIME:
                    xxxxStr = "777777";
                    break;

                case SHARE_MODE_FIX_TIME:
                    xxxxStr = "555555";
                    break;

                default:
                    Debug.invalidPrecondition();
                    return null;
            }

            // The length check comes after the switch, so an unknown priority is flagged even when
            // the lengths are also wrong.
            if (pin.length() != PIN_SIZE || schedulerNumber.length() != SCHEDULER_NUMBER_SIZE) {
                return null;
            }

            StringBuilder shareNumberBuilder = new StringBuilder();
            for (int i = 0;i < PIN_SIZE;i++) {
                shareNumberBuilder.append(pin.charAt(i));
                shareNumberBuilder.append(xxxxStr.charAt(i));
            }

            long xor = 0;
            long scheduler = 0;

            try {
                // PIN characters must be hex digits. Any other character makes valueOf throw, and
                // the method returns null. Lowercase hex is accepted here but decodes back as
                // uppercase, because %X is used.
                xor = Long.valueOf(shareNumberBuilder.toString(), 16);
                scheduler = Long.parseLong(schedulerNumber);
            } catch (Exception e) {
                Debug.logError("Input string NumberFormatException = " + e.getMessage());
                return null;
            }

            long shareNumber = xor ^ scheduler;

            return String.valueOf(shareNumber);
        }


        @Nullable
        public BackendSharedPinPriority exportBackendSharedPinPriority() {
            String schedulerNumber = generateSchedulerNumber();
            String shareNumber = calculateShareNumber(this, schedulerNumber);
            if (shareNumber == null) {
                return null;
            }
            return new BackendSharedPinPriority(shareNumber, schedulerNumber);

        }

        public int getBackendPriority() {
            return backendPriority;
        }

        @NonNull
        public String getPin() {
            return pin;
        }
    }

    /**
     * One weekly range held in two forms kept consistent by the constructors: weekday, hour and
     * minute fields, and minute offsets from Monday 00:00 (0 to 10079). The backend string encodes
     * each end as hours since Monday 00:00 UTC plus 100, followed by two minute digits.
     */
    public static class FixTime {
        private static final String SPLIT_KEY = "~";

        private int startTimeDayOfWeek;
        private int startTimeHourOfDay;
        private int startTimeMinute;
        private int endTimeDayOfWeek;
        private int endTimeHourOfDay;
        private int endTimeMinute;
        private int startTimeOffsetMinuteBaseMonday;
        private int endTimeOffsetMinuteBaseMonday;
        private static final int HOUR_OFFSET_ENCODE = 100; // encode "23:00" => "12300"
        private static final int HOUR_OFFSET_DECODE = -1 * HOUR_OFFSET_ENCODE; // decode "12300" => "23:00"

        private static final int TIME_OFFSET_MINUTE_MAX = (24 * 7 * 60 - 1); // 7 day * 24 hour * 60 minutes - 1 minute
        private static final int TIME_OFFSET_MINUTE_OVERFLOW = TIME_OFFSET_MINUTE_MAX + 1; // the value is used to check overflow

        @Nullable
        public static FixTime convertFromBackendFixTimeStr(@Nullable String backendFixTimeStr, @NonNull TimeZone deviceTimeZone) {
            if (backendFixTimeStr == null) {
                Debug.logError("Invalid backendFixTimeStr = " + backendFixTimeStr);
                return null;
            }
            String[] splitBackendFixTimeStrs = backendFixTimeStr.split(SPLIT_KEY);
            if (splitBackendFixTimeStrs.length != 2) {
                Debug.logError("Invalid backendFixTimeStr = " + backendFixTimeStr);
                return null;
            }
            for (int splitNum = 0; splitNum < splitBackendFixTimeStrs.length; splitNum++) {
                splitBackendFixTimeStrs[splitNum] = splitBackendFixTimeStrs[splitNum].trim();
            }

            // The device zone's raw offset in minutes, for example +480 for UTC+8. Daylight saving
            // is not applied.
            int timeOffsetDiffMinute = (deviceTimeZone.getRawOffset() - BACKEND_TIME_ZONE.getRawOffset()) / 1000 / 60;

            int minutePartIndex = 2;
            int[] startAndEndTimeOffsetMinuteBaseMonday = new int[splitBackendFixTimeStrs.length];
            for (int splitNum = 0; splitNum < splitBackendFixTimeStrs.length; splitNum++) {
                try {
                    String backendTimeStr = splitBackendFixTimeStrs[splitNum];
                    // get backendMinutePartStr, "12300" => "00"
                    String backendMinutePartStr = backendTimeStr.substring(backendTimeStr.length() - minutePartIndex);
                    int minutePart = Integer.parseInt(backendMinutePartStr);
                    if (minutePart < 0 || minutePart >= 60) {
                        Debug.logError("Invalid minutePart, backendFixTimeStr = " + backendFixTimeStr);
                        return null;
                    }

                    // get backendHourDayPartStr, "12300" => "123"
                    String backendHourDayPartStr= backendTimeStr.substring(0, backendTimeStr.length() - minutePartIndex);
                    // Removes the +100 hour bias, so "123" becomes hour 23 of the week. A prefix
                    // below 100 gives a negative hour, which is a time before Monday 00:00 UTC.
                    int backendHourDayPart = Integer.parseInt(backendHourDayPartStr) + HOUR_OFFSET_DECODE;

                    // get time value, "10000~26759" => {[0]: 0, [1]: 10079}
                    int totalMinute = backendHourDayPart * 60 + minutePart;

                    // offset according to time zone
                    totalMinute += timeOffsetDiffMinute;

                    // check overflow
                    int newTotalHour = totalMinute / 60;
                    int newMinutePart = totalMinute % 60;
                    totalMinute = newTotalHour * 60 + newMinutePart;
                    // Values of 10080 or more wrap into the same week. For example, end "26759" is
                    // 10079 minutes, and with +480 it becomes 10559, which wraps to 479, Monday
                    // 07:59. A negative value stays negative, and the FixTime constructor still
                    // resolves it to the right weekday through Calendar.add.
                    totalMinute = totalMinute % TIME_OFFSET_MINUTE_OVERFLOW;

                    // save
                    startAndEndTimeOffsetMinuteBaseMonday[splitNum] = totalMinute;
                } catch (NumberFormatException e) {
                    Debug.logError("backendFixTimeStr = " + backendFixTimeStr + ", e =" + e.toString());
                    return null;
                }
            }

            return new FixTime(startAndEndTimeOffsetMinuteBaseMonday[0], startAndEndTimeOffsetMinuteBaseMonday[1]);
        }

        @Nullable
        private String convertToTimeStr(int dayOfWeek, int hourOfDay, int minute, @NonNull TimeZone deviceTimeZone, @NonNull TimeZone backendTimeZone) {
            if (dayOfWeek < Calendar.SUNDAY || dayOfWeek > Calendar.SATURDAY) {
                Debug.invalidPrecondition();
                return null;
            }
            if (hourOfDay < 0 || hourOfDay > 23) {
                Debug.invalidPrecondition();
                return null;
            }
            if (minute < 0 || minute > 59) {
                Debug.invalidPrecondition();
                return null;
            }

            // convert dayOfWeek to integer starting from 0 (0 = Monday, 6 = Sunday)
            int dayOfWeekStartFromZero;
            if (dayOfWeek == Calendar.SUNDAY) {
                dayOfWeekStartFromZero = 6;
            } else {
                dayOfWeekStartFromZero = dayOfWeek - 2;
            }

            // convert to time offset according time zone
            int timeOffsetDiffMinute = (backendTimeZone.getRawOffset() - deviceTimeZone.getRawOffset()) / 1000 / 60;
            // HOUR_OFFSET_ENCODE * 60 adds 6000 minutes, the +100 hour bias, before the zone
            // shift, so that small negative shifts still produce positive totals.
            int totalTimeMinute = dayOfWeekStartFromZero * 24 * 60 + hourOfDay * 60 + minute + HOUR_OFFSET_ENCODE * 60;

            totalTimeMinute += timeOffsetDiffMinute;

            int minutePart = totalTimeMinute % 60;
            int totalHour = totalTimeMinute / 60;

            int hourDayPathInt = totalHour; // hours since Monday 00:00 plus HOUR_OFFSET_ENCODE, the prefix of the "hhhmm" string

            // A time before Monday 00:00 UTC gives a prefix below 100. For example, Monday 02:00
            // in UTC+8 gives 5640 minutes, which is "9400" and decodes back to 120 minutes.
            return String.format(Locale.US, "%d%02d", hourDayPathInt, minutePart);
        }

        /**
         * Returns this week's Monday 00:00 in the default zone. Seconds and milliseconds are left
         * as they are now, which cancels out because every calendar compared with it is a clone of
         * the same instance.
         */
        private static Calendar exportBaselineCalendar() {
            Calendar baselineCalendar = Calendar.getInstance();
            baselineCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            baselineCalendar.set(Calendar.HOUR_OF_DAY, 0);
            baselineCalendar.set(Calendar.MINUTE, 0);
            return baselineCalendar;
        }

        /**
         * Builds the weekday fields by adding each offset to the baseline Monday. For example,
         * 10079 gives Sunday 23:59, and -300 gives Sunday 19:00.
         */
        public FixTime(int startTimeOffsetMinuteBaseMonday, int endTimeOffsetMinuteBaseMonday) {

            this.startTimeOffsetMinuteBaseMonday = startTimeOffsetMinuteBaseMonday;
            this.endTimeOffsetMinuteBaseMonday = endTimeOffsetMinuteBaseMonday;

            Calendar baselineCalendar = exportBaselineCalendar();

            Calendar startTimeCalendar = (Calendar) baselineCalendar.clone();
            startTimeCalendar.add(Calendar.MINUTE, startTimeOffsetMinuteBaseMonday);
            startTimeDayOfWeek = startTimeCalendar.get(Calendar.DAY_OF_WEEK);
            startTimeHourOfDay = startTimeCalendar.get(Calendar.HOUR_OF_DAY);
            startTimeMinute = startTimeCalendar.get(Calendar.MINUTE);

            Calendar endTimeCalendar = (Calendar) baselineCalendar.clone();
            endTimeCalendar.add(Calendar.MINUTE, endTimeOffsetMinuteBaseMonday);
            endTimeDayOfWeek = endTimeCalendar.get(Calendar.DAY_OF_WEEK);
            endTimeHourOfDay = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
            endTimeMinute = endTimeCalendar.get(Calendar.MINUTE);
        }

        /**
         * Takes Calendar weekday constants (SUNDAY = 1 to SATURDAY = 7) and derives each offset as
         * the minute difference from the baseline Monday.
         */
        public FixTime(int startTimeDayOfWeek,
                       int startTimeHourOfDay,
                       int startTimeMinute,
                       int endTimeDayOfWeek,
                       int endTimeHourOfDay,
                       int endTimeMinute) {

            Calendar baselineCalendar = exportBaselineCalendar();

            this.startTimeDayOfWeek = startTimeDayOfWeek;
            this.startTimeHourOfDay = startTimeHourOfDay;
            this.startTimeMinute = startTimeMinute;
            this.endTimeDayOfWeek = endTimeDayOfWeek;
            this.endTimeHourOfDay = endTimeHourOfDay;
            this.endTimeMinute = endTimeMinute;

            Calendar calendarStartTimeBaseMonday = (Calendar) baselineCalendar.clone();
            // Making Monday the first day of the week places a Sunday after the baseline Monday,
            // not before it, so a Sunday offset falls in the range 8640 to 10079.
            calendarStartTimeBaseMonday.setFirstDayOfWeek(Calendar.MONDAY);
            calendarStartTimeBaseMonday.set(Calendar.DAY_OF_WEEK, startTimeDayOfWeek);
            calendarStartTimeBaseMonday.set(Calendar.HOUR_OF_DAY, startTimeHourOfDay);
            calendarStartTimeBaseMonday.set(Calendar.MINUTE, startTimeMinute);
            this.startTimeOffsetMinuteBaseMonday = (int) ((calendarStartTimeBaseMonday.getTimeInMillis() - baselineCalendar.getTimeInMillis()) / 1000 / 60);

            Calendar calendarEndTimeBaseMonday = (Calendar) baselineCalendar.clone();
            calendarEndTimeBaseMonday.setFirstDayOfWeek(Calendar.MONDAY);
            calendarEndTimeBaseMonday.set(Calendar.DAY_OF_WEEK, endTimeDayOfWeek);
            calendarEndTimeBaseMonday.set(Calendar.HOUR_OF_DAY, endTimeHourOfDay);
            calendarEndTimeBaseMonday.set(Calendar.MINUTE, endTimeMinute);
            this.endTimeOffsetMinuteBaseMonday = (int) ((calendarEndTimeBaseMonday.getTimeInMillis() - baselineCalendar.getTimeInMillis()) / 1000 / 60);
        }

        @Nullable
        public String convertToBackendFixTimeStr(@NonNull TimeZone deviceTimeZone) {

            int startTimeDayOfWeek = getStartTimeDayOfWeek();
            int startTimeHourOfDay = getStartTimeHourOfDay();
            int startTimeMinute = getStartTimeMinute();
            String backendStartTimeStr = convertToTimeStr(startTimeDayOfWeek, startTimeHourOfDay, startTimeMinute, deviceTimeZone, BACKEND_TIME_ZONE);

            int endTimeDayOfWeek = getEndTimeDayOfWeek();
            int endTimeHourOfDay = getEndTimeHourOfDay();
            int endTimeMinute = getEndTimeMinute();
            String backendEndTimeStr = convertToTimeStr(endTimeDayOfWeek, endTimeHourOfDay, endTimeMinute, deviceTimeZone, BACKEND_TIME_ZONE);

            if (backendStartTimeStr == null || backendEndTimeStr == null) {
                return null;
            }

            // For example, Sunday 22:00 to Monday 02:00 in UTC gives start "26600" and end
            // "10200". The end becomes "27000", which decodes to 10200 minutes and then wraps to
            // 120.
            if (endTimeOffsetMinuteBaseMonday < startTimeOffsetMinuteBaseMonday) {
                // end time before start time: the range wraps into the next week,
                // so add one week (168 hours, "16800" in "hhhmm" form) to backend-end-time
                backendEndTimeStr = "" + (Integer.parseInt(backendEndTimeStr) + 16800);
            }

            return backendStartTimeStr + SPLIT_KEY + backendEndTimeStr;
        }

        public int getEndTimeDayOfWeek() {
            return endTimeDayOfWeek;
        }

        public int getEndTimeHourOfDay() {
            return endTimeHourOfDay;
        }

        public int getEndTimeMinute() {
            return endTimeMinute;
        }

        public int getEndTimeOffsetMinuteBaseMonday() {
            return endTimeOffsetMinuteBaseMonday;
        }

        public int getStartTimeDayOfWeek() {
            return startTimeDayOfWeek;
        }

        public int getStartTimeHourOfDay() {
            return startTimeHourOfDay;
        }

        public int getStartTimeMinute() {
            return startTimeMinute;
        }

        public int getStartTimeOffsetMinuteBaseMonday() {
            return startTimeOffsetMinuteBaseMonday;
        }
    }

    @Nullable
    public TimeZone exportTimeZone() {
        if (deviceSharedRecordTimeZone == null) {
            if (timeZone == null) {
                return null;
            }
            deviceSharedRecordTimeZone = convertFromBackendTimeZone(timeZone);
        }
        return deviceSharedRecordTimeZone;
    }

    @Nullable
    public static Date convertFromBackendDateStr(@Nullable String backendDateStr, @NonNull TimeZone deviceTimeZone) {
        if (backendDateStr == null) {
            return null;
        }
        Date date = DateConverter.parseInZones(backendDateStr, BACKEND_DATE_FORMAT, BACKEND_TIME_ZONE, deviceTimeZone);
        if (date == null) {
            return null;
        }
        return date;
    }

    @Nullable
    public Date exportActiveTime() {
        TimeZone deviceTimeZone = exportTimeZone();
        if (deviceTimeZone == null || activeTime == null) {
            return null;
        }
        return convertFromBackendDateStr(activeTime, deviceTimeZone);
    }

    @Nullable
    public Date exportActiveEpochTimeToDate() {
        TimeZone deviceTimeZone = exportTimeZone();
        if (deviceTimeZone == null || activeTime == null) {
            return null;
        }
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateFormat.setTimeZone(deviceTimeZone);
        Date date = new Date(Long.parseLong(activeTime) * 1000);
        dateFormat.format(date);
        return date;
    }

    @Nullable
    public Date exportExpiryTime() {
        TimeZone deviceTimeZone = exportTimeZone();
        if (deviceTimeZone == null || expiryTime == null) {
            return null;
        }
        return convertFromBackendDateStr(expiryTime, deviceTimeZone);
    }

    @Nullable
    public Date exportExpiryEpochTimeToDate() {
        TimeZone deviceTimeZone = exportTimeZone();
        if (deviceTimeZone == null || expiryTime == null) {
            return null;
        }
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        dateFormat.setTimeZone(deviceTimeZone);
        Date date = new Date(Long.parseLong(expiryTime) * 1000);
        dateFormat.format(date);
        return date;
    }

    @NonNull
    public static TimeZone convertFromBackendTimeZone(@NonNull Double backendTimeZone) {
        int backendTimeZoneOffsetMs = (int) (backendTimeZone * 60) * 1000 * 60;
        TimeZone timeZone = TimeZone.getDefault();
        timeZone.setRawOffset(backendTimeZoneOffsetMs);
        return timeZone;
    }

    @Nullable
    public static String convertToBackendDateStr(@Nullable Date date, @NonNull TimeZone deviceTimeZone) {
        if (date == null) {
            Debug.invalidPrecondition();
            return null;
        }
        BACKEND_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateStr = DateConverter.formatInZones(date, BACKEND_DATE_FORMAT, deviceTimeZone, BACKEND_TIME_ZONE);
        if (dateStr == null) {
            Debug.invalidPrecondition();
            return null;
        }
        return dateStr;
    }

    @Nullable
    public static List<FixTime> convertFromBackendFixTimeStr(@NonNull List<String> backendTimeStrs, @NonNull TimeZone deviceTimeZone) {
        List<FixTime> fixTimes = new ArrayList<>();
        for (String backendTimeStr : backendTimeStrs) {
            FixTime fixTime = FixTime.convertFromBackendFixTimeStr(backendTimeStr, deviceTimeZone);
            if (fixTime == null) {
                return null;
            }
            fixTimes.add(fixTime);
        }

        if (fixTimes.size() < 1) {
            Debug.invalidPrecondition();
            return null;
        }
        return fixTimes; }


    @Nullable
    public List<FixTime> exportFixTime() {
        TimeZone deviceTimeZone = exportTimeZone();
        if (deviceTimeZone == null || fixTime == null) {
            return null;
        }
        return convertFromBackendFixTimeStr(fixTime, deviceTimeZone);
    }


    @Nullable
    public static List<String> convertToBackendFixTimeStr( @NonNull List<FixTime> fixTimes, @NonNull TimeZone deviceTimeZone) {
        if (fixTimes.size() < 1) {
            return null;
        }
        List<String> backendFixTimeStrs = new ArrayList<>();
        for (FixTime fixTime : fixTimes) {
            String backendTimeStr = fixTime.convertToBackendFixTimeStr(deviceTimeZone);
            if (backendTimeStr == null) {
                return null;
            } else {
                backendFixTimeStrs.add(backendTimeStr);
            }

        }
        if (backendFixTimeStrs.size() < 1) {
            Debug.invalidPrecondition();
            return null;

        }
        return backendFixTimeStrs;
    }

    /**
     * Stores the raw offset as hours, for example 19,800,000 ms becomes 5.5, without daylight
     * saving. It clears the cached zone so that exportTimeZone rebuilds it from the new value.
     */
    public void setTimeZone(@NonNull TimeZone timeZone) {
        this.timeZone = timeZone.getRawOffset() / 1000 / 60 / 60.0;
        deviceSharedRecordTimeZone = null;
    }

    /**
     * Sets the active time to now and the expiry time to 100 years later, both as backend date
     * text in UTC. The record's time_zone is not changed.
     */
    public void setActiveAndExpiryToAllTheTime(@NonNull TimeZone deviceTimeZone) {
        Calendar activeTimeCal = Calendar.getInstance();
        activeTime = convertToBackendDateStr(activeTimeCal.getTime(), deviceTimeZone);

        activeTimeCal.add(Calendar.YEAR, 100);
        expiryTime = convertToBackendDateStr(activeTimeCal.getTime(), deviceTimeZone);
    }
}
