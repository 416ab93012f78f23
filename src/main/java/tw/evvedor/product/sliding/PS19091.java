/*
 * Defines a model derived from PS18028 with mUartVersion 1, a four-entry skip list and an
 * eleven-row parameter table. Its initParameters appends only the system config array from the
 * product info, not the learn array.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19091 extends PS18028 {
    public PS19091() {
        mUartVersion = 1;
        // Two digits and two letters are listed; the array replaces any skip list set by the
        // superclass constructor.
        mSkipList = new char[]{'8', '9', 'B', 'D'};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886716, 2130903270, 0, 6, 4, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903341, 0, 6, 1, 0, 0),
                new PkParameter(2131886633, 2130903164, 0, 6, 1, 0, 0),
                new PkParameter(2131886648, 2130903164, 0, 6, 0, 0, 0),
                new PkParameter(2131886660, 2130903164, 0, 6, 0, 0, 0),
                new PkParameter(2131886676, 2130903164, 0, 6, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Only getSystemConfig is passed, so any learn array in info does not reach mParameters
        // through this override.
        mParameters = concatAll(mParameters, new tw.selvitro.model.product.PkParameter[][]{info.getSystemConfig()});
    }
}
