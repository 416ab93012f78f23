/*
 * Takes a LocalizationConfiguration AcceptedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LocalizationConfigurationAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.LocalizationConfigurationCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
