/*
 * Defines a model derived from PS18084 with an eight-character skip list, mUartVersion 1 and a
 * twenty-two-row parameter table. initParameters then extends that table with the system learn and
 * config arrays from the product info, after the constructor has run. The two fields are set in
 * the opposite order to most models in this package. This has no effect, since neither assignment
 * reads the other.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20037 extends PS18084 {
    public PS20037() {
        mSkipList = new char[]{'F', 'H', 'K', 'M', 'O', 'Q', 'R', 'S'};
        mUartVersion = 1;

        // Rows using 2130903241 and 2130903235 alternate across four consecutive entries and stay
        // distinct entries. The trailing comma after the last row adds no element.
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
                new PkParameter(2131886709, 2130903241, 0, 6, 0, 0, 0),
                new PkParameter(2131886710, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886667, 2130903241, 0, 6, 2, 0, 0),
                new PkParameter(2131886668, 2130903235, 0, 6, 2, 1, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Learn precedes config in the arrays passed to concatAll, and the result replaces
        // mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
