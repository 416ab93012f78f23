/*
 * Sets up a P500BH-derived sliding-gate model with an empty skip list, protocol version 1 and a
 * seven-entry parameter table. It also overrides three button flags using raw View constant
 * values.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18028 extends P500BH {
    public PS18028() {
        super();
        // An empty array rather than null, so the parent's list is replaced by one with no
        // entries.
        mSkipList = new char[] { };
        mUartVersion = 1;
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886716, 2130903267, 0, 6, 4, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903341, 0, 6, 1, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Merges the product's learn and then config tables with the seven built-in rows and keeps
        // the result.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }

    /**
     * 8 equals View.GONE and 0 equals View.VISIBLE, so the light and ped buttons are hidden and
     * the ext-dev button is shown.
     */
    @Override
    public int lightBtnVisible() {
        return 8;
    }

    @Override
    public int extDevBtnVisible() {
        return 0;
    }

    @Override
    public int pedBtnVisible() {
        return 8;
    }
}
