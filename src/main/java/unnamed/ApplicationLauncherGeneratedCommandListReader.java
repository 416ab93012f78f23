/*
 * Static read entry for an application launcher generated command list callback and id; returns at
 * once without calling it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class ApplicationLauncherGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.ApplicationLauncherCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
