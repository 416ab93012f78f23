/*
 * Sets up a garage product model that derives from P720U. The constructor sets a skip list of 'B'
 * and 'D' and replaces mParameters with fourteen entries. initParameters extends that table with
 * the learn and config data of a PKProductInfo.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS17055 extends P720U {

    public PS17055() {
        // The P720U constructor runs first, so these assignments override its skip list and table.
        // mUartVersion is left as P720U sets it.
        mSkipList = new char[]{
                'B', 'D',
        };

        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),

                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 2, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The current table, the system-learn data and the system-config data are passed to
        // concatAll, and the result replaces mParameters. A repeated call would extend the already
        // combined array.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

}
