/*
 * Gives the PS18014 product a 26-entry parameter table and UART version 1 on top of P190U, leaving
 * all other behavior to that class. initParameters later appends the product info's learned and
 * config entries, so the table is complete only after that call.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18014 extends P190U {

    public PS18014() {

        mUartVersion = 1;
        // The pairs 2131886707/2131886665, 2131886713/2131886672 and 2131886705/2131886661 have
        // identical remaining arguments, so editing one member of a pair leaves the two out of
        // step unless the other is edited too.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 1, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 9),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 9),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 1, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 1, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 1, 1, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886709, 2130903241, 0, 6, 0, 0, 0),
                new PkParameter(2131886710, 2130903235, 0, 6, 3, 1, 0),
                new PkParameter(2131886667, 2130903241, 0, 6, 2, 0, 0),
                new PkParameter(2131886668, 2130903235, 0, 6, 3, 1, 0),
                new PkParameter(2131886757, 2130903363, 0, 6, 1, 1, 0),
                new PkParameter(2131886756, 2130903358, 0, 6, 4, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 1, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 1, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // Reassigns the field from itself plus the learned and config entries, so the
        // constructor's table must already be in place, which it is once construction has
        // finished.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
	
}
