/*
 * Supplies AOK1's default display name from a string resource. Both animation methods ignore type
 * and hand back the shared static values themselves, so every type gets the same frames.
 */
package tw.evvedor.product.tubemotor;

import android.content.Context;

public class AOK1 extends tw.selvitro.model.product.tubemotor.AOK1 {

    public static int[] roolerOperationAnimation = {2131230971, 2131230972, 2131230973, 2131230974, 2131230975};
    public static int roolerUnknownAnimation = 2131230976;

    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131887004);
    }

    @Override
    public int[] deviceStatusAnimation(int type) {
        return roolerOperationAnimation;
    }

    @Override
    public int unknownAnimation(int type){
        return roolerUnknownAnimation;
    }


}
