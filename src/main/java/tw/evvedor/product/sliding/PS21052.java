/*
 * Product profile on PS19033 with an empty skip list and a twenty-one-entry parameter table,
 * showing the ped button and hiding the ext-dev and light buttons. The constructor sets
 * mUartVersion, mSkipList and mParameters after the parent constructor runs. initParameters then
 * combines the table with the product info's learn and config arrays, and the three visibility
 * overrides return fixed View constants.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21052 extends PS19033 {
    public PS21052() {
        mUartVersion = 1;
        // An empty array, not null, replaces the parent's skip letters.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886672, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903292, 0, 6, 3, 0, 0),
                new PkParameter(2131886775, 2130903288, 0, 1, 2, 0, 0),
                new PkParameter(2131886707, 2130903269, 0, 6, 4, 0, 0),
                new PkParameter(2131886665, 2130903269, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903283, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903179, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903110, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903110, 0, 1, 1, 0, 0),
                new PkParameter(2131886743, 2130903308, 0, 6, 4, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // The result replaces mParameters. Because the current table is the input, a second call
        // would combine onto the already extended table rather than the twenty-one constructor
        // entries.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    @Override public int extDevBtnVisible() { return View.GONE; }
    /**
     * View.GONE hides the light button and frees its layout space.
     */
    @Override public int lightBtnVisible() { return View.GONE; }
}
