/*
 * Base for LED light products: it reports type LED_LIGHT, hides open, close, stop, walk and
 * relay-4, shows only the light button, and takes each function's icon from its parameter.
 */
package tw.selvitro.model.product.accessories;

import android.view.View;

import tw.selvitro.model.product.PkProduct;

public abstract class LedLight extends PkProduct {
    public String getTypeName() {
        return "LED_LIGHT";
    }

    public int openBtnVisible(int index) {
        return View.GONE;
    }

    public int closeBtnVisible(int index) {
        return View.GONE;
    }

    public int stopBtnVisible(int index) {
        return View.GONE;
    }

    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    public int walkBtnVisible(int index) {
        return View.GONE;
    }

    public int relay4BtnVisible() {
        return View.GONE;
    }


    /**
     * mParameters is inherited from PkProduct; an index beyond its length throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getFunctionIcon(int index) {
        return this.mParameters[index].getIconResourceId();
    }
}
