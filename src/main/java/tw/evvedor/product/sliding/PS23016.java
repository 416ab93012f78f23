/*
 * Sets up a sliding-gate model derived from PS19030 with protocol version 1, no skipped entries
 * and a 14-entry parameter table. initParameters later appends the learn and config entries from
 * the product info. getParameterMax guards against a null table, and the visibility overrides hide
 * the light button while showing the pedestrian and external-device buttons.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23016 extends PS19030 {


    public PS23016() {
        mSkipList = new char[0];
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0), //0
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0), //1
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0), //2
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0), //3
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0), //4
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0), //5
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0), //6
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0), //7
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0), //8
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0), //9
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0), //10
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0), //11
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0), //12
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0), //13
        };
    }

    @Override
    public int getParameterMax(int index) {
        // Yields 0 only when mParameters is null; any index outside the current table throws
        // ArrayIndexOutOfBoundsException, so callers must stay below mParameters.length, which
        // changes once initParameters has run.
        return mParameters == null ? 0 : mParameters[index].mMax;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The current table goes in as the first argument, so the constructor's 14 entries lead
        // the input to concatAll.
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
        return View.VISIBLE;
    }
}
