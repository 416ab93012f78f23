/*
 * Gives the PS19016 product a 20-entry main table, UART version 1 and two alternative two-entry
 * tables, building on PS18055. All three arrays are assigned after the superclass constructors, so
 * they replace anything set there. initParameters appends the product info's learned and config
 * entries to the main table only.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19016 extends PS18055 {

    public PS19016() {

        mUartVersion = 1;
        // Every entry has 0 as its sixth argument, and positions 1 and 2 match mParametersNormal
        // exactly.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903200, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
        };

        // Same two entries as positions 1 and 2 of the main table, held as a separate array.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
        };

        // Same first arguments as mParametersNormal, but with second argument 2130903261 and 10, 5
        // in place of 2, 0.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // mParametersNormal and mParametersHall are left as the constructor built them.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
}
