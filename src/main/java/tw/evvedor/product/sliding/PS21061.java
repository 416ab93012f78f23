/*
 * Product profile on PS20037 with an empty skip list and a twenty-two-entry parameter table,
 * showing the ped and ext-dev buttons and hiding the light button. The constructor replaces the
 * parent's skip list, mUartVersion and mParameters. initParameters later combines the table with
 * the product info's learn and config arrays and stores the result in mParameters.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21061 extends PS20037 {
    public PS21061() {
        // The two assignments are independent, so their order here does not matter. The empty
        // array replaces the parent's skip letters rather than nulling them.
        mSkipList = new char[]{};
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903096, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903353, 0, 1, 2, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 11, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886709, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886667, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
        };
    }

    @Override public int pedBtnVisible() { return View.VISIBLE; }
    @Override public int extDevBtnVisible() { return View.VISIBLE; }
    /**
     * View.GONE hides the light button and frees its layout space.
     */
    @Override public int lightBtnVisible() { return View.GONE; }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Takes the current mParameters as input, so a second call would combine onto the already
        // extended table. Before the first call, the table spans indexes 0 to 21.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(), productInfo.getSystemConfig()});
    }
}
