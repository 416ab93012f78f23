/*
 * Describes one product model derived from PS21039 with version 1 and an 8-entry parameter table.
 * The table is extended by the product info's config group only. Light on and light off both build
 * the same toggle command, though the light button is hidden. The skip list is not set here, so
 * PS21039's value stays.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22055 extends PS21039 {
    public PS22055() {
        mUartVersion  = 1;
        // Only the last two entries end in 99 rather than 0. Both share 2130903051 with fifth
        // value 50.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886739, 2130903301, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903057, 0, 1, 0, 0, 0),
                new PkParameter(2131886747, 2130903317, 0, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886702, 2130903077, 0, 6, 0, 0, 0),
                new PkParameter(2131886722, 2130903051, 0, 6, 50, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 50, 0, 99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The config group is the only group passed, so no learn group is added.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemConfig(),
        };
        // mParameters is replaced by concatAll's result.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public IpkCmd lightOff() {
        // This is the same text as lightOn, so the command toggles rather than switching off.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        // A new PkUartV1 is created on each call.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        // The light button is hidden even though the toggle commands above are defined.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // Only the ped button is shown for this model.
        return View.VISIBLE;
    }
}
