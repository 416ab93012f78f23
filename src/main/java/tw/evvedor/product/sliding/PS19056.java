/*
 * Sets up a sliding product model derived from PS17066, giving it mUartVersion 1 and its own fixed
 * table of seventeen PkParameter rows. initParameters later extends that table with the system
 * learn and system config arrays from the product info. Because it reads mParameters, it must run
 * after the constructor has filled the table.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19056 extends PS17066 {
    public PS19056() {
        mUartVersion = 1;

        // Assigning a fresh array drops any table set by a superclass constructor, which Java runs
        // before this body; rows keep the order written here.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903096, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903293, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903288, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903268, 0, 6, 6, 0, 0),
                new PkParameter(2131886733, 2130903282, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903178, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886643, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),

                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),

        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The extra arrays use the tw.selvitro PkParameter type, not the imported tw.evvedor one,
        // so the fully qualified name is needed. Learn comes before config in the array passed to
        // concatAll.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
