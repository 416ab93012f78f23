/*
 * Configures a product on PS18077 with UART version 1 and a 17-entry parameter table, which
 * initParameters later replaces with its concatenation with the product info's system learn and
 * system config lists.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20096 extends PS18077 {

    public PS20096(){
        mUartVersion = 1;

    // Several settings take runs of consecutive entries with the same first argument, for example
    // three for 2131886644. The follow-on entries pass 0 as the second argument and 4 as the
    // third, and within each run the six-argument form's last value counts down to 0.
    mParameters = new PkParameter[]{
           new PkParameter(2131886752, 2130903339, 0, 6, 0, 0, 0),

           new PkParameter(2131886716, 2130903264, 0, 6, false, 1),
           new PkParameter(2131886716, 0, 4, 6, false, 0),

           new PkParameter(2131886644, 2130903063, 0, 1, false, 2),
           new PkParameter(2131886644, 0, 4, 1, false, 1),
           new PkParameter(2131886644, 0, 4, 1, false, 0),

           new PkParameter(2131886733, 2130903189, 0, 1, 0, 0, 0),
           new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),

           new PkParameter(2131886739, 2130903322, 0, 6, false, 1),
           new PkParameter(2131886739, 0, 4, 6, false, 0),

           new PkParameter(2131886772, 2130903209, 0, 6, false, 1),
           new PkParameter(2131886772, 0, 4, 6, false, 0),

           new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
           new PkParameter(2131886775, 2130903346, 0, 6, 0, 0, 0),
           new PkParameter(2131886770, 2130903094, 0, 6, 0, 0, 0),
           new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
           new PkParameter(2131886747, 2130903314, 0, 1, false, 1),
    };
    }

    // Appends the product's system learn and system config parameters
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
        mParameters = concatAll( mParameters, mPKProductInfo.getSystemLearn() , mPKProductInfo.getSystemConfig() );
    }
}
