/*
 * Returns the first run of digits in text that fits in an int, or null when there is none. For
 * example, "ab123c45" gives 123 and "007" gives 7.
 */
package tw.selvitro.model.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringRegularExpression {

    @Nullable
    public static Integer  exportFirstPositiveDecimalNumber(@NonNull String text){
        // \\d* also matches the empty string between characters, which is why empty groups are
        // skipped. A minus sign is never matched, so "-12" gives 12.
        final Pattern DIGIT = Pattern.compile("\\d*");
        Matcher matcher = DIGIT.matcher(text);
        while(matcher.find()){
            if("".equals(matcher.group())) continue;
            try{
                final Integer result = Integer.parseInt(matcher.group());
                return result;
            }catch (NumberFormatException exception){
                // too large for an int: try the next number
            }
        }
        return null;
    }
}
