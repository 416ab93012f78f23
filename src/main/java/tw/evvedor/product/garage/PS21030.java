/*
 * Sets up a device profile over PS20038 with a 22-entry parameter table, UART version 1 and an
 * empty skip list. Product-specific entries are added to the table after construction. Light on
 * and light off both map to one toggle command. The light and external-device buttons are shown,
 * and the button governed by pedBtnVisible is removed from the layout. Each call to initParameters
 * extends the current table, so it is meant to run once after the constructor.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21030 extends PS20038 {

    /**
     * This runs after PS20038's constructor, so these values replace the inherited ones. The skip
     * list becomes an empty array rather than keeping the superclass value or becoming null.
     */
    public PS21030 () {
        mSkipList = new char[] {};
        mUartVersion = 1;
        mParameters = new PkParameter[] {
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 3, 0, 0),
                new PkParameter(2131886739, 2130903306, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886768, 2130903181, 0, 1, 0, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 2, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903336, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 1, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886746, 2130903194, 0, 1, 1, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 1, 0, 0),
                new PkParameter(2131886723, 2130903104, 0, 1, 4, 0, 0),
                new PkParameter(2131886696, 2130903139, 0, 1, 1, 0, 0),
                new PkParameter(2131886684, 2130903088, 0, 1, 0, 0, 0),
                new PkParameter(2131886682, 2130903142, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // concatAll receives the current mParameters as its first argument. A second call would
        // therefore start from the already extended array instead of the 22-entry constructor
        // table.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * Each call builds a new PkUartV1 from the toggle text. lightOff below sends identical text,
     * so the command itself carries no on or off distinction.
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
     * View.GONE hides the button and also frees its space in the layout, unlike View.INVISIBLE.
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
