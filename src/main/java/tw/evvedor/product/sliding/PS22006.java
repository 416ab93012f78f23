/*
 * Describes one product model by specialising PS21014 with an empty skip list, version 1 and a
 * 20-entry parameter table. initParameters then extends the table with the learn and config groups
 * from the product info. Light on and light off produce the same toggle command. The light and ped
 * buttons are visible, while the external-device button is hidden.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22006 extends PS21014 {
    public PS22006() {
        // super() has already run, so this empty array replaces the parent's skip list, and loops
        // over it run zero times.
        mSkipList     = new char[] {};
        mUartVersion  = 1;
        // The table has 20 entries in fixed order. The seventh entry (2131886716) uses second
        // value 2130903263 with fifth argument 4.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903328, 0, 6, 4, 0, 0),
                new PkParameter(2131886770, 2130903096, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886722, 2130903151, 0, 6, 1, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903205, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903120, 0, 1, 0, 0, 0),
                new PkParameter(2131886725, 2130903130, 0, 1, 2, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The learn group comes before the config group, and concatAll receives them in this
        // order.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        };
        // mParameters then holds concatAll's result. Because nothing restores the base table
        // first, a repeat call would start from the combined one.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public IpkCmd lightOff() {
        // This matches lightOn exactly, so the command text alone cannot tell on from off.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        // A fresh PkUartV1 is built on every call.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE hides the button and gives up its space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        // Showing this button exposes the toggle commands above.
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
