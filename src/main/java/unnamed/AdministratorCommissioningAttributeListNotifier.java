/*
 * Takes an AdministratorCommissioning AttributeList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningAttributeListNotifier {
    public static void reportAttribute(ChipClusters.AdministratorCommissioningCluster.AttributeListAttributeCallback callback, long value) {
    }
}
