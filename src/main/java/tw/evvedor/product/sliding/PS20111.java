/*
 * Product profile that subclasses PS18028, replacing its parameter table with a fixed list of
 * twelve entries and changing which panels show. The constructor fills mParameters, initParameters
 * then grows that table with the product info's system config, and the four visibility methods
 * return fixed View constants to whatever asks for them.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20111 extends PS18028 {
    /**
     * The body runs after the PS18028 constructor, so these assignments replace the parent's
     * mUartVersion and mParameters. mSkipList is not assigned here and keeps whatever value the
     * parent left in it.
     */
    public PS20111() {
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886707, 2130903270, 0, 6, 5, 1, 0),
                new PkParameter(2131886665, 2130903270, 0, 6, 2, 1, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903341, 0, 6, 2, 1, 0),
                new PkParameter(2131886633, 2130903164, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903164, 0, 1, 0, 0, 0),
                new PkParameter(2131886660, 2130903164, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903164, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Only the config array is passed here, with no learn array as the sibling profiles pass.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemConfig()});
    }

    @Override public int pedBtnVisible() { return View.GONE; }
    @Override public int extDevBtnVisible() { return View.GONE; }
    @Override public int devStatusBatteryVisible() { return View.VISIBLE; }
    @Override public int devStatusPanelVisible() { return View.VISIBLE; }
}
