/*
 * Sets up a P710U-derived variant. After super(), the constructor sets mUartVersion to 1 and
 * replaces the skip list with three letters and the parameter table with thirteen rows.
 * initParameters passes that table, then the info's learn and config arrays, to concatAll and
 * keeps the returned array.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19054 extends P710U {

    public PS19054() {
        super();

        // This is assigned after super(), so any version value the parent set is overwritten.
        this.mUartVersion = 1;

        this.mSkipList = new char[] {
                'B',
                'D',
                'G',
        };

        // The first arguments match PS19042's rows, but row one's fifth argument is 3, and rows
        // ten to twelve use 5, 4 and 4 there instead of 2.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 3 ,0, 0),
            new PkParameter(2131886697, 2130903311, 0, 1, 1 ,0, 0),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 0),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 0),
            new PkParameter(2131886739, 2130903299, 0, 1, 0 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903056, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
            new PkParameter(2131886718, 2130903234, 0, 1, 1 ,0, 0),
            new PkParameter(2131886717, 2130903225, 0, 6, 5 ,0, 0),
            new PkParameter(2131886691, 2130903195, 0, 6, 4 ,0, 0),
            new PkParameter(2131886690, 2130903195, 0, 6, 4 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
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
