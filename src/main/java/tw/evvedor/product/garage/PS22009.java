/*
 * Configures a garage-door model derived from PS21076, and the constructor replaces the inherited
 * UART version, skip list and parameter table. The overrides hide the button reported by
 * pedBtnVisible, show the light and external-device buttons, and make both light calls return the
 * same toggle command. initParameters extends the table with arrays taken from a product info
 * object.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22009 extends PS21076 {
    public PS22009() {
        // Assigned after the PS21076 constructor has run, so these values override its own.
        mUartVersion = 1;
        mSkipList = new char[]{};
        // Twelve fixed entries, which stay first when initParameters appends the info arrays.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886674, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903304, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Reassigns mParameters from its current value, so the learn array follows the fixed
        // entries and the config array comes last.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public IpkCmd lightOn() {
        // Uses the same text as lightOff, so the returned command carries only the toggle text and
        // no on or off state.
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
