/*
 * Accepts an AdministratorCommissioning AdminFabricIndex attribute callback and a long value, and
 * returns at once without reading either.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningAdminFabricIndexCallbacks {
    public static void ignoreAttributeValue(
            ChipClusters.AdministratorCommissioningCluster.AdminFabricIndexAttributeCallback callback,
            long remainingCapacity) {
    }
}
