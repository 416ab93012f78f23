/*
 * Configures a product on PS19001 with UART version 1, a two-letter skip list, a two-entry
 * normal-mode list and a 28-entry parameter table. initParameters later replaces that table with
 * its concatenation with the product info's system learn and system config lists, so the
 * constructor's entries keep positions 0 to 27.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20098 extends PS19001 {

    public PS20098(){
        mUartVersion = 1;

        // Sets the inherited skip list to just O and Q.
        mSkipList = new char[]{'O', 'Q'};

        // These entries share first arguments with positions 2 and 3 of the main table, but pass
        // 2130903260 as the second argument and 1 as the fifth, where the table passes 2130903262
        // and 3.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 99),
        };
        // The last six entries come in two groups that share a second argument: four with
        // 2130903166 and fifth arguments 1 to 4, then two with 2130903109.
        mParameters = new PkParameter[]{
            new PkParameter(2131886749, 2130903330, 0, 6, 2, 1, 0),
            new PkParameter(2131886759, 2130903218, 0, 6, 1, 1, 0),
            new PkParameter(2131886707, 2130903262, 0, 6, 3, 1, 99),
            new PkParameter(2131886665, 2130903262, 0, 6, 3, 1, 99),
            new PkParameter(2131886713, 2130903223, 0, 6, 5, 1, 0),
            new PkParameter(2131886672, 2130903223, 0, 6, 4, 1, 0),
            new PkParameter(2131886712, 2130903288, 0, 6, 3, 1, 0),
            new PkParameter(2131886671, 2130903288, 0, 6, 3, 1, 0),
            new PkParameter(2131886711, 2130903292, 0, 6, 3, 1, 0),
            new PkParameter(2131886670, 2130903292, 0, 6, 3, 1, 0),
            new PkParameter(2131886705, 2130903213, 0, 6, 1, 0, 0),
            new PkParameter(2131886661, 2130903213, 0, 6, 1, 0, 0),
            new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
            new PkParameter(2131886739, 2130903322, 0, 6, 1, 1, 0),
            new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
            new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
            new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
            new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
            new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
            new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 1),
            new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
            new PkParameter(2131886633, 2130903166, 0, 1, 1, 0, 4),
            new PkParameter(2131886648, 2130903166, 0, 1, 2, 0, 4),
            new PkParameter(2131886660, 2130903166, 0, 1, 3, 0, 4),
            new PkParameter(2131886676, 2130903166, 0, 1, 4, 0, 4),
            new PkParameter(2131886724, 2130903109, 0, 1, 1, 1, 4),
            new PkParameter(2131886728, 2130903109, 0, 1, 1, 1, 4),
    };
    }

    // Appends the product's system learn and system config parameters
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
        mParameters = concatAll( mParameters, mPKProductInfo.getSystemLearn() , mPKProductInfo.getSystemConfig() );
    }

}
