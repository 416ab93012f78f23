/*
 * Static helpers for request parameters. They derive a numeric app version code from the stored
 * version name and format ints as eight hex digits. They also test against a fixed set of server
 * error codes, check for digits only, and build two locale tags from the current configuration.
 */
package com.cydara.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class HttpUtils {

    public static String getAppVersionCode(Context ctx)
   {
       try {
           String strVersion = getAppVersion(ctx);
           String[] arrs = strVersion.split("\\.");
           int i = (Integer.parseInt(arrs[0]) << 24) | (Integer.parseInt(arrs[1]) << 16)
                   | (Integer.parseInt(arrs[2]) << 8) | Integer.parseInt(arrs[3]);

           return String.valueOf(i);
       } catch (Exception e) {
           return "9999";
       }
   }

   public static String getAppVersion(Context ctx) {

       String verName = SharedPrefreUtils.getInstance().getStringPref(ctx, "APP_VERSION");

       if (TextUtils.isEmpty(verName)) {
           verName = "";
       }
       return verName;
   }

    public static String toHex8(int value) {
        // Lower-case and zero-padded; negatives print as two's complement, so -1 gives "ffffffff".
        return String.format("%08x", value);
    }


    public static boolean isErrorCode(String errorCode) {

        // Only the nine listed strings count as errors; "0", any other code and null return false.
        if (!"10901040".equals(errorCode) && !"109013E9".equals(errorCode)
                && !"1".equals(errorCode)
                && !"29".equals(errorCode)
                && !"404".equals(errorCode)
                && !"500".equals(errorCode)
                && !"998".equals(errorCode)
                && !"999".equals(errorCode)
                && !"1001".equals(errorCode)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isNumeric(String str){
        if (str == null)
            return false;
        // The star also matches the empty string, so "" counts as numeric, while signs and decimal
        // points do not.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String getLocaleTag(Context context) {
        StringBuilder builder = new StringBuilder();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        builder.append(locale.getLanguage());
        builder.append("-");
        // An empty country leaves a trailing dash, as in "en-".
        builder.append(locale.getCountry());
        return builder.toString();
    }

    public static String getLanguageTag(Context context) {
        StringBuilder builder = new StringBuilder();
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        String language = locale.getLanguage();
        builder.append(language);
        // Only languages containing "zh" carry the country, giving "zh-TW" but plain "en".
        if (language.contains("zh")) {
            builder.append("-");
            builder.append(locale.getCountry());
        }

        return builder.toString();
    }
}
