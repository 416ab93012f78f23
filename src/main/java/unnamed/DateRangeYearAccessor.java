/*
 * Reads Calendar field 1, which is Calendar.YEAR, from the limiter's start date for the minimum
 * and from its end date for the maximum.
 */
package unnamed;

import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;

public abstract class DateRangeYearAccessor {
  public static int getMinYear(DateRangeLimiter limiter) { return limiter.getStartDate().get(1); }
  public static int getMaxYear(DateRangeLimiter limiter) { return limiter.getEndDate().get(1); }
}
