/*
 * Takes a ContentLauncher AcceptHeader attribute callback and a long value, and returns without
 * invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ContentLauncherAcceptHeaderNotifier {
    public static void reportAttribute(ChipClusters.ContentLauncherCluster.AcceptHeaderAttributeCallback callback, long value) {
    }
}
