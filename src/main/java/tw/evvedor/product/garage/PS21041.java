/*
 * Sets up a profile on PS19071 with a 14-entry parameter table, the smallest in this group, plus
 * UART version 1 and an empty skip list. initParameters must follow construction to append the
 * product's learn and config arrays after those 14 entries. Both light commands share one toggle
 * text. The light and external-device buttons are visible, and the pedBtnVisible button is removed
 * from the layout.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21041 extends PS19071 {
    
    /**
     * This runs after PS19071's constructor and replaces its UART version, skip list and table.
     */
    public PS21041 () {
        mUartVersion = 1;
        mSkipList = new char[] {};
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903304, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903234, 0, 1, 1, 0, 0),
                new PkParameter(2131886691, 2130903197, 0, 6, 2, 0, 0),
                new PkParameter(2131886690, 2130903197, 0, 6, 2, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903180, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // Passing mParameters as the head keeps the 14 constructor entries at indices 0 to 13
        // ahead of the appended arrays.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * The same toggle text is used for both light methods, and each call allocates a new command.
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
     * GONE hides the button and removes its space from the layout.
     */
    @Override
    public int pedBtnVisible () {
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible () {
        return View.VISIBLE;
    }
}
