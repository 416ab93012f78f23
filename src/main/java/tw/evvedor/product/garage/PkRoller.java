/*
 * Roller door type that reuses PkGarage's animations and default-name resource, and ignores the
 * status argument.
 */
package tw.evvedor.product.garage;

import android.content.Context;

public class PkRoller extends tw.selvitro.model.product.garage.PkRoller {

    /**
     * Copied when this class initializes, so a later reassignment of PkGarage's field is not seen
     * here, but changes to the elements of the shared array are.
     */
    public static int[] garageOperationAnimation = PkGarage.garageOperationAnimation;
    public static int garageUnknownAnimation = PkGarage.garageUnknownAnimation;

    @Override
    public int[] deviceStatusAnimation(int status) {
        return garageOperationAnimation;
    }

    @Override
    public String getDefaultName(Context context) {
        String remoteName = context.getString(2131887000);
        return remoteName;
    }

    @Override
    public int unknownAnimation(int status) {
        return garageUnknownAnimation;
    }
}
