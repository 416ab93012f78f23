/*
 * Configures a product model on top of PS21004, and so on top of PS19016. The constructor sets
 * UART version 1, a 20-entry parameter table and normal and hall alternative sets for the first
 * values 2131886707 and 2131886665. extDevBtnVisible and lightBtnVisible report GONE and
 * pedBtnVisible reports VISIBLE. initParameters joins the info's learn and config arrays to the
 * table.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21049 extends PS21004 {

    public PS21049() {
        mUartVersion = 1;

        // Entries 1 and 2 carry the second value 2130903262, which appears in neither the normal
        // set nor the hall set.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 1, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 0, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886673, 2130903189, 0, 1, 0, 0, 0),
        };

        // Normal entries carry 2 as their fifth value, and hall entries carry 10 and 5 as their
        // fifth and sixth values; both sets keep 99 last.
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99),
        };

        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99),
        };
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int lightBtnVisible() {
        // Replaces the value inherited through PS21004.
        return View.GONE;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Has to follow the constructor, because it reads the table the constructor built and
        // replaces it with the concatAll result.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{
                        info.getSystemLearn(),
                        info.getSystemConfig()
                }
        );
    }
}
