/*
 * Takes a ThreadNetworkDiagnostics ChannelPage0Mask attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ThreadNetworkChannelPage0MaskNotifier {
    public static void reportAttribute(ChipClusters.ThreadNetworkDiagnosticsCluster.ChannelPage0MaskAttributeCallback callback, long value) {
    }
}
