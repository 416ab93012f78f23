/*
 * Takes an OnOffSwitchConfiguration EventList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OnOffSwitchConfigurationEventListNotifier {
    public static void reportAttribute(ChipClusters.OnOffSwitchConfigurationCluster.EventListAttributeCallback callback, long value) {
    }
}
