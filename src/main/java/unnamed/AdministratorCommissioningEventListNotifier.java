/*
 * Takes an AdministratorCommissioning EventList attribute callback and a long, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class AdministratorCommissioningEventListNotifier {
    public static void reportAttribute(ChipClusters.AdministratorCommissioningCluster.EventListAttributeCallback callback, long value) {
    }
}
