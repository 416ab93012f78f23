/*
 * Configures one product variant on top of PS19001. The constructor replaces the inherited skip
 * list, UART version and three PkParameter tables. initParameters later appends the system learn
 * and config entries that a PkProduct.PKProductInfo supplies to the base table. The three
 * visibility methods fix which buttons are shown for this variant: light and external device are
 * hidden, and the one behind pedBtnVisible is visible.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23017 extends PS19001 {
    public PS23017() {
        // Runs after PS19001's constructor has finished, so these assignments overwrite whatever
        // the parent set for the same fields; the empty array leaves the skip list with no
        // characters.
        mSkipList = new char[] {};

        mUartVersion = 1;

        // Base table of 19 seven-argument entries; initParameters reads this array as the start of
        // the combined table, so it must be filled before that call.
        mParameters = new PkParameter[] {
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903285, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903176, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903201, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0)
        };

        // The Normal and Hall pairs share their first, third, fourth and seventh arguments and
        // differ only in the second, fifth and sixth, e.g. 2130903260, 1, 1 here against
        // 2130903261, 10, 5 below.
        mParametersNormal = new PkParameter []{
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 99)
        };

        mParametersHall = new PkParameter []{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Reads mParameters as the first argument and writes the result back to it, so a second
        // call would pass the already combined array in again instead of the 19-entry table.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int lightBtnVisible() {
        // View.GONE hides the button and also frees its layout space, unlike View.INVISIBLE.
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
}
