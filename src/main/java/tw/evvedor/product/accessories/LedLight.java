/*
 * Gives an LED light accessory fixed animations and a default name from a string resource; both
 * animation methods ignore their argument.
 */
package tw.evvedor.product.accessories;

import android.content.Context;

public class LedLight extends tw.selvitro.model.product.accessories.LedLight {
    /**
     * Shared static array that deviceStatusAnimation returns directly, not as a copy.
     */
    public static int[] ledLightOperationAnimation = new int[]{2131231108, 2131231107};
    public static int ledLightUnknownAnimation = 2131231109;

    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131886097);
    }

    @Override
    public int unknownAnimation(int i) {
        return ledLightUnknownAnimation;
    }

    @Override
    public int[] deviceStatusAnimation(int slid) {
        return ledLightOperationAnimation;
    }
}
