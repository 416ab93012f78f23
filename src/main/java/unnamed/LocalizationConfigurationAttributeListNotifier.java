/*
 * Takes a LocalizationConfiguration AttributeList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class LocalizationConfigurationAttributeListNotifier {
    public static void reportAttribute(ChipClusters.LocalizationConfigurationCluster.AttributeListAttributeCallback callback, long value) {
    }
}
