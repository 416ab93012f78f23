/*
 * Accepts an AdministratorCommissioning AcceptedCommandList attribute callback and a long value,
 * and returns at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningAcceptedCommandListCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.AdministratorCommissioningCluster.AcceptedCommandListAttributeCallback callback,
            long remainingCapacity) {
    }
}
