/*
 * Accepts a TimeFormatLocalization SupportedCalendarTypes attribute callback and a long value, and
 * returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class TimeFormatLocalizationSupportedCalendarTypesCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.TimeFormatLocalizationCluster.SupportedCalendarTypesAttributeCallback callback,
            long remainingCapacity) {
    }
}
