/*
 * Static read entry for a power source configuration generated command list callback and id;
 * returns at once without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceConfigGeneratedCommandListReader {
	public static void readGeneratedCommandList(
			ChipClusters.PowerSourceConfigurationCluster.GeneratedCommandListAttributeCallback callback,
			long id) {
	}
}
