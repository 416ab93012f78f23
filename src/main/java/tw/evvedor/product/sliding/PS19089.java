/*
 * Defines a model derived from PS19030 with mUartVersion 1, a twelve-character skip list and an
 * eighteen-row parameter table, all set in the constructor. initParameters then extends the table
 * with the system learn and config arrays from the product info. It depends on the constructor
 * having filled mParameters first.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19089 extends PS19030 {
    public PS19089() {
        mUartVersion = 1;
        // The array holds char literals and replaces any skip list set by the superclass
        // constructor rather than adding to it.
        mSkipList = new char[]{'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O', 'Q', 'R', 'S', 'T'};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 4, 1, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 4, 1, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 1, 0),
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
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0)

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The learn array comes before the config array in the list given to concatAll. Both are
        // read from info, which is marked non-null.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
