/*
 * Configures one garage-door model on top of PS20130. The constructor overwrites the inherited
 * fields with this model's values, and the overrides choose which buttons are visible and which
 * commands the light buttons return. initParameters then appends the learn and config arrays from
 * a product info object to the fixed table.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22008 extends PS20130 {
    public PS22008() {
        // The PS20130 constructor runs first, so these assignments replace whatever it stored, and
        // the skip list ends up empty.
        mSkipList = new char[]{};
        mUartVersion = 1;
        // Fixed table of 16 entries that becomes the leading part of the list built by
        // initParameters.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886674, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903306, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886720, 2130903331, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 1, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 1, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886675, 2130903127, 0, 1, 1, 0, 0),
                new PkParameter(2131886750, 2130903336, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903181, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public IpkCmd lightOn() {
        // Uses the same toggle text as lightOff, so both methods yield identical commands.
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

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The result is ordered as fixed table, system learn, then system config. The array type
        // is fully qualified because the import binds PkParameter to the tw.evvedor class.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }
}
