/*
 * Configures a profile on PS20063 with a 15-entry parameter table, UART version 1 and an empty
 * skip list. Product learn and config entries are added after construction. Both light commands
 * send one toggle text. The light and external-device buttons are visible, and the button behind
 * pedBtnVisible is removed from the layout.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21037 extends PS20063 {
    
    /**
     * PS20063's constructor has already run, so these three assignments replace its values. Any
     * table it built is discarded in favor of the array below.
     */
    public PS21037 () {
        mUartVersion = 1;
        mSkipList = new char[] {};
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903329, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903067, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903248, 0, 1, 2, 0, 0),
                new PkParameter(2131886717, 2130903228, 0, 6, 9, 0, 0),
                new PkParameter(2131886691, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886690, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886636, 2130903311, 0, 2, 0, 0, 0),
                new PkParameter(2131886727, 2130903108, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // The table is rebuilt from the current mParameters, so calling this again appends the
        // product arrays a second time after the first set.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * Both light methods return new PkUartV1 objects with the same toggle text.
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
     * GONE removes the button from layout measurement entirely, not just from view.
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
