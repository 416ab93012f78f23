/*
 * Sets up a product variant derived from PS20088 by overwriting the inherited skip list, UART
 * version, normal parameter pair and base parameter table. Once product info is available,
 * initParameters appends that info's system learn and config entries to the base table. Unlike
 * PS23017 and PS23065, it never assigns mParametersHall, so that field keeps whatever PS20088's
 * constructor left there. The light and external device buttons are hidden, and the one behind
 * pedBtnVisible is shown.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23018 extends PS20088 {
    public PS23018() {
        // These assignments run after PS20088's constructor and replace its values for the same
        // fields.
        mSkipList = new char[] {};

        mUartVersion = 1;

        // Same pair as PS23017's Normal table except that the sixth argument is 0 instead of 1 in
        // both entries.
        mParametersNormal = new PkParameter []{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)
        };
        // 20-entry base table; it is assigned after mParametersNormal, but neither assignment
        // reads the other, so their order does not matter.
        mParameters = new PkParameter[] {
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903326, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903157, 0, 6, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // mParameters is both read and overwritten here, so repeated calls would keep appending
        // the info's entries to an already extended table.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int lightBtnVisible() {
        // GONE removes the button from layout entirely rather than leaving an empty gap.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }
}
