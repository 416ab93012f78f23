/*
 * Takes an AdministratorCommissioning GeneratedCommandList attribute callback and a long, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningGeneratedCommandListNotifier {
    public static void reportAttribute(ChipClusters.AdministratorCommissioningCluster.GeneratedCommandListAttributeCallback callback, long value) {
    }
}
