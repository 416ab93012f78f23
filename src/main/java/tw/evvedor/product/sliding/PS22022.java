/*
 * Describes one product model derived from PS21039 with version 1 and a 10-entry parameter table.
 * initParameters appends only the product info's config group, not a learn group. The skip list is
 * never set here, so it keeps whatever PS21039 assigns. Only the ped button is visible.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22022 extends PS21039 {
    public PS22022() {
        mUartVersion  = 1;
        // Unlike most entries, the fourth has second value 0 and third value 4. The last two carry
        // third values 13 and 14. Two entries share 2130903051 with fifth value 50.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903069, 0, 1, 1, 0, 0),
                new PkParameter(2131886747, 2130903319, 0, 1, 0, 0, 0),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903051, 0, 6, 50, 0, 0),
                new PkParameter(2131886761, 2130903051, 0, 6, 50, 0, 0),
                new PkParameter(2131887648, 2130903173, 13, 6, 0, 0, 0),
                new PkParameter(2131887647, 2130903173, 14, 6, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The array holds just one group, the config group, so nothing from the learn group
        // reaches mParameters.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemConfig(),
        };
        // concatAll's return replaces mParameters, so readers see the base table followed by what
        // concatAll built from the config group.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE hides the button and removes its space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // This is the only one of the three button getters that returns VISIBLE.
        return View.VISIBLE;
    }
}
