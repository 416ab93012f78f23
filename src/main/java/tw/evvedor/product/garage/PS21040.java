/*
 * Defines a profile on PS20038 with a 20-entry parameter table, UART version 1 and an empty skip
 * list. It follows the same sequence as the other garage profiles: the constructor fixes the table
 * head, and initParameters later appends the product's learn and config arrays. Light on and off
 * share one toggle command. The light and external-device buttons are shown, and the pedBtnVisible
 * button is gone. PS21081 extends this class, so this constructor also runs before PS21081's.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21040 extends PS20038 {
    
    /**
     * The superclass constructor runs before these assignments. When PS21081 is constructed, this
     * 20-entry table is built and then replaced by PS21081's own table.
     */
    public PS21040 () {
        mUartVersion = 1;
        mSkipList = new char[] {};
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 1, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886662, 2130903073, 0, 6, 0, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903182, 0, 1, 1, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886723, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886775, 2130903351, 0, 1, 2, 0, 0),
                new PkParameter(2131886682, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886638, 2130903054, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // The fully qualified type is needed because PkParameter here names the tw.evvedor class.
        // Learn entries are placed ahead of config entries.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * Returns a new toggle command on each call. lightOff returns the same text.
     */
    @Override
    public IpkCmd lightOn () {return new PkUartV1("LIGHT TOGGLE");}
    @Override
    public IpkCmd lightOff () {return new PkUartV1("LIGHT TOGGLE");}

    @Override
    public int lightBtnVisible () {
        return View.VISIBLE;
    }

    /**
     * GONE takes the button out of the layout instead of leaving blank space.
     */
    @Override
    public int pedBtnVisible () {
        return View.GONE;
    }

    /**
     * Shows the external-device button.
     */
    @Override
    public int extDevBtnVisible () {
        return View.VISIBLE;
    }
}
