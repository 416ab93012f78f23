/*
 * Takes a WindowCovering TargetPositionTiltPercent100ths attribute callback and a long value, and
 * returns without invoking it.
 */
package unnamed;

import chip.devicecontroller.ChipClusters;

public abstract class WindowCoveringTargetPositionTiltNotifier {
    public static void reportAttribute(ChipClusters.WindowCoveringCluster.TargetPositionTiltPercent100thsAttributeCallback callback, long value) {
    }
}
