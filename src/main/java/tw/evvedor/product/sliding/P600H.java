/*
 * Configures a sliding-gate model that reuses P500BH behaviour. After the parent constructor runs,
 * it replaces the protocol version, the skip list and the built-in parameter table. initParameters
 * then merges the product's system-learn and system-config tables with that table through
 * concatAll; it relies on the constructor having set the table first.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class P600H extends P500BH {

    public P600H() {
        mUartVersion = 1;
        // Only 'G' is listed; this array replaces the parent's list rather than adding to it.
        mSkipList = new char[] {'G'};
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 1, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903193, 0, 1, 1, 0, 0),
                new PkParameter(2131886683, 2130903193, 0, 1, 2, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 0)
        };
    }

    /**
     * Learn table first, config table second; the array concatAll returns replaces mParameters.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
