/*
 * Sets up a swing product model over PS22045 by overwriting the inherited UART version, skip list,
 * Normal and Hall pairs and base parameter table during construction. initParameters then joins
 * that table with two arrays taken from PkProduct.PKProductInfo. The three visibility methods
 * return constant View values. Because PS22045's constructor runs first, every assignment here
 * overrides it.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22064 extends PS22045 {
    public PS22064() {
        mUartVersion = 1;

        // An empty, non-null array, so callers iterating the skip list do nothing.
        mSkipList = new char[] {};

        // The Normal and Hall pairs use the same first values, but neither value appears anywhere
        // in mParameters below.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99)};
        mParametersHall = new PkParameter[]{new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)};

        // This table has 22 entries, and its third entry is the only one here with 24 as its fifth
        // argument and 99 as its last.
        mParameters = new PkParameter[]{new PkParameter(2131886759, 2130903218, 0, 6, 2, 0, 0),
                new PkParameter(2131886749, 2130903081, 0, 6, 0, 0, 0),
                new PkParameter(2131886717, 2130903231, 0, 6, 24, 0, 99),
                new PkParameter(2131886770, 2130903103, 0, 6, 2, 0, 0),
                new PkParameter(2131886752, 2130903191, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903347, 0, 1, 1, 0, 0),
                new PkParameter(2131886680, 2130903217, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903206, 0, 1, 1, 0, 0),
                new PkParameter(2131886664, 2130903250, 0, 1, 2, 0, 0),
                new PkParameter(2131886706, 2130903250, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903114, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903114, 0, 1, 0, 0, 0),
                new PkParameter(2131886692, 2130903200, 0, 1, 0, 0, 0)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Each call passes the current table first and the learn array before the config array, so
        // the base entries keep their positions at the front of the arguments.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // GONE removes the view from layout, not just from sight.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        // The light control is hidden in the same way.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // The ped control is shown whatever the parameters hold.
        return View.VISIBLE;
    }

}
