/*
 * Describes one product model in the sliding package by specialising PS21021. The constructor
 * overwrites the inherited version number, skip list and parameter table. Later, initParameters
 * extends that table with two groups read from the product info. Light on and light off both build
 * the same toggle command, and three getters decide which buttons the screen shows.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21064 extends PS21021 {
    public PS21064() {
        // This body runs after the implicit super() call, so each assignment here replaces
        // whatever PS21021 put in the same field.
        mUartVersion  = 1;
        // This is an empty array, not null, so a loop over the skip list runs zero times.
        mSkipList     = new char[] {};
        // The base table has 18 entries, and this array is what concatAll later receives as its
        // first argument. Several entries repeat the same second value (2130903189 appears four
        // times), so those parameters draw on one shared source.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 1, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 1, 0, 0),
                new PkParameter(2131886716, 2130903263, 0, 6, 5, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903193, 0, 1, 1, 0, 0),
                new PkParameter(2131886683, 2130903193, 0, 1, 2, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886750, 2130903188, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903360, 0, 1, 2, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The learn group comes first and the config group second, and this array order is the
        // order concatAll receives them in.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemLearn(),
                pkProductInfo.getSystemConfig(),
        };
        // The returned array replaces mParameters, so readers after this call see the combined
        // table. A second call would feed the already combined table back in.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public IpkCmd lightOff() {
        // This is identical to lightOn, so the command alone does not tell which state the light
        // ends in.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        // View.GONE hides the button and also frees its layout space, unlike View.INVISIBLE.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    /**
     * Of the three button getters, only this one returns VISIBLE for this model.
     */
    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
