/*
 * Configures a garage-door model that extends PS22008 and overrides the same members with the same
 * visibility and light-command results. The constructor still reassigns every field. Its table
 * repeats PS22008's, but adds one more entry in ninth place and uses a different second argument
 * in the entry after it. initParameters then appends the product info arrays.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22074 extends PS22008 {
    public PS22074() {
        // Runs after the PS22008 constructor, so the 16-entry table built there is replaced by
        // this one.
        mSkipList = new char[]{};
        mUartVersion = 1;
        // 17 fixed entries, which precede the learn and config arrays once initParameters runs.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886674, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903306, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886682, 2130903144, 0, 1, 0, 0, 0),
                new PkParameter(2131886720, 2130903049, 0, 6, 2, 0, 0),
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
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Identical to the inherited PS22008 method, so the learn and then config arrays follow
        // the fixed entries.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public IpkCmd lightOn() {
        // Both light methods return the same toggle text.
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
