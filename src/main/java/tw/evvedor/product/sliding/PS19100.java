/*
 * Defines a model derived from PS19033 with mUartVersion 1, a nineteen-character skip list and a
 * twenty-row parameter table. initParameters extends that table with the system learn and config
 * arrays from the product info. It must run after the constructor, since it reads mParameters.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19100 extends PS19033 {
    public PS19100() {
        mUartVersion = 1;
        // The list holds both uppercase 'B' and lowercase 'b' as distinct chars. It replaces any
        // skip list set by the superclass constructor rather than adding to it.
        mSkipList = new char[]{'B', 'D', 'G', 'I', 'K', 'M', 'N', 'O', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'b'};

        // Several rows come in pairs that share every argument but the first, such as the two
        // using 2130903095 and the two using 2130903271. Each of them is still a separate entry in
        // mParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886672, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903292, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903288, 0, 6, 2, 0, 0),
                new PkParameter(2131886707, 2130903271, 0, 6, 4, 0, 0),
                new PkParameter(2131886665, 2130903271, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903283, 0, 1, 2, 0, 0),
                new PkParameter(2131886768, 2130903179, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903107, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903107, 0, 1, 1, 0, 0)


        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
