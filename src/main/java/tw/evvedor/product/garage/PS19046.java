/*
 * Defines a PS17088 variant whose constructor overwrites the inherited skip list with three
 * letters and the parameter table with fourteen rows. initParameters then gives that table and the
 * info's learn and config arrays to concatAll, and replaces mParameters with the result.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19046 extends PS17088 {

    public PS19046() {
        super();

        // The trailing comma after 'G' is legal in a Java array initializer and adds no element,
        // so the list has exactly three entries.
        this.mSkipList = new char[] {
                'B',
                'D',
                'G',
        };

        // This differs from PS19042's table in three places: row five's fifth argument is 0
        // instead of 2, row ten has a different second argument, and a fourteenth row is added.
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
            new PkParameter(2131886717, 2130903225, 0, 6, 2 ,0, 0),
            new PkParameter(2131886691, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886690, 2130903195, 0, 6, 2 ,0, 0),
            new PkParameter(2131886632, 2130903052, 0, 1, 0 ,0, 0),
            new PkParameter(2131886768, 2130903180, 0, 1, 0 ,0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The learn array comes before the config array, and concatAll receives them in that
        // order.
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
