/*
 * Configures a PS17088 variant. Its constructor overwrites the skip list and parameter table with
 * a two-letter list and a thirteen-row table, replacing whatever super() left in those fields.
 * initParameters later passes that table, then the product info's learn and config arrays, to
 * concatAll and stores the returned array back into mParameters.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19042 extends PS17088 {

    public PS19042() {
        super();

        // This runs after super(), so this list replaces any list the parent constructor assigned.
        this.mSkipList = new char[] {
                'B',
                'D'
        };

        this.mParameters = new PkParameter[]{
            new PkParameter(2131886752, 2130903338, 0, 6, 2 ,0, 0),
            new PkParameter(2131886697, 2130903311, 0, 1, 1 ,0, 0),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 0),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 0),
            new PkParameter(2131886739, 2130903299, 0, 1, 2 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903056, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
            new PkParameter(2131886718, 2130903234, 0, 1, 1 ,0, 0),
            new PkParameter(2131886717, 2130903226, 0, 6, 2 ,0, 0),
            new PkParameter(2131886691, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886690, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // A second call would pass the already combined array back in as the first argument.
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
