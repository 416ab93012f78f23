/*
 * Supplies the default name and animation resources for sliding gates, returning the same
 * class-wide values whatever status is passed.
 */
package tw.evvedor.product.sliding;

import android.content.Context;

public class PkSliding extends tw.selvitro.model.product.sliding.PkSliding {

    /**
     * Public, static and not final: deviceStatusAnimation hands out this very array, so changing
     * its contents or reassigning the field affects every instance.
     */
    public static int[] slidingOperationAnimation;
    public static int slidingUnknownAnimation;

    static {
        slidingOperationAnimation = new int[]{
                2131231216,
                2131231217,
                2131231218,
                2131231219,
                2131231220,
        };
        slidingUnknownAnimation = 2131231374;
    }


    @Override
    public int unknownAnimation(int status) {
        return slidingUnknownAnimation;
    }

    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131887006);
    }

    @Override
    public int[] deviceStatusAnimation(int status) {
        return slidingOperationAnimation;
    }

}
