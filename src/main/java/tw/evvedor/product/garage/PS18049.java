/*
 * Sets up a garage product model derived from PS17088. The constructor sets mUartVersion 1, a skip
 * list of '4', 'B' and 'D', and a thirteen-entry parameter table. initParameters extends that
 * table with the learn and config data from a PKProductInfo.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18049 extends PS17088 {
    public PS18049() {
        // These assignments run after the PS17088 constructor and override its version, skip list
        // and table.
        mUartVersion = 1;
        mSkipList = new char[]{
                '4', 'B', 'D',
        };

        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),

                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 2, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 6, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886738, 2130903159, 0, 1, 0, 0, 0),
                new PkParameter(2131886725, 2130903129, 0, 1, 1, 0, 0),

        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The concatAll result over the current table, the system-learn data and the system-config
        // data replaces mParameters. Calling it twice would extend the table twice.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }
}
