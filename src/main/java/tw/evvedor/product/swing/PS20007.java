/*
 * Configures a product on PS17092 with UART version 1 and a 12-entry parameter table, which
 * initParameters later extends with the product info's system learn and system config lists.
 * Unlike PS20006, it keeps PS17092's parameter encoding and decoding, since neither method is
 * overridden here.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20007 extends PS17092 {

    public PS20007(){
        mUartVersion = 1;

        // Matches the PS20006 table entry for entry except the seventh, whose second argument is
        // 2130903212.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903339, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903264, 0, 6, 0, true, 2),
                new PkParameter(2131886644, 2130903063, 0, 1, 0, true, 3),
                new PkParameter(2131886733, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, false, 2),
                new PkParameter(2131886772, 2130903212, 0, 6, 0, true, 2),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903346, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903094, 0, 6, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886747, 2130903314, 0, 1, 0, true, 2),
        };
    }

    // Appends the product's system learn and system config parameters
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
        mParameters = concatAll( mParameters, mPKProductInfo.getSystemLearn() , mPKProductInfo.getSystemConfig() );
    }
}
