/*
 * Builds a PS17055-based variant whose constructor sets UART version 1, a two-letter skip list and
 * a fifteen-row parameter table, all after super(). Unlike PS19042, PS19046, PS19054 and PS19076,
 * which use 0 as the sixth constructor argument throughout, several rows here carry 1 in that
 * position. initParameters then replaces mParameters with what concatAll returns for that table
 * plus the product info's learn and config arrays.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19071 extends PS17055 {

    public PS19071() {
        super();

        this.mUartVersion = 1;

        this.mSkipList = new char[] {
                'B',
                'D'
        };
        // The sixth argument is 1 in rows one, six to nine, eleven to thirteen and fifteen; every
        // other row has 0.
        this.mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2 , 1, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1 , 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2 , 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3 , 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 0 , 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0 , 1, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0 , 1, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3 , 1, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1 , 1, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2 , 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2 , 1, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2 , 1, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0 , 1, 0),
                new PkParameter(2131886768, 2130903180, 0, 1, 0 , 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0 , 1, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {

        // The info arrays are read when this method runs, so the result depends on what info holds
        // at call time.
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
