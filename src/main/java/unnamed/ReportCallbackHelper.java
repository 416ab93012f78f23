/*
 * Takes a ReportCallback and returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ReportCallback;

public abstract class ReportCallbackHelper {
  public static void reportCallback(ReportCallback callback) {}
}
