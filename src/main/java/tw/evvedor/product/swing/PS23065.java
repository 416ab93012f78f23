/*
 * Builds a variant as a subclass of PS23017, keeping its parent's initParameters behaviour and
 * button visibility. It replaces every field that PS23017 sets with its own values. Its base table
 * has PS23017's 19 entries with a few second arguments changed, plus two new entries at the end.
 * The Hall pair is the same as PS23017's, while the Normal pair differs.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23065 extends PS23017 {
    public PS23065() {
        // PS23017's constructor has already assigned all four of these fields; each is reassigned
        // here, so none of PS23017's values carry over.
        mSkipList = new char[] {};

        mUartVersion = 1;

        // 21 entries; compared with PS23017 the second argument changes in entries 2 and 3
        // (2130903262), 12 (2130903189) and 17 (2130903199), and two entries are appended at the
        // end, the last using the four-argument value 2.
        mParameters = new PkParameter[] {
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903285, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903156, 0, 6, 0, 0, 0),
                new PkParameter(2131886645, 2130903327, 0, 2, 0, 0, 0)
        };

        // Compared with PS23017's pair, the second argument is 2130903262 instead of 2130903260
        // and the sixth is 0 instead of 1.
        mParametersNormal = new PkParameter []{
                new PkParameter(2131886707, 2130903262, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 1, 0, 99)
        };

        // Identical in content to the Hall pair PS23017 has just assigned, but it is still a fresh
        // array that replaces the parent's.
        mParametersHall = new PkParameter []{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Extends the 21-entry table with the info's learn and config entries and writes the
        // result back, exactly as the parent does.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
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
}
