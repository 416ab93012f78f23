/*
 * Configures a product on top of P190U. The constructor sets UART version 1 and an 18-entry
 * parameter table, and initParameters replaces that table with the concatenation of it, the
 * product info's system learn list and its system config list, in that order. Because the
 * constructor's entries come first, their positions stay the same after initParameters runs.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19101 extends P190U {

    public PS19101() {
        mUartVersion = 1;

        // Every entry here passes 0 as its last argument; the entries at positions 0 to 6 all pass
        // 6 as the fourth argument and 1, 1 as the fifth and sixth.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 1, 1, 0),
                new PkParameter(2131886749, 2130903081, 0, 6, 1, 1, 0),
                new PkParameter(2131886716, 2130903260, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903097, 0, 6, 1, 1, 0),
                new PkParameter(2131886752, 2130903191, 0, 6, 1, 1, 0),
                new PkParameter(2131886775, 2130903350, 0, 6, 1, 1, 0),
                new PkParameter(2131886772, 2130903210, 0, 6, 1, 1, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 1, 1, 1, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886643, 2130903192, 0, 1, 2, 0, 0),
        };
	}

    // Appends the product's system learn and system config parameters
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
        mParameters = concatAll( mParameters, mPKProductInfo.getSystemLearn() , mPKProductInfo.getSystemConfig() );
    }
}
