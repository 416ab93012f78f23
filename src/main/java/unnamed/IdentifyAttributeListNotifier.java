/*
 * Takes an Identify AttributeList attribute callback and a long, and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IdentifyAttributeListNotifier {
    public static void reportAttribute(ChipClusters.IdentifyCluster.AttributeListAttributeCallback callback, long value) {
    }
}
