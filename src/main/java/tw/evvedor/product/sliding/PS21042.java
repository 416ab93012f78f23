/*
 * Product profile on PS20043 with an empty skip list and a nineteen-entry parameter table, hiding
 * the ped button and showing the ext-dev button. The constructor sets its fields after the
 * parent's constructor has run. initParameters later combines the table with the product info's
 * learn and config arrays.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21042 extends PS20043 {
    public PS21042() {
        mUartVersion = 1;
        // An empty array, not null, replacing the parent's skip letters.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 6, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 1, 1, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 1, 1, 0),
                new PkParameter(2131886756, 2130903361, 0, 1, 0, 0, 0),
        };
    }

    /**
     * View.GONE both hides the view and frees its layout space.
     */
    @Override public int pedBtnVisible() { return View.GONE; }
    @Override public int extDevBtnVisible() { return View.VISIBLE; }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Learn is passed before config, and the result replaces mParameters. A second call would
        // therefore work on the combined table. Before the first call, the table holds indexes 0
        // to 18.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
