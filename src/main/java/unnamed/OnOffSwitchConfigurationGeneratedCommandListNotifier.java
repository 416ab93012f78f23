/*
 * Takes an OnOffSwitchConfiguration GeneratedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffSwitchConfigurationGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.OnOffSwitchConfigurationCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
