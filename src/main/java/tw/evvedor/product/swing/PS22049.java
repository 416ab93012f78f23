/*
 * Defines a swing product model derived from PS19016 whose constructor replaces the inherited UART
 * version, skip list and parameter tables with its own. initParameters appends product-info arrays
 * to the main table, and updateParameterList passes straight through to the superclass. The
 * visibility answers are constant Android View values. All assignments here run after the PS19016
 * constructor, so they take precedence over its values.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22049 extends PS19016 {
    public PS22049() {
        // The skip list is set to an empty array, not null, so length checks on it see zero.
        mSkipList = new char[]{};

        mUartVersion = 1;

        // These 20 entries form the base list. Its second and third entries share their first two
        // values with the Normal pair below but differ in the last three.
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
                new PkParameter(2131886659, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0)};
        // This pair differs from the matching mParameters entries in the fifth, sixth and seventh
        // arguments, for example 2, 1, 99 against 1, 0, 0.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903260, 0, 6, 2, 1, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 2, 1, 99)};

        // Compared with the Normal pair, this pair uses a different second value and 10, 5 in
        // place of 2, 1.
        mParametersHall = new PkParameter[]{new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The current mParameters is read first, so repeated calls build on the previously stored
        // list.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public Integer[] updateParameterList(int paMode, int paHall) {
        // paMode and paHall reach the superclass unchanged, and its array is returned as is, so
        // this override behaves exactly like the inherited method.
        Integer[] tmp = super.updateParameterList(paMode, paHall);
        return tmp;
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE removes the view from layout as well as hiding it.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // The ped control is always reported as visible.
        return View.VISIBLE;
    }
}
