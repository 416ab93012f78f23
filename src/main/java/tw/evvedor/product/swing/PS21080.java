/*
 * Defines a PS18092-derived product variant by overriding its parameter tables, its UART version
 * and its UI button visibility. The PS18092 constructor runs first, so the mSkipList, mUartVersion
 * and three PkParameter tables assigned here replace whatever it stored. initParameters then
 * merges the learn and config arrays of the product info into mParameters. updateParameterList
 * defers entirely to the superclass.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS21080 extends PS18092 {

    public PS21080() {
        // The array is empty, not null, so the inherited skip list is replaced by one of length
        // zero.
        mSkipList = new char[0];

        mUartVersion = 1;

        // This table has 31 rows. Their order here is the order handed to concatAll in
        // initParameters, ahead of the learn and config arrays.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 1, 0, 0),
                new PkParameter(2131886707, 2130903274, 0, 6, 5, 0, 0),
                new PkParameter(2131886665, 2130903274, 0, 6, 5, 0, 0),
                new PkParameter(2131886702, 2130903080, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 3, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 3, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903249, 0, 1, 0, 0, 0),
                new PkParameter(2131886710, 2130903236, 0, 6, 3, 0, 0),
                new PkParameter(2131886664, 2130903249, 0, 1, 0, 0, 0),
                new PkParameter(2131886668, 2130903236, 0, 6, 3, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886633, 2130903169, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903169, 0, 1, 3, 0, 0),
                new PkParameter(2131886660, 2130903169, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903169, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903183, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886740, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903138, 0, 1, 1, 0, 0),
                new PkParameter(2131886728, 2130903138, 0, 1, 2, 0, 0),
                new PkParameter(2131886730, 2130903138, 0, 1, 5, 0, 0),
                new PkParameter(2131886729, 2130903243, 0, 1, 0, 0, 0)
        };

        // These rows match the first two arguments of rows two and three of mParameters. They
        // differ in the fifth argument (1 against 5) and in the last (99 against 0).
        mParametersNormal = new PkParameter[]{
                new PkParameter(2131886707, 2130903274, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903274, 0, 6, 1, 0, 99)
        };

        // These rows are identical to the Hall rows that PS21068 defines.
        mParametersHall = new PkParameter[]{
                new PkParameter(2131886707, 2130903261, 0, 6, 10, 5, 99),
                new PkParameter(2131886665, 2130903261, 0, 6, 10, 5, 99)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo productInfo) {
        // Replaces mParameters with the result of concatAll, so calling this more than once would
        // pass the already-extended array in again.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{productInfo.getSystemLearn(),
                        productInfo.getSystemConfig()});
    }

    /**
     * Passes both arguments unchanged to the superclass and returns its array as is, so the result
     * matches what PS18092's chain computes.
     */
    @Override
    public Integer[] updateParameterList(int hallValue, int hallThreshold) {
        return super.updateParameterList(hallValue, hallThreshold);
    }

    /**
     * View.GONE hides the button and takes it out of the layout. The light button is hidden the
     * same way below, while pedBtnVisible returns View.VISIBLE.
     */
    @Override
    public int extDevBtnVisible() {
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
