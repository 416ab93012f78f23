/*
 * Defines a model derived from PS18052 with mUartVersion 1, a one-character skip list and a
 * seventeen-row parameter table. initParameters extends the table with the system learn and config
 * arrays from the product info. It must follow the constructor, since it reads mParameters.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20010 extends PS18052 {
    public PS20010() {
        mUartVersion = 1;
        // A single-element array still replaces any skip list the superclass constructor set.
        mSkipList = new char[]{'G'};

        // The trailing comma after the last row is allowed in Java array initializers and adds no
        // element.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 1, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903193, 0, 1, 1, 0, 0),
                new PkParameter(2131886683, 2130903193, 0, 1, 2, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903360, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Learn precedes config in the arrays handed to concatAll.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
