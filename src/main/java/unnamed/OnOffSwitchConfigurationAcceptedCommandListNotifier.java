/*
 * Takes an OnOffSwitchConfiguration AcceptedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffSwitchConfigurationAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.OnOffSwitchConfigurationCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
