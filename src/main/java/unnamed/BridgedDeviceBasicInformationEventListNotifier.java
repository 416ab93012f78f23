/*
 * Takes a BridgedDeviceBasicInformation EventList attribute callback and a long value, and returns
 * without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class BridgedDeviceBasicInformationEventListNotifier {
    public static void reportAttribute(ChipClusters.BridgedDeviceBasicInformationCluster.EventListAttributeCallback callback, long value) {
    }
}
