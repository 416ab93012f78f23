/*
 * Specialises PS17066 for another sliding-gate model. After PS17066's constructor has set its own
 * values, this constructor overrides the skip list and installs an eighteen-entry parameter table.
 * initParameters merges the product's learn and config tables into that table. Protocol version is
 * not set here, so it keeps the value PS17066 leaves.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18004 extends PS17066 {

    public PS18004() {
        // Nine characters are listed; the array wholly replaces any list inherited from PS17066.
        mSkipList = new char[] {'B', 'D', 'G', 'K', 'M', 'N', 'O', 'Q', 'R'};
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 4, 1, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 4, 1, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 5, 1, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 2, 1, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0),
                new PkParameter(2131886731, 2130903189, 0, 1, 2, 1, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo prodInfo) {
        // Same merge order as the sibling models: learn table first, config table second, with the
        // result stored back in mParameters.
        final tw.selvitro.model.product.PkParameter[][] concatArray = {prodInfo.getSystemLearn(), prodInfo.getSystemConfig()};
        mParameters = concatAll(mParameters, concatArray);
    }
}
