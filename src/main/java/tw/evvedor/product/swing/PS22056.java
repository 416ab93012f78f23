/*
 * Configures a swing product model over PS19001 in its constructor and extends its main parameter
 * table from product info in initParameters. The constructor replaces the inherited UART version,
 * skip list, Normal and Hall pairs and base table, because PS19001's constructor has already run
 * by then. The three visibility methods return fixed View constants.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22056 extends PS19001 {
    public PS22056() {
        mUartVersion = 1;
        // Assigning an empty array here clears whatever skip entries the superclass may have set.
        mSkipList = new char[] {};
        // Against the second and third base entries, this pair changes only the last two
        // arguments, 1, 99 in place of 0, 0.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903260, 0, 6, 1, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 1, 99)};
        // The Hall pair uses the same first values with a different second value and 10, 5, 99 at
        // the end.
        mParametersHall = new PkParameter[]{new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)};

        // The 19 entries here form the base list, and they are handed to concatAll before the
        // learn and config arrays.
        mParameters = new PkParameter[]{new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 0),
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
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0)
        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The fully qualified selvitro PkParameter type is needed because the simple name already
        // refers to the imported evvedor class. Each call starts from whatever mParameters holds
        // at that moment.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // GONE both hides a view and frees its layout space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // Unlike the other two controls, the ped control is always visible.
        return View.VISIBLE;
    }
}
