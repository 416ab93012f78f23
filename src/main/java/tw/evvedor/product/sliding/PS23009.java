/*
 * Configures a sliding product on PS21061 with a 22-entry parameter table, UART version 1 and no
 * skip characters. initParameters then extends that table with the product info's learn and config
 * arrays, so it must run after construction. The visibility methods show the extDev and ped
 * buttons and hide the light button.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23009 extends PS21061 {
    public PS23009(){
        // The parent constructor runs first; the fields set after it replace the PS21061 values.
        super();
        mSkipList = new char[0];
        mUartVersion = 1;
        // The whole inherited table is replaced by these 22 entries, in the order written.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903070, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903096, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903344, 0, 6, 3, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 11, 0, 0),
                new PkParameter(2131886733, 2130903284, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886709, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886667, 2130903235, 0, 6, 2, 0, 0),
                new PkParameter(2131886743, 2130903309, 0, 6, 1, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903336, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // concatAll receives the local table, then learn, then config, and its result becomes
        // mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // VISIBLE, matching PS22061, PS22070 and PS23001.
        return View.VISIBLE;
    }

    @Override
    public int lightBtnVisible() {
        // GONE is returned for the light button in every class here.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
