/*
 * Takes an AdministratorCommissioning AdminVendorId attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningAdminVendorIdNotifier {
    public static void reportAttribute(ChipClusters.AdministratorCommissioningCluster.AdminVendorIdAttributeCallback callback, long value) {
    }
}
