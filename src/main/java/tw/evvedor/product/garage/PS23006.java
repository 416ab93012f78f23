/*
 * Configures one garage product as a subclass of PS21081. The constructor overwrites the inherited
 * UART version, skip list and parameter table, and the overrides pick the light command and which
 * buttons show. initParameters must run after construction, because it extends the table the
 * constructor built with the product info's learn and config entries. Both light methods return
 * the same toggle command, so on and off send identical commands.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23006 extends PS21081 {
    /**
     * super() runs first, so the assignments below replace whatever the parent constructor stored
     * in these fields.
     */
    public PS23006() {
        super();
        mUartVersion = 1;
        mSkipList = new char[]{};
        // Twenty entries; initParameters keeps this order and adds the product info's entries
        // after them.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903299, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903254, 0, 1, 1, 0, 0),
                new PkParameter(2131886720, 2130903050, 0, 6, 2, 0, 0),
                new PkParameter(2131886770, 2130903101, 0, 6, 3, 0, 0),
                new PkParameter(2131886662, 2130903073, 0, 6, 0, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903185, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886723, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886775, 2130903351, 0, 1, 2, 0, 0),
                new PkParameter(2131886682, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886638, 2130903055, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Starts from the current mParameters, so a second call would pass the already extended
        // table to concatAll.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(),
                        pkProductInfo.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff() {
        // Identical to lightOn: each call builds a new PkUartV1 with the toggle text.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        // GONE hides the pedestrian button and frees its layout space, unlike INVISIBLE.
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }
}
