/*
 * Holds the door name and relay door control mode being edited, as public fields with plain
 * getters and setters.
 */
package tw.evvedor.ViewModel;

import androidx.lifecycle.ViewModel;

import tw.selvitro.model.product.accessories.RelaysTrigger;

public class RelaysTriggerDoorSettingViewModel extends ViewModel {
    public String doorName;
    /**
     * Starts null until set, so getDoorControlMode can return null.
     */
    public RelaysTrigger.DoorControlMode doorControlMode;

    public String getDoorName() {
        return this.doorName;
    }

    public RelaysTrigger.DoorControlMode getDoorControlMode() {
        return this.doorControlMode;
    }

    public void setDoorName(String name) {
        this.doorName = name;
    }

    public void setDoorControlMode(RelaysTrigger.DoorControlMode doorControlMode) {
        this.doorControlMode = doorControlMode;
    }
}
