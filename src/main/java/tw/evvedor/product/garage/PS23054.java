/*
 * Configures a garage product on top of PS22087 with an eight-entry parameter table, to which
 * initParameters appends the product info's learn and config parameters. Only lightOn consults
 * mUartVersion; lightOff always returns the toggle command. Only the light button is visible.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23054 extends PS22087 {
    public PS23054() {
        super();
        // Set to 1 after super(), which makes lightOn take the toggle path unless something sets
        // it back to 0.
        mUartVersion = 1;
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903056, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903253, 0, 1, 2, 0, 0),
                new PkParameter(2131886720, 2130903049, 0, 6, 2, 0, 0),
                new PkParameter(2131886727, 2130903117, 0, 1, 1, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(),
                        pkProductInfo.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        // Example: with mUartVersion at 1, as the constructor sets it, the test fails and the
        // toggle command below is returned; at 0, createPkUartV1Cmd builds the on command instead.
        if (mUartVersion == 0) return createPkUartV1Cmd("LIGHT ON");
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }
}
