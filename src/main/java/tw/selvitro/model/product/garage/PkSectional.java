/*
 * Base that reports type GARAGE_GATE and takes each function's icon from the parameter at that
 * index.
 */
package tw.selvitro.model.product.garage;

import tw.selvitro.model.product.PkProduct;

public abstract class PkSectional extends PkProduct {
    public String getTypeName() {
        return "GARAGE_GATE";
    }

    public int getFunctionIcon(int index) {
        return this.mParameters[index].getIconResourceId();
    }
}
