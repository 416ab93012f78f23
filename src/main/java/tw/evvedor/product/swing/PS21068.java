/*
 * Sets up one product variant on top of PS20098 by replacing its parameter tables, its UART
 * version and its button visibility answers. The constructor fills mParameters, mParametersNormal
 * and mParametersHall with fixed PkParameter rows. initParameters later extends mParameters with
 * the two arrays a PKProductInfo supplies, so it has to run after construction, once product info
 * is available. The visibility methods hide the external-device and light buttons and show the one
 * that pedBtnVisible reports.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21068 extends PS20098 {

    /**
     * Java runs the PS20098 constructor first, so each field assigned here overrides what the
     * superclass stored. Any field not touched here keeps its inherited value.
     */
    public PS21068() {
        mUartVersion = 1;
        // The array is empty rather than null, so the inherited skip list is replaced by one of
        // length zero.
        mSkipList = new char[0];

        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99)
        };

        // These two rows share their first arguments with the Normal rows and with the third and
        // fourth rows of mParameters. Their later arguments carry different values.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };

        // This is the full 31-row table, and initParameters passes it to concatAll as the first
        // part.
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886713, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886672, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886712, 2130903288, 0, 6, 2, 0, 0),
                new PkParameter(2131886671, 2130903288, 0, 6, 2, 0, 0),
                new PkParameter(2131886711, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886670, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886705, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886633, 2130903166, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903166, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903109, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903109, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903362, 0, 1, 4, 0, 0)
        };
    }

    /**
     * Passes the constructor table, then the learn and config arrays of productInfo, to concatAll
     * and stores the result. A second call would feed the already-replaced array back in.
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // The fully qualified type avoids a clash with the imported
        // tw.evvedor.product.PkParameter.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * View.GONE hides the button and frees its layout space. lightBtnVisible does the same, while
     * pedBtnVisible returns View.VISIBLE.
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
