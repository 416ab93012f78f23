/*
 * Takes a PumpConfigurationAndControl EventList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PumpConfigurationEventListNotifier {
    public static void reportAttribute(ChipClusters.PumpConfigurationAndControlCluster.EventListAttributeCallback callback, long value) {
    }
}
