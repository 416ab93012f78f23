/*
 * Product profile on PS18038 with an empty skip list and a seventeen-entry parameter table. In
 * that table every entry has a nonzero last constructor argument, unlike the other tables
 * alongside it. initParameters combines the table with the product info's learn and config arrays,
 * and two overrides fix the visibility of the ped and ext-dev buttons.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21017 extends PS18038 {
    public PS21017() {
        mUartVersion = 1;
        // An empty array rather than null, replacing whatever skip letters PS18038 set.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 1),
                new PkParameter(2131886644, 2130903062, 0, 1, 4, 0, 8),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 2),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 3),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 4),
                new PkParameter(2131886775, 2130903348, 0, 6, 3, 0, 3),
                new PkParameter(2131886716, 2130903262, 0, 6, 4, 0, 5),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 5),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 1),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 3),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 3),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 4),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 4),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 1),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 1),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 1),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 1),
        };
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    @Override public int extDevBtnVisible() { return View.GONE; }
    /**
     * Takes the current mParameters as its base, so a second call would combine onto the already
     * extended table rather than the seventeen constructor entries. The learn array is passed
     * ahead of the config array.
     */
    @Override public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
