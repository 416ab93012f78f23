/*
 * Defines an A510-based sliding-gate model whose constructor swaps in a nine-entry parameter
 * table. The product's system-learn and system-config tables are merged with it in initParameters,
 * and all other behaviour comes from A510.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18015 extends A510 {
    public PS18015() {
        // The last two rows end in 99 while the others end in 1, the same pattern as the PS17089
        // and PS18005 tables.
        mParameters = new PkParameter[] {
                new PkParameter(2131886742, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886739, 2130903301, 0, 1, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 1, 0, 1),
                new PkParameter(2131886747, 2130903316, 0, 1, 1, 0, 1),
                new PkParameter(2131886755, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886754, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
