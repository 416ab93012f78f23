/*
 * Configures a PS18011 variant with an empty skip list, UART version 1 and a ten-row parameter
 * table, all set after super(). Its initParameters differs from the others in this package:
 * alongside the table it passes only the info's config array to concatAll and leaves out the learn
 * array.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21010 extends PS18011 {

    public PS21010() {
        super();
        this.mSkipList = new char[0];

        this.mUartVersion = 1;

        // Rows eight to ten use 2 as the fourth argument, while the other rows use 1 or 6.
        this.mParameters = new PkParameter[]{
            new PkParameter(2131886708, 2130903229, 0, 6, 1 ,0, 0),
            new PkParameter(2131886666, 2130903229, 0, 6, 1 ,0, 0),
            new PkParameter(2131886754, 2130903355, 0, 6, 3 ,0, 0),
            new PkParameter(2131886755, 2130903356, 0, 6, 3 ,0, 0),
            new PkParameter(2131886713, 2130903222, 0, 6, 2 ,0, 0),
            new PkParameter(2131886672, 2130903222, 0, 6, 2 ,0, 0),
            new PkParameter(2131886644, 2130903064, 0, 1, 0 ,0, 0),
            new PkParameter(2131886645, 2130903327, 0, 2, 0 ,0, 0),
            new PkParameter(2131886673, 2130903189, 0, 2, 0 ,0, 0),
            new PkParameter(2131886741, 2130903303, 0, 2, 0 ,0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The outer array holds a single element, so concatAll receives only this table and the
        // config entries.
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemConfig()}
        );
    }
}
