/*
 * Defines a garage-door model on PS17088, and the constructor replaces the inherited skip list,
 * UART version and parameter table. initParameters appends the learn and config arrays from a
 * product info object behind those fixed entries. The overrides hide the button reported by
 * pedBtnVisible, show the light and external-device buttons, and return the same toggle command
 * for light on and off.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23003 extends PS17088 {
    public PS23003() {
        // The PS17088 constructor has already run, so these assignments overwrite its values and
        // leave an empty skip list.
        mSkipList = new char[]{};
        mUartVersion = 1;
        // 13 fixed entries, with the learn and config arrays appended behind them by
        // initParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886741, 2130903304, 0, 2, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903254, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Each call takes the current mParameters as its first part, so the fixed entries stay in
        // front.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        // View.GONE hides the button and removes it from the layout.
        return View.GONE;
    }

    @Override
    public IpkCmd lightOn() {
        // Returns the same toggle command as lightOff.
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
