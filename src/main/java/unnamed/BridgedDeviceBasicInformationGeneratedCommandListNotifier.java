/*
 * Takes a BridgedDeviceBasicInformation GeneratedCommandList attribute callback and a long value,
 * and returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BridgedDeviceBasicInformationGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.BridgedDeviceBasicInformationCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
