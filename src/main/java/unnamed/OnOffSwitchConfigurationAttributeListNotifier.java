/*
 * Takes an OnOffSwitchConfiguration AttributeList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffSwitchConfigurationAttributeListNotifier {
    public static void reportAttribute(ChipClusters.OnOffSwitchConfigurationCluster.AttributeListAttributeCallback callback, long value) {
    }
}
