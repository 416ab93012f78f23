/*
 * Configures a product model on top of PS20088. The constructor sets UART version 1, then the
 * normal and hall alternative sets, then a 20-entry main table. extDevBtnVisible and
 * lightBtnVisible report GONE and pedBtnVisible reports VISIBLE. initParameters joins the info's
 * learn and config arrays to the table, and updateParameterList adds no behaviour of its own.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21050 extends PS20088 {

    public PS21050() {
        mUartVersion = 1;
        // The alternative sets are assigned before the main table, but neither assignment reads
        // the other, so the order has no effect within this constructor.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
        };

        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };

        // Entries 1 and 2 hold the same values as the normal set but are separate objects. The
        // main table therefore starts out matching the normal set, yet changing one object leaves
        // the other untouched.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886713, 2130903221, 0, 6, 1, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 1, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 3, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903326, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886692, 2130903201, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Replaces only the main table; the normal and hall sets stay as the constructor built
        // them.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{
                        info.getSystemLearn(),
                        info.getSystemConfig()
                }
        );
    }

    @Override
    public Integer[] updateParameterList(int parameterType, int value) {
        // Returns the superclass result unchanged for the same arguments.
        return super.updateParameterList(parameterType, value);
    }
}
