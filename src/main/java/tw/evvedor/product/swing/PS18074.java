/*
 * Configures the PS18074 product with a 24-entry parameter table, two buttons reported as hidden,
 * and a rule that picks one of two single-entry tables when one setting changes.
 * updateParameterList links these: given a position in mParameters and the chosen option, it
 * returns the position list built from mParametersNormal or mParametersOffOnly. It returns null
 * when the position is out of range or holds a different setting.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18074 extends PS17062 {


    /**
     * Picked by updateParameterList for any non-zero selection; its one entry is identical to
     * position 17 of the constructor's table.
     */
    protected PkParameter[] mParametersNormal = new PkParameter[]{
            new PkParameter(2131886681, 2130903189, 0, 1, 0, 0, 0),
    };
    /**
     * Picked when the selection is 0; same first argument as mParametersNormal, different second
     * argument.
     */
    protected PkParameter[] mParametersOffOnly = new PkParameter[]{
            new PkParameter(2131886681, 2130903150, 0, 1, 0, 0, 0),
    };

    public PS18074() {

        mUartVersion = 1;

        // The first ten entries use the nine-argument constructor with a fractional argument (0.1
        // or 1.0); the other fourteen use the seven-argument form.
        mParameters = new PkParameter[]{
                new PkParameter(2131886707, 6, 30, -1, 70, 5, 1, 0.1, 2131886764),
                new PkParameter(2131886665, 6, 30, -1, 70, 5, 1, 0.1, 2131886764),
                new PkParameter(2131886754, 6, 25, -1, 50, 5, 5, 0.1, 2131886766),
                new PkParameter(2131886755, 6, 25, -1, 50, 5, 5, 0.1, 2131886766),
                new PkParameter(2131886713, 6, 80, -1, 100, 50, 1, 1.0, 2131886765),
                new PkParameter(2131886672, 6, 80, -1, 100, 50, 1, 1.0, 2131886765),
                new PkParameter(2131886644, 6, 0, 0, 40, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886705, 6, 0, -1, 10, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886661, 6, 0, -1, 10, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886663, 6, 0, 0, 6, 0, 1, 0.1, 2131886766),
                new PkParameter(2131886736, 2130903190, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903190, 0, 6, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886718, 2130903320, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903177, 0, 1, 0, 0, 0),
                new PkParameter(2131886769, 2130903175, 0, 1, 0, 0, 0),
                new PkParameter(2131886682, 2130903141, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886695, 2130903172, 0, 1, 0, 0, 0),
                new PkParameter(2131886689, 2130903172, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903119, 0, 1, 3, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
        };
    }


    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }


    @Override
    public int extDevBtnVisible() {
        // View.GONE hides the view and frees its layout space, so a caller that applies this value
        // shows no such button for this product.
        return View.GONE;
    }


    @Override
    public int pedBtnVisible() {
        // Returns View.GONE unconditionally, like extDevBtnVisible.
        return View.GONE;
    }

    @Override
    public Integer[] updateParameterList(int positionType, int select) {
        // Only the upper bound is checked, so a negative position throws
        // ArrayIndexOutOfBoundsException on the next access.
        if (positionType >= mParameters.length) {
            return null;
        }
        PkParameter[] parameters = null;
        // Only the entry with this description selects a table; in the constructor's table that is
        // position 16, so updateParameterList(16, 0) uses the off-only table and
        // updateParameterList(16, 2) the normal one.
        if (mParameters[positionType].mDescription == 2131886682) {
            if (select != 0) {
                parameters = mParametersNormal;
            } else {
                parameters = mParametersOffOnly;
            }
        }
        if (parameters != null) {
            return getUpdateParameterPositionList(parameters);
        }
        return null;
    }
}
