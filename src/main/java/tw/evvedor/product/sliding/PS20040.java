/*
 * Defines a model derived from PS18040 with mUartVersion 1 and a nine-row parameter table.
 * initParameters extends the table with the system learn and config arrays from the product info.
 * pedBtnVisible always returns View.VISIBLE.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20040 extends PS18040 {

    public PS20040() {
        mUartVersion = 1;

        // The third row's boolean sixth argument selects a different PkParameter constructor
        // overload from the int rows.
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886739, 2130903301, 0, 6, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 1, true, 2),
                new PkParameter(2131886747, 2130903317, 0, 1, 1, 0, 1),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99)


        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        // The value is a constant, so no state or product info affects it.
        return View.VISIBLE;
    }
}
