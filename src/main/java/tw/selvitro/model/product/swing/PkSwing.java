/*
 * Swing-gate products report "SWING_GATE", show the pedestrian button and take each function icon
 * from the matching mParameters entry.
 */
package tw.selvitro.model.product.swing;

import android.view.View;

import tw.selvitro.model.product.PkProduct;

public abstract class PkSwing extends PkProduct {

    /*
        固定型態資訊
     */

    @Override
    public String getTypeName() {
        return "SWING_GATE";
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * number must be a valid index into mParameters, or the array access throws.
     */
    @Override
    public int getFunctionIcon(int number) {return mParameters[number].getIconResourceId(); }

}
