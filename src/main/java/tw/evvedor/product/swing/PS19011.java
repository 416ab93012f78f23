/*
 * Gives the PS19011 product its parameter tables on top of PS17062: a 19-entry main table and a
 * two-entry mParametersNormal. mUartVersion is not set here, so it keeps whatever the superclass
 * constructors left. initParameters appends the product info's learned and config entries to the
 * main table.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19011 extends PS17062 {

    public PS19011() {

        // Both entries match positions 1 and 2 of the main table except the fifth argument, 2 here
        // against 1 there.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 1, 99),
        };

        // Assigned after mParametersNormal; the two are separate arrays, so later edits to one do
        // not reach the other.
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
                new PkParameter(2131886739, 2130903325, 0, 6, 0, 1, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 1, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
        };
    }



    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // Only mParameters grows; mParametersNormal keeps its two entries.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
}
