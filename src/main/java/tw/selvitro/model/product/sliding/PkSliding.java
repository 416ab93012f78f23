/*
 * Sliding-gate products report "SLIDING_GATE", show the pedestrian button and take each function
 * icon from the matching mParameters entry.
 */
package tw.selvitro.model.product.sliding;

import android.view.View;

import tw.selvitro.model.product.PkProduct;

public abstract class PkSliding extends PkProduct {

    @Override
    public String getTypeName() {
        return "SLIDING_GATE";
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int getFunctionIcon(int number) {
        // number must be a valid index into mParameters, or the array access throws.
        return mParameters[number].getIconResourceId();
    }

}
