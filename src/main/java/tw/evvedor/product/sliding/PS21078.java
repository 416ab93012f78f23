/*
 * Describes one product model derived from PS18052, with version 1, an empty skip list and a
 * 16-entry parameter table. initParameters extends the table with the learn and config groups from
 * the product info through concatAll. Light commands are inherited unchanged. Of the three
 * buttons, only the ped button is shown.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21078 extends PS18052 {
    public PS21078() {
        // super() has already run, so these values replace the parent's.
        mUartVersion  = 1;
        // The empty array makes loops over the skip list run zero times.
        mSkipList     = new char[] {};
        // The table has 16 entries. Entries 2131886732 and 2131886683 share second value
        // 2130903193 and differ only in the fifth argument (1 against 2).
        mParameters   = new PkParameter[] {
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 1, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903193, 0, 1, 1, 0, 0),
                new PkParameter(2131886683, 2130903193, 0, 1, 2, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The learn group is listed first and the config group second.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        };
        // The combined array returned by concatAll becomes the table everyone reads afterwards.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE hides the button without reserving space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // This is the only button getter returning VISIBLE here.
        return View.VISIBLE;
    }
}
