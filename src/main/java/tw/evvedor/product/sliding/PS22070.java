/*
 * Configures a sliding product on PS21071 with a 25-entry parameter table, UART version 1 and a
 * skip list holding the single character 'I'. initParameters extends that table with the learn and
 * config arrays from the product info, so it must follow construction. The visibility methods show
 * the extDev and ped buttons and hide the light button.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22070 extends PS21071 {
    public PS22070() {
        // Fields are set after super() so these values replace those assigned by PS21071.
        super();
        // This is the only constructor in these files that puts a character in the skip list;
        // every other one that assigns it uses an empty array.
        mSkipList = new char[]{'I'};
        mUartVersion = 1;
        // The array is built fresh for each instance, so replacing one object's table leaves other
        // instances untouched.
        mParameters = new PkParameter[]{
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
                new PkParameter(2131886727, 2130903106, 0, 1, 0, 0, 0),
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
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // concatAll receives this class's 25 entries plus the learn and then the config array, and
        // its result replaces mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // extDevBtnVisible returns VISIBLE here, as in PS22061, unlike PS22060 where it is GONE.
        return View.VISIBLE;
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
