/*
 * Product profile on PS20043 with a twenty-entry parameter table and its own button visibility.
 * The constructor replaces mUartVersion and mParameters while leaving mSkipList as the parent set
 * it. initParameters then grows the table with the product info's learn and config arrays, and the
 * three visibility methods return fixed View constants.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21014 extends PS20043 {
    /**
     * The body runs after the PS20043 constructor, so these assignments override the parent's
     * values.
     */
    public PS21014() {
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903328, 0, 6, 4, 0, 0),
                new PkParameter(2131886770, 2130903099, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 3, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886722, 2130903152, 0, 6, 1, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 3, 0, 0),
                new PkParameter(2131886693, 2130903205, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903120, 0, 1, 0, 0, 0),
                new PkParameter(2131886725, 2130903130, 0, 1, 2, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Learn comes before config in the array passed in. The result replaces mParameters, so
        // calling again builds on the combined table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    /**
     * View.GONE hides the view and removes it from layout, unlike View.INVISIBLE, which keeps its
     * space.
     */
    @Override public int extDevBtnVisible() { return View.GONE; }
    @Override public int lightBtnVisible() { return View.VISIBLE; }
}
