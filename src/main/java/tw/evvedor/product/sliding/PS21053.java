/*
 * Product profile on PS19030 with an empty skip list and a seventeen-entry parameter table,
 * showing the ped and ext-dev buttons and hiding the light button. initParameters combines that
 * table with the product info's learn and config arrays and stores the result back in mParameters.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21053 extends PS19030 {
    /**
     * Runs after the PS19030 constructor, so these three assignments override the parent's values;
     * the skip list becomes an empty array rather than null.
     */
    public PS21053() {
        mUartVersion = 1;
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
        };
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    @Override public int extDevBtnVisible() { return View.VISIBLE; }
    /**
     * View.GONE hides the view and removes it from layout.
     */
    @Override public int lightBtnVisible() { return View.GONE; }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Learn entries are passed ahead of config entries. Since the current table is the input,
        // calling again would build on the already combined table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
