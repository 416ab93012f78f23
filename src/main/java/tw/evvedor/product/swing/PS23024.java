/*
 * Describes a variant on PS18090 whose 36-entry base table is the largest in this package except
 * PS23075's. Construction runs PS18090's constructor first and then overwrites the skip list, UART
 * version and base table. mParametersNormal and mParametersHall are left alone, so they keep
 * PS18090's values. initParameters later appends the product info's system learn and config
 * entries. The visibility methods show the light button and the one behind pedBtnVisible, and hide
 * the external device button.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23024 extends PS18090 {
    public PS23024() {
        // Overwrites the value PS18090's constructor assigned; an empty array means no characters
        // are listed.
        mSkipList = new char[] {};

        mUartVersion = 1;

        // Uses two PkParameter constructors: nine seven-argument entries, then four nine-argument
        // entries that differ only in their first and third arguments (22 for two, 24 for the
        // other two), then 23 more seven-argument entries. Order is kept exactly as written and
        // becomes the start of the array built by initParameters.
        mParameters = new PkParameter[] {
                new PkParameter(2131886759, 2130903219, 0, 6, 1, 0, 0),
                new PkParameter(2131886750, 2130903333, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 0, 0, 0),
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886711, 2130903294, 0, 6, 4, 0, 0),
                new PkParameter(2131886670, 2130903294, 0, 6, 4, 0, 0),
                new PkParameter(2131886705, 2130903366, 0, 6, 2, 0, 0),
                new PkParameter(2131886661, 2130903366, 0, 6, 3, 0, 0),

                new PkParameter(2131886699, 6, 22, 0, 99, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886701, 6, 22, 0, 99, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886698, 6, 24, 0, 99, 0, 1, 1.0, 2131886766),
                new PkParameter(2131886700, 6, 24, 0, 99, 0, 1, 1.0, 2131886766),

                new PkParameter(2131886706, 2130903242, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903242, 0, 1, 2, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903207, 0, 6, 2, 0, 0),
                new PkParameter(2131886722, 2130903287, 0, 6, 6, 0, 0),
                new PkParameter(2131886761, 2130903287, 0, 6, 6, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886744, 2130903091, 0, 1, 4, 0, 0),
                new PkParameter(2131886733, 2130903286, 0, 1, 3, 0, 0),
                new PkParameter(2131886768, 2130903092, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903305, 0, 6, 0, 0, 0),
                new PkParameter(2131886740, 2130903305, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903087, 0, 6, 0, 0, 0),
                new PkParameter(2131886693, 2130903365, 0, 1, 0, 0, 0),
                new PkParameter(2131886633, 2130903162, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903162, 0, 1, 0, 0, 0),
                new PkParameter(2131886660, 2130903162, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903162, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903133, 0, 1, 2, 0, 0),
                new PkParameter(2131886724, 2130903133, 0, 1, 1, 0, 0),
                new PkParameter(2131886730, 2130903133, 0, 1, 5, 0, 0),
                new PkParameter(2131886729, 2130903243, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Combines the constructor's table with the info's learn and config entries through
        // concatAll and stores the result, replacing the 36-entry array; calling it again would
        // pass the combined array in as the first argument.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int lightBtnVisible() {
        // Unlike PS23017 and PS23018, this variant shows the light button.
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        // GONE hides the external device button and reclaims its layout space.
        return View.GONE;
    }
}
