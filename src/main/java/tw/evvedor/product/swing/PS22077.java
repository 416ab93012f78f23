/*
 * Defines a swing product model on PS21049 whose constructor replaces the UART version, the base
 * parameter table and the Normal and Hall pairs. initParameters extends the base table with
 * product-info arrays. The visibility methods answer with fixed View constants. mSkipList is not
 * assigned here, so it keeps whatever the PS21049 constructor, which runs first, left in it.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22077 extends PS21049 {
    public PS22077() {
        mUartVersion = 1;
        // The 20 base entries are passed first to concatAll in initParameters.
        mParameters = new PkParameter[]{new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886673, 2130903189, 0, 1, 0, 0, 0)};
        // This pair matches the first values of the base list's second and third entries but
        // differs in the second, fifth and seventh arguments.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903260, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 0, 99)};

        // The Hall pair differs from the Normal pair in its second value and in its fifth and
        // sixth arguments, 10 and 5.
        mParametersHall = new PkParameter[]{new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The learn and config arrays come from info, and the current table, not the constructor's
        // original, is the base.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // GONE makes a view take no layout space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // The ped control is always reported visible.
        return View.VISIBLE;
    }
}
