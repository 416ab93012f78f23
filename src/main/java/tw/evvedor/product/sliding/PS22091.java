/*
 * Sets up a sliding product as a subclass of PS22060, repeating its UART version, empty skip list,
 * visibility results and initParameters logic. Its 22-entry table matches the PS22060 table except
 * for the ninth entry, whose fifth argument is 4 instead of 6.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22091 extends PS22060 {
    public PS22091() {
        // PS22060's constructor runs inside super() and builds its own table, which the assignment
        // below then discards.
        super();
        mUartVersion = 1;
        mSkipList = new char[0];
        // The inherited entries are replaced, not merged, so this array alone sets the table
        // before initParameters runs.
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
                new PkParameter(2131886733, 2130903283, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903179, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903192, 0, 1, 1, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903110, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903110, 0, 1, 1, 0, 0),
                new PkParameter(2131886743, 2130903308, 0, 6, 4, 0, 0),
                new PkParameter(2131886642, 2130903192, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // Same append as PS22060, applied to this class's table: the local entries, then learn,
        // then config.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // GONE, matching PS22060's result for this button.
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
