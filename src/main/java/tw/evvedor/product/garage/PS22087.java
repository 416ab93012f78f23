/*
 * Defines a garage-door model on PS21037. The constructor overwrites the inherited UART version,
 * skip list and parameter table. initParameters later joins that table with the learn and config
 * arrays of a product info object. The overrides hide the button reported by pedBtnVisible, show
 * the light and external-device buttons, and return one toggle command for both light actions.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22087 extends PS21037 {
    public PS22087() {
        // Assigned after the PS21037 constructor, replacing its values, so the skip list becomes
        // empty.
        mUartVersion = 1;
        mSkipList = new char[]{};
        // 15 fixed entries, kept ahead of the info arrays by initParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903253, 0, 1, 2, 0, 0),
                new PkParameter(2131886717, 2130903232, 0, 6, 6, 0, 0),
                new PkParameter(2131886707, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886665, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886636, 2130903311, 0, 2, 0, 0, 0),
                new PkParameter(2131886727, 2130903116, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The combined array replaces mParameters, in the order fixed entries, system learn, then
        // system config.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        // View.GONE hides the button and frees its layout space.
        return View.GONE;
    }

    @Override
    public IpkCmd lightOn() {
        // Returns the same toggle text as lightOff.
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
