/*
 * Derives a variant from PS21068 and replaces every table that PS21068's constructor set, because
 * that constructor runs before this one. The Normal and Hall rows equal PS21068's, so only
 * mParameters differs in content. initParameters and the three visibility methods override PS21068
 * with the same behaviour. The constructor table is extended with the product info's learn and
 * config arrays.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22045 extends PS21068 {

    public PS22045() {
        // Although PS21068 already set these two fields the same way, assigning them again keeps
        // this variant's values fixed if the parent's constructor changes.
        mUartVersion = 1;
        mSkipList = new char[0];

        // These rows equal PS21068's Normal rows but are built as new objects, so this instance
        // does not share those row objects with the parent's constructor output.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99)
        };

        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };

        // This table has 22 rows, and the trailing comma adds no element. It entirely replaces
        // PS21068's 31-row table before initParameters runs.
        mParameters = new PkParameter[]{
                new PkParameter(2131886750, 2130903218, 0, 1, 2, 0, 0),
                new PkParameter(2131886749, 2130903081, 0, 6, 0, 0, 0),
                new PkParameter(2131886717, 2130903231, 0, 6, 24, 0, 99),
                new PkParameter(2131886770, 2130903103, 0, 6, 2, 0, 0),
                new PkParameter(2131886752, 2130903191, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903347, 0, 1, 2, 0, 0),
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
                new PkParameter(2131886692, 2130903200, 0, 1, 0, 0, 0),
        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Passes this class's own table to concatAll, never PS21068's, because the constructor has
        // already overwritten mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * Returns View.GONE, the same as PS21068, and lightBtnVisible also hides its button.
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
