/*
 * Parses a firmware update record from the backend and turns its version string into a number that
 * callers can compare. The outer class reads the nested productmodel object, and every export
 * method goes through getVersion and getFwUrl on it. The static exportProductVersionCode tries
 * three formats in order: a decimal number, then a single uppercase letter, then a plain integer.
 * If none of them matches, it logs the input and returns 0.
 */
package tw.selvitro.model.backend;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.lanmeto.log.Debug;

public class ResponseOtaTutk {
    @Expose
    @SerializedName("productmodel")
    private ProductModel model;

    /**
     * Gson fills all eight fields from JSON, but only url and version have getters.
     */
    public class ProductModel {
        @Expose
        @SerializedName("android_version")
        private String android_version;
        @Expose
        @SerializedName("ios_version")
        private String ios_version;
        @Expose
        @SerializedName("version")
        private String version;
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("file_checksum")
        private String file_checksum;
        @Expose
        @SerializedName("file_size")
        private String file_size;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("summary")
        private String summary;

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }
    }

    public String exportAphcamVersionStr() {
        return getVersion();
    }

    public double exportWBTVersionCode() {
        // Removes every V or v and parses what is left, so "V1.05" gives 1.05; any other leftover
        // text throws NumberFormatException.
        return Double.parseDouble(getVersion().replaceAll("(?i)V", ""));
    }

    public double exportWifiVersionCode() {
        // Gives the same result as the no-argument exportProductVersionCode.
        return exportProductVersionCode(getVersion(), getFwUrl());
    }

    public String getFwUrl() {
        // Both getters read the nested model, so productmodel must be present in the response.
        return model.url;
    }

    public String getVersion() {
        return model.version;
    }

    public double exportProductVersionCode() {
        return exportProductVersionCode(getVersion(), getFwUrl());
    }

    /**
     * The URL is used only in the null check and the log; the number comes from the version string
     * alone, and null in either argument returns 0.
     */
    public static double exportProductVersionCode(@Nullable String rawProductFirmwareNumber, @Nullable String fmUrl) {
        if (rawProductFirmwareNumber == null || fmUrl == null)
            return 0;

        // The first decimal found wins wherever it sits, so "fw2.15b" gives 2.15.
        Pattern versionDecimalPointPattern = Pattern.compile("[0-9]+\\.[0-9]+");
        Matcher versionDecimalPointMatcher = versionDecimalPointPattern.matcher(rawProductFirmwareNumber);
        if (versionDecimalPointMatcher.find())
            return Double.parseDouble(versionDecimalPointMatcher.group());

        // Runs only when no decimal was found; the first uppercase letter maps to its alphabet
        // position, so "C" gives 3 and "A12" gives 1 rather than 12.
        Pattern versionEnglishUpperCasePattern = Pattern.compile("[A-Z]");
        Matcher versionEnglishUpperCaseMatcher = versionEnglishUpperCasePattern.matcher(rawProductFirmwareNumber);
        if (versionEnglishUpperCaseMatcher.find())
            return versionEnglishUpperCaseMatcher.group().charAt(0) - 'A' + 1;

        // Last resort for lowercase or digit-only strings: "build7" gives 7.
        Pattern versionNumberPattern = Pattern.compile("[0-9]+");
        Matcher versionNumberMatcher = versionNumberPattern.matcher(rawProductFirmwareNumber);
        if (versionNumberMatcher.find())
            return Double.parseDouble(versionNumberMatcher.group());

        // Reached for strings with no digit and no uppercase letter, such as "beta" or an empty
        // string; the result is 0, the same as for null input.
        Debug.logError("Unknown Format, Url = " + fmUrl + ", version = " + rawProductFirmwareNumber);
        return 0;
    }
}
