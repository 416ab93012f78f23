/*
 * Defines a sliding product derived from PS19030 with a 17-entry parameter table, UART version 1
 * and no skip characters. getParameterMax answers limit queries by indexing straight into that
 * table. The visibility methods show only the ped button.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import tw.evvedor.product.PkParameter;

public class PS22110 extends PS19030 {
    public PS22110(){
        super();
        mSkipList = new char[0];
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public int getParameterMax(int id) {
        // A null table yields 0 instead of throwing.
        if(mParameters == null) return 0;
        // id is used directly as the array index, so it must lie in 0 to length minus 1. With the
        // 17 constructor entries, id 16 reads the last entry and id 17 throws
        // ArrayIndexOutOfBoundsException.
        return mParameters[id].mMax;
    }

    @Override
    public int extDevBtnVisible() {
        // GONE removes the button from layout, not just from view.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
