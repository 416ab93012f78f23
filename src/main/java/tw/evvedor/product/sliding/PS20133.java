/*
 * Product profile on PS19030 that swaps in an empty skip list and a seventeen-entry parameter
 * table. initParameters extends that table with the product info's learn and config arrays, and
 * getParameterMax reads mMax from the resulting table.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20133 extends PS19030 {
    public PS20133() {
        mUartVersion = 1;
        // An empty array, not null, replaces the parent's skip letters.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public int getParameterMax(int itemIndex) {
        // Gives 0 when no table exists. Otherwise the index is not range-checked, so valid indexes
        // run from 0 to the table's length minus one, which is 16 before initParameters runs.
        return mParameters == null ? 0 : mParameters[itemIndex].mMax;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // The combined result replaces mParameters, so repeating the call combines onto the
        // already extended table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
