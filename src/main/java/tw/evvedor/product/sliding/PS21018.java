/*
 * Product profile on PS20010 with an empty skip list, a seventeen-entry parameter table, the ped
 * button shown and the ext-dev button gone. initParameters combines the table with the product
 * info's learn and config arrays. PS21021 inherits all of this unchanged.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21018 extends PS20010 {
    public PS21018() {
        mUartVersion = 1;
        // An empty array, not null, replaces the parent's skip letters.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 1, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903193, 0, 1, 1, 0, 0),
                new PkParameter(2131886683, 2130903193, 0, 1, 2, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903360, 0, 1, 0, 0, 0),
        };
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    /**
     * View.GONE removes the view from layout entirely, not just from sight.
     */
    @Override public int extDevBtnVisible() { return View.GONE; }
    /**
     * The combined result replaces mParameters, and the learn entries are passed ahead of the
     * config entries. Calling twice would combine onto the already extended table.
     */
    @Override public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
