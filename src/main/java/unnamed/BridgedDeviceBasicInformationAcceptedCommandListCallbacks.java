/*
 * Accepts a BridgedDeviceBasicInformation AcceptedCommandList attribute callback and a long value,
 * and returns at once without reading either argument.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BridgedDeviceBasicInformationAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.BridgedDeviceBasicInformationCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
