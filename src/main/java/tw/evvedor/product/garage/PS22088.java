/*
 * Configures a garage-door model on P801U. Unlike the other classes shown here, the constructor
 * leaves mSkipList untouched, so whatever the P801U constructor set stays in effect. It sets only
 * the UART version and a 21-entry table. initParameters appends the product info arrays, and the
 * overrides show all three queried buttons and return one toggle command for both light actions.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22088 extends P801U {
    public PS22088() {
        // Set after the P801U constructor, so it replaces that constructor's UART version.
        mUartVersion = 1;
        // 21 fixed entries, the longest table among these classes, which initParameters keeps
        // first.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886633, 2130903168, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903168, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903329, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903066, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903204, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903247, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903233, 0, 6, 6, 0, 0),
                new PkParameter(2131886707, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886665, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886713, 2130903222, 0, 6, 0, 0, 0),
                new PkParameter(2131886672, 2130903222, 0, 6, 2, 0, 0),
                new PkParameter(2131886754, 2130903355, 0, 6, 3, 0, 0),
                new PkParameter(2131886755, 2130903355, 0, 6, 3, 0, 0),
                new PkParameter(2131886733, 2130903296, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903122, 0, 1, 0, 0, 0),
                new PkParameter(2131886632, 2130903053, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903116, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Learn and then config follow the fixed entries. The array type is fully qualified
        // because the import binds PkParameter to the tw.evvedor class.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        // Returns VISIBLE, so unlike PS22087 this button is shown.
        return View.VISIBLE;
    }

    @Override
    public IpkCmd lightOn() {
        // Uses the same toggle text as lightOff.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }
}
