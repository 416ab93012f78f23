/*
 * Takes a power source configuration sources callback and long id; the empty body never calls it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class PowerSourceConfigSourcesReader {
	public static void readSources(
			ChipClusters.PowerSourceConfigurationCluster.SourcesAttributeCallback callback,
			long id) {
	}
}
