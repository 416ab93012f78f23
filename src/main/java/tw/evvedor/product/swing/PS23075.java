/*
 * Configures a variant as a subclass of PS23024. PS23024's constructor runs first, then this one
 * replaces the skip list, UART version and base table. The new base table is PS23024's table with
 * one extra entry. The Normal and Hall tables come down unchanged from PS23024, which itself
 * inherits them from PS18090. Apart from the table, the only behaviour that differs from the
 * parent is that the light button is hidden here.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23075 extends PS23024 {
    public PS23075() {
        // PS23024's constructor has already set this field to an empty array; it is set again to
        // the same content.
        mSkipList = new char[] {};

        mUartVersion = 1;

        // 37 entries: PS23024's 36 in the same order, with one extra entry (first argument
        // 2131886682) inserted right after the one whose first argument is 2131886693.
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
                new PkParameter(2131886682, 2130903145, 0, 1, 0, 0, 0),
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
        // Appends info.getSystemLearn() and info.getSystemConfig() after the 37-entry table via
        // concatAll and stores the result in mParameters; a repeated call would start from that
        // combined array.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public int lightBtnVisible() {
        // Overrides PS23024's View.VISIBLE; this is the one visibility result that differs from
        // the parent.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // Matches the parent: this button stays visible.
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        // Matches the parent: GONE hides the external device button and gives up its layout space.
        return View.GONE;
    }
}
