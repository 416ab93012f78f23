/*
 * Takes an OperationalCredentials AcceptedCommandList attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class OperationalCredentialsAcceptedCommandListNotifier {
    public static void reportAttribute(ChipClusters.OperationalCredentialsCluster.AcceptedCommandListAttributeCallback callback, long value) {
    }
}
