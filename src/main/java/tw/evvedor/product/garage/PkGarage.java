/*
 * Garage product type that returns one fixed set of animation resources for every status and takes
 * each function's icon from its parameter table. PkRoller and PkSectional share its static
 * animation fields.
 */
package tw.evvedor.product.garage;

import android.content.Context;

public class PkGarage extends tw.selvitro.model.product.garage.PkGarage {
    public static int[] garageOperationAnimation = new int[]{2131231082, 2131231083, 2131231084, 2131231085, 2131231086};
    public static int garageUnknownAnimation = 2131231331;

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

    @Override
    public String getTypeName() {
        return "GARAGE_GATE";
    }

    @Override
    public int getFunctionIcon(int function) {
        // function is an index into mParameters; a value outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        return mParameters[function].getIconResourceId();
    }
}
