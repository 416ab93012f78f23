/*
 * Sectional door type with the same animations, unknown animation and default-name resource as
 * PkGarage; it ignores status.
 */
package tw.evvedor.product.garage;

import android.content.Context;

public class PkSectional extends tw.selvitro.model.product.garage.PkSectional {

    /**
     * Holds the same array object as PkGarage, read once at class initialization.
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
