/*
 * Defines a P710U variant. Its constructor sets UART version 1, a three-letter skip list and a
 * fourteen-row parameter table, each overwriting what super() left. initParameters hands the table
 * and the info's learn and config arrays to concatAll and stores the returned array. PS20038
 * extends this class and overwrites these three fields again.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19076 extends P710U {

    public PS19076() {
        super();

        this.mUartVersion = 1;

        this.mSkipList = new char[] {
                'B',
                'D',
                'G',
        };

        // Compared with PS19054, row one's fifth argument is 2, row ten's is 1, rows eleven and
        // twelve use 2, and a fourteenth row is added.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 0),
            new PkParameter(2131886697, 2130903311, 0, 1, 1 ,0, 0),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 0),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 0),
            new PkParameter(2131886739, 2130903299, 0, 1, 0 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903056, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
            new PkParameter(2131886718, 2130903234, 0, 1, 1 ,0, 0),
            new PkParameter(2131886717, 2130903225, 0, 6, 1 ,0, 0),
            new PkParameter(2131886691, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886690, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
            new PkParameter(2131886750, 2130903334, 0, 1, 0 ,0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
