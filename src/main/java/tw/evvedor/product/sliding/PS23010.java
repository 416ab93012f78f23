/*
 * Configures a sliding-gate model on top of PS19089. The constructor sets protocol version 1, an
 * empty skip list and an 18-entry parameter table. initParameters later combines that table with
 * the learn and config entries from the product info. The three visibility overrides hide the
 * light button and show the pedestrian and external-device buttons.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23010 extends PS19089 {

    /**
     * Runs before initParameters, whose concatAll call takes the table built here as its first
     * argument.
     */
    public PS23010() {
        mUartVersion = 1;
        mSkipList = new char[0];
        // The blank line splits entries 0–12 from 13–17 only visually; the indices continue
        // without a gap.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0), //0
                new PkParameter(2131886644, 2130903070, 0, 1, 2, 0, 0), //1
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0), //2
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0), //3
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0), //4
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0), //5
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0), //6
                new PkParameter(2131886733, 2130903284, 0, 1, 1, 0, 0), //7
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0), //8
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0), //9
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0), //10
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0), //11
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0), //12

                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0), //13
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0), //14
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0), //15
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0), //16
                new PkParameter(2131886750, 2130903336, 0, 1, 0, 0, 0), //17
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Replaces mParameters with the combined array; the current field is also the first input,
        // so a second call would start from the already combined table.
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
