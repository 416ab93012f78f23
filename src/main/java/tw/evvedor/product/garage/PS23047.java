/*
 * Configures a garage product derived from PS22008. After super() has run, the constructor sets
 * the skip list, the UART version and a seventeen-entry parameter table. initParameters later
 * appends the product info's learn and config parameters to that table. The light on and off
 * methods return the same toggle command, the light and external device buttons are visible, and
 * the pedestrian button is gone.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23047 extends PS22008 {
    public PS23047() {
        // Must stay first: the three assignments that follow replace the values the parent
        // constructor set.
        super();
        // The order of these three assignments has no effect, since none of them reads another.
        mSkipList = new char[]{};
        mUartVersion = 1;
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
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Each call rebuilds mParameters from its current contents, so a repeated call passes the
        // already combined table back in.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(),
                        pkProductInfo.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        // Each call returns a new command object, and on and off differ only in which method was
        // called.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }
}
