/*
 * Configures a P500BH-based sliding-gate model. The constructor sets protocol version 1, a
 * ten-character skip list and a seventeen-entry parameter table. getParameterSize reports the
 * fixed value held in mParameterSize, and initParameters merges the product's learn and config
 * tables with the built-in one.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18020 extends P500BH {

    public PS18020() {
        mUartVersion = 1;
        mSkipList = new char[] {'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O', 'Q', 'R'};
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 1, 0),
                new PkParameter(2131886716, 2130903266, 0, 6, 6, 1, 0),
                new PkParameter(2131886733, 2130903281, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 1, 0),
                new PkParameter(2131886775, 2130903349, 0, 6, 2, 1, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0)
        };
    }

    /**
     * Although it is declared after the constructor, this initialiser runs before the constructor
     * body, so the value is already 25 when construction finishes. getParameterSize returns this
     * fixed 25 rather than a count taken from mParameters, so editing the table does not change
     * the reported size.
     */
    int mParameterSize = 25;
    @Override
    public int getParameterSize() {
        return mParameterSize;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Learn table first, config table second; the merged array replaces mParameters.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
