/*
 * Builds a PS20088-derived variant whose constructor sets the UART version, a Normal table and the
 * main parameter table. mParametersHall and mSkipList stay as PS20088 leaves them. initParameters
 * extends mParameters with the product info's learn and config arrays. The light commands are a
 * single toggle, even though lightBtnVisible hides the light button.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22027 extends PS20088 {

    public PS22027() {
        mUartVersion = 1;

        // The trailing comma after the last row is legal Java and adds no element, so this table
        // holds two rows.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
        };

        // This table has 20 rows. Rows two and three already end in 99, and they differ from the
        // Normal rows only in the second argument.
        mParameters = new PkParameter[]{
                new PkParameter(2131886750, 2130903218, 0, 1, 0, 0, 0),
                new PkParameter(2131886707, 2130903276, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903276, 0, 6, 1, 0, 99),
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
                new PkParameter(2131886692, 2130903201, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903153, 0, 6, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Stores the result of concatAll over this table and the learn and config arrays, so it
        // depends on the constructor having run first.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * lightOff and lightOn return identical PkUartV1 commands, so the state reached does not
     * depend on which one is called.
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
     * View.GONE hides the button and frees its layout space, and lightBtnVisible below behaves the
     * same.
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
