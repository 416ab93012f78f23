/*
 * Configures a PS17088 variant with UART version 1, a two-letter skip list and a seven-row
 * parameter table. The table starts with the row that PS19042 and PS19046 list second.
 * decodeParameter and encodeParameter are routed to the parent's NewPhase1 methods, and
 * initParameters combines the table with the info's learn and config arrays through concatAll.
 */
package tw.evvedor.product.garage;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20025 extends PS17088 {

    public PS20025() {
        super();

        this.mUartVersion = 1;

        this.mSkipList = new char[] {
                'B',
                'D'
        };

        this.mParameters = new PkParameter[]{
            new PkParameter(2131886697, 2130903311, 0, 1, 1 ,0, 0),
            new PkParameter(2131886694, 2130903311, 0, 1, 2 ,0, 0),
            new PkParameter(2131886683, 2130903311, 0, 1, 3 ,0, 0),
            new PkParameter(2131886739, 2130903304, 0, 1, 1 ,0, 0),
            new PkParameter(2131886637, 2130903189, 0, 1, 0 ,0, 0),
            new PkParameter(2131886644, 2130903056, 0, 1, 0 ,0, 0),
            new PkParameter(2131886693, 2130903202, 0, 1, 3 ,0, 0),
        };
    }

    @Override
    public int[] decodeParameter(String data) {
        // The explicit super call reaches the parent's NewPhase1 decoder, which pairs with
        // encodeParameter below using the same variant.
        return super.decodeParameterNewPhase1(data);
    }

    @Override
    public String encodeParameter(int[] paramValues, Resources res) {
        // The encoder is handed both the values and the Resources object unchanged.
        return super.encodeParameterNewPhase1(paramValues, res);
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        this.mParameters = concatAll(
                this.mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()}
        );
    }
}
