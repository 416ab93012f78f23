/*
 * Gives the swing product a default name taken from a string resource. Both animation methods
 * ignore type and return the same static values, so every type animates alike.
 */
package tw.evvedor.product.swing;

import android.content.Context;

public class PkSwing extends tw.selvitro.model.product.swing.PkSwing {
    public static int[] swingOperationAnimation = {2131231068, 2131231069, 2131231070, 2131231071, 2131231072};
    public static int swingUnknownAnimation = 2131231326;
    @Override
    public String getDefaultName(Context context) {
        return context.getString(2131887007);
    }

    @Override
    public int[] deviceStatusAnimation(int type) {
        return swingOperationAnimation;
    }

    @Override
    public int unknownAnimation(int type) {
        return swingUnknownAnimation;
    }

}
