/*
 * Base that reports type GARAGE_GATE and returns icon id 0 for any function index.
 */
package tw.selvitro.model.product.garage;

import tw.selvitro.model.product.PkProduct;

public abstract class PkRoller extends PkProduct {
    public String getTypeName() {
        return "GARAGE_GATE";
    }

    public int getFunctionIcon(int index) {
        return 0;
    }
}
