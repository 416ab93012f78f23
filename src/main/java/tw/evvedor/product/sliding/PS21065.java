/*
 * Describes one product model by specialising PS20037 with its own version number, a one-letter
 * skip list and a 24-entry parameter table. initParameters then extends that table with the
 * product info's learn and config groups. The light commands are not overridden, so they come from
 * PS20037. The three visibility getters show the external-device and ped buttons and hide the
 * light button.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21065 extends PS20037 {
    public PS21065() {
        // This runs after the implicit super() call and replaces the parent's skip list with the
        // single character 'I'.
        mSkipList     = new char[] { 'I' };
        mUartVersion  = 1;
        // The blank line splits the table into a first run of 15 entries and a second run of 9.
        // Only the third entry carries 1 in both its fifth and sixth arguments; all the others
        // have 0 in the sixth.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 1, 1, 0),
                new PkParameter(2131886770, 2130903096, 0, 1, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903353, 0, 1, 2, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 11, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886709, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886667, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),

                new PkParameter(2131886727, 2130903111, 0, 1, 0, 0, 0),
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
        // The learn group goes before the config group, and concatAll receives them in that order.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        };
        // concatAll's result becomes mParameters, so every later read sees the base table plus
        // both groups. Calling this again would start from the already combined table.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public int extDevBtnVisible() {
        // Unlike the light button, this one is shown.
        return View.VISIBLE;
    }

    @Override
    public int lightBtnVisible() {
        // View.GONE removes the button from layout, so it takes no space.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
