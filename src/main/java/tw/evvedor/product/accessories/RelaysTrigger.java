/*
 * Chooses door-type animations for relay-trigger accessories. Both animation methods read the door
 * control mode, look up the door type for the given index, and return the matching sliding, swing
 * or garage animation. A missing mode yields null or 0. An unrecognised type calls
 * Debug.invalidPrecondition before returning the same fallback.
 */
package tw.evvedor.product.accessories;

import android.content.Context;

import androidx.annotation.Nullable;

import tw.evvedor.product.garage.PkGarage;
import tw.evvedor.product.sliding.PkSliding;
import tw.evvedor.product.swing.PkSwing;
import tw.lanmeto.log.Debug;

public abstract class RelaysTrigger extends tw.selvitro.model.product.accessories.RelaysTrigger {
    @Override
    @Nullable
    public int[] deviceStatusAnimation(int i) {
        tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode doorControlMode = getDoorControlMode();
        if (doorControlMode == null) {
            return null;
        }
        // A null doorType would throw NullPointerException at the switch, as Java does for string
        // switches.
        String doorType = doorControlMode.getDoorType(i);
        switch (doorType) {
            case "SLIDING_GATE":
                return PkSliding.slidingOperationAnimation;
            case "SWING_GATE":
                return PkSwing.swingOperationAnimation;
            case "GARAGE_GATE":
                return PkGarage.garageOperationAnimation;
            default:
                // Reached for any type other than the three above; the caller then receives null,
                // just as in the missing-mode case.
                Debug.invalidPrecondition();
                return null;
        }
    }

    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886095);
    }

    @Override
    public int unknownAnimation(int i) {
        tw.selvitro.model.product.accessories.RelaysTrigger.DoorControlMode doorControlMode = getDoorControlMode();
        if (doorControlMode == null) {
            return 0;
        }
        String doorType = doorControlMode.getDoorType(i);
        switch (doorType) {
            case "SLIDING_GATE":
                return PkSliding.slidingUnknownAnimation;
            case "SWING_GATE":
                return PkSwing.swingUnknownAnimation;
            case "GARAGE_GATE":
                return PkGarage.garageUnknownAnimation;
            default:
                Debug.invalidPrecondition();
                return 0;
        }
    }
}
