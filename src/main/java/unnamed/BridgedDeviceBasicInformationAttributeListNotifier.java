/*
 * Takes a BridgedDeviceBasicInformation AttributeList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BridgedDeviceBasicInformationAttributeListNotifier {
    public static void reportAttribute(ChipClusters.BridgedDeviceBasicInformationCluster.AttributeListAttributeCallback callback, long value) {
    }
}
