/*
 * Configures an A510-based sliding-gate model with its own eight-entry parameter table.
 * pedBtnVisible returns 0, and at initParameters time only the product's system-config table is
 * merged in.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18005 extends A510 {
    public PS18005() {
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886739, 2130903301, 0, 1, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 1, 0, 1),
                new PkParameter(2131886747, 2130903315, 0, 1, 1, 0, 1),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99)
        };
    }

    @Override
    public int pedBtnVisible(){
        // 0 equals View.VISIBLE, so the control this flag governs is shown.
        return 0;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Only the config table is passed, so no system-learn entries from prodInfo reach
        // mParameters for this model.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
