/*
 * Receives a light sensor type callback plus a long and returns without using them.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class IlluminanceLightSensorTypeHandler {
  public static void attachCallback(ChipClusters.IlluminanceMeasurementCluster.LightSensorTypeAttributeCallback callback, long target) { }
}
