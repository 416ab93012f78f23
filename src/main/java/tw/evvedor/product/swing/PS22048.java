/*
 * Sets up one swing product model on top of PS21068. The constructor overwrites the inherited UART
 * version, the skip list and three parameter tables, and initParameters later extends the main
 * table with two arrays read from a PkProduct.PKProductInfo. The three visibility methods return
 * fixed Android View constants, so their answers never depend on state. The superclass constructor
 * runs before this one, so each field assigned here replaces whatever PS21068 left in it.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22048 extends PS21068 {
    public PS22048() {
        mUartVersion = 1;
        // This is an empty array rather than null, so code that walks or measures the skip list
        // finds zero entries.
        mSkipList = new char[] {};
        // Both entries repeat, value for value, the third and fourth entries of mParameters below.
        // A change to one table is not reflected in the other.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99)};

        // The Hall pair keeps the Normal pair's first values but differs in the second, fifth and
        // sixth arguments.
        mParametersHall = new PkParameter[]{new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)};

        // The 34 entries sit in a fixed order, and initParameters passes this whole array to
        // concatAll ahead of the learn and config arrays.
        mParameters = new PkParameter[]{new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886714, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886665, 2130903262, 0, 6, 2, 0, 99),
                new PkParameter(2131886635, 2130903118, 0, 6, 0, 0, 0),
                new PkParameter(2131886634, 2130903118, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886672, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886679, 2130903118, 0, 6, 0, 0, 0),
                new PkParameter(2131886678, 2130903118, 0, 6, 0, 0, 0),
                new PkParameter(2131886712, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886671, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886711, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886670, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886705, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886682, 2130903143, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886692, 2130903200, 0, 1, 0, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886633, 2130903166, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903166, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903113, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903113, 0, 1, 0, 0, 0),
                new PkParameter(2131886722, 2130903362, 0, 6, 4, 0, 0)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The base is the current mParameters, so a second call starts from the list the first
        // call stored, not from the constructor's list. The nested array is typed with the fully
        // qualified selvitro PkParameter because the imported evvedor class already uses that
        // simple name.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE hides a view and also removes it from layout, whereas View.INVISIBLE keeps its
        // space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        // The light control gets the same GONE answer as the external-device control.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // VISIBLE is returned unconditionally, so the ped control is shown for this model
        // regardless of any parameter value.
        return View.VISIBLE;
    }
}
