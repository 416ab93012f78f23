/*
 * Describes one product model derived from PS20037, setting a two-character skip list, version 1
 * and a 24-entry parameter table in the constructor. initParameters then passes that table and the
 * product info's learn and config groups to concatAll and keeps the result. No light command is
 * overridden, so PS20037 supplies those. The getters show the external-device and ped buttons and
 * hide the light button.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21071 extends PS20037 {
    public PS21071() {
        // Both 'I' and 'J' are listed. This assignment replaces the parent's value because super()
        // has already run.
        mSkipList     = new char[] { 'I', 'J' };
        mUartVersion  = 1;
        // The table is grouped as 15 entries, a blank line, then 9 more. Entries 2131886736,
        // 2131886737 and 2131886730 all share second value 2130903189.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903353, 0, 1, 2, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 11, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903241, 0, 1, 0, 0, 0),
                new PkParameter(2131886710, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886664, 2130903241, 0, 1, 2, 0, 0),
                new PkParameter(2131886668, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),

                new PkParameter(2131886723, 2130903111, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903111, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The learn group comes before the config group, and this order is passed on to concatAll.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        };
        // mParameters now points to the combined array. Repeated calls would combine onto it
        // again, since nothing resets it first.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public int extDevBtnVisible() {
        // A return of View.VISIBLE leaves the button shown and in layout.
        return View.VISIBLE;
    }

    @Override
    public int lightBtnVisible() {
        // A return of View.GONE hides the button and removes its space.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
