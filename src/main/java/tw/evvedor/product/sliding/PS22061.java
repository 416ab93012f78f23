/*
 * Sets up a sliding product model derived from PS21053 with UART version 1, no skip characters and
 * its own 18-entry parameter table. initParameters then appends the learn and config entries from
 * the product info. extDevBtnVisible and pedBtnVisible both return VISIBLE, and only the light
 * button is reported as GONE.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22061 extends PS21053 {
    public PS22061(){
        // The parent constructor runs first, so every field assigned after it overrides the
        // PS21053 values.
        super();
        mUartVersion = 1;
        // An empty array rather than null, replacing any skip list the parent set.
        mSkipList = new char[0];
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 1, 0, 0),
                new PkParameter(2131886752, 2130903342, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903354, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903277, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886633, 2130903167, 0, 1, 0, 0, 0),
                new PkParameter(2131886648, 2130903167, 0, 1, 0, 0, 0),
                new PkParameter(2131886660, 2130903167, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903167, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // The result of concatAll over the constructor's table, the learn array and the config
        // array, passed in that order, becomes the new mParameters. It relies on the constructor
        // table still being in place when this is called.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // VISIBLE here, while PS22060 returns GONE from the same method.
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
