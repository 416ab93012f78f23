/*
 * Describes a device profile that replaces three inherited settings in its constructor and widens
 * its parameter table during setup. The constructor's 15-entry table becomes the head of
 * mParameters. initParameters must run after construction to append the product's system learn and
 * config arrays. The class changes only the external-device button's visibility and inherits every
 * other behavior from PS19076.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21025 extends PS19076 {
    
    /**
     * The implicit superclass constructor runs first, so these assignments overwrite whatever
     * PS19076 stored for the UART version, the skip list and the parameter table.
     */
    public PS21025 () {
        mUartVersion = 1;
        mSkipList = new char[] {'B','D','G'};
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 4),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 4),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 4),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 4),
                new PkParameter(2131886739, 2130903299, 0, 1, 0, 0, 2),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 1),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 8),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 3),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 2),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 9),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 6),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 6),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 1),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 1),
                new PkParameter(2131886640, 2130903121, 0, 2, 0, 0, 2)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // The array type is fully qualified because the simple name PkParameter refers to the
        // tw.evvedor import. The learn array is passed before the config array.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * Shows the external-device button. The light and pedBtnVisible results stay as PS19076
     * defines them.
     */
    @Override
    public int extDevBtnVisible () {
        return View.VISIBLE;
     }
}
