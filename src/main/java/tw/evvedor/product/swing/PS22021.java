/*
 * Configures a PS19016-based variant by replacing its UART version and its three PkParameter
 * tables in the constructor. These assignments run after the PS19016 constructor and override it.
 * initParameters appends the product info's learn and config arrays to mParameters through
 * concatAll. The visibility methods hide the external-device and light buttons and report
 * View.VISIBLE for the one that pedBtnVisible covers.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22021 extends PS19016 {

    public PS22021() {
        // Set after the superclass constructor has run, so this value replaces whatever PS19016
        // chose.
        mUartVersion = 1;

        // This table has 20 rows and becomes the first input to concatAll in initParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903216, 0, 6, 2, 0, 0),
                new PkParameter(2131886661, 2130903216, 0, 6, 2, 0, 0),
                new PkParameter(2131886644, 2130903068, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886734, 2130903158, 0, 6, 2, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0)
        };

        // These rows share their first two arguments with rows two and three of mParameters. They
        // differ in the fifth argument (2 against 1) and in the last (99 against 0).
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99)
        };

        // These rows are the same as the Hall rows that PS21068 and PS21080 build.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Replaces mParameters with the combined array, so each further call would start from the
        // extended table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * View.GONE removes the button from the layout, and lightBtnVisible does the same.
     */
    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

}
