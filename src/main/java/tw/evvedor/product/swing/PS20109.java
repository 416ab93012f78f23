/*
 * Describes one product model as a subclass of PS20007. The constructor replaces the inherited
 * UART version, skip list and built-in parameter table. Later, initParameters extends that table
 * with entries taken from the product info, and extDevBtnVisible reports GONE.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20109 extends PS20007 {
    public PS20109() {
        mUartVersion = 1;
        // Replaces any inherited list with an empty array.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903339, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903264, 0, 6, 0, true, 2),
                new PkParameter(2131886644, 2130903063, 0, 1, 0, true, 3),
                new PkParameter(2131886772, 2130903214, 0, 6, 0, true, 2),
                new PkParameter(2131886739, 2130903327, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903086, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903346, 0, 6, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886747, 2130903314, 0, 1, 0, true, 2),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Stores the concatAll result in place of the table, so it has to run after the
        // constructor; each further call feeds the already extended table back in.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{
                        info.getSystemLearn(),
                        info.getSystemConfig()
                }
        );
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

}
