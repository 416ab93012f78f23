/*
 * Configures a PS19001-based variant with UART version 0, a Normal table and a 19-row main
 * parameter table. mParametersHall and mSkipList are not assigned, so the PS19001 values remain.
 * initParameters extends mParameters with the product info's learn and config arrays. Both light
 * commands are the same toggle, and only pedBtnVisible reports View.VISIBLE.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22043 extends PS19001 {

    public PS22043() {
        // This variant is set to 0, while the other classes here set mUartVersion to 1.
        mUartVersion = 0;

        // These rows match the first argument of rows two and three of mParameters. They differ in
        // the second argument and in the last, which is 99 here and 0 there.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)
        };

        // The trailing comma after the last row adds no element, so the table has 19 rows.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903268, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903268, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Replaces mParameters with the concatAll result, so a repeated call would pass the
        // extended array back in.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * Both light methods create the same PkUartV1 command, so the call alone does not choose on or
     * off.
     */
    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    /**
     * View.GONE hides the button and removes it from layout, and the light button is hidden the
     * same way.
     */
    @Override
    public int extDevBtnVisible() {
        return View.GONE;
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
