/*
 * Configures a product derived from PS19001 with UART version 1, a five-letter skip list and a
 * 22-entry parameter table. initParameters runs after construction and replaces the table with its
 * concatenation with the product info's system learn and system config lists. The constructor's 22
 * entries therefore keep positions 0 to 21.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20061 extends PS19001 {

    public PS20061() {
        mUartVersion = 1;

        // Sets the inherited skip list to exactly these five letters, replacing any list the
        // superclass constructor set.
        mSkipList = new char[]{'K', 'M', 'N', 'O', 'P'};

        // Three entries share the second argument 2130903105 and differ in their fifth argument:
        // 5, 3 and 6.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 1, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 99),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 1, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 1, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 1, 1, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 1, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903105, 0, 1, 5, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 1, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903105, 0, 1, 3, 0, 0),
                new PkParameter(2131886723, 2130903105, 0, 1, 6, 0, 0),
                new PkParameter(2131886747, 2130903318, 0, 1, 2, 1, 0),
        };
    }

    // Appends the product's system learn and system config parameters
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo mPKProductInfo) {
        mParameters = concatAll( mParameters, mPKProductInfo.getSystemLearn() , mPKProductInfo.getSystemConfig() );
    }

}
