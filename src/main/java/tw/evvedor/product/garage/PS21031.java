/*
 * Builds a profile on NP19018 with a 21-entry parameter table and UART version 1. It shows the
 * light button and maps both light commands to one toggle text. Unlike the other profiles here, it
 * leaves mSkipList untouched and overrides neither pedBtnVisible nor extDevBtnVisible, so those
 * come from the superclass. After construction, initParameters appends the product's learn and
 * config arrays to the table.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21031 extends NP19018 {

    /**
     * mSkipList is not assigned here, so it keeps whatever NP19018's constructor stored. Only the
     * UART version and the parameter table are replaced.
     */
    public PS21031 () {
        mUartVersion = 1;
        mParameters = new PkParameter[] {
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886633, 2130903168, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886660, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903329, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903066, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903204, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903247, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903225, 0, 6, 4, 0, 0),
                new PkParameter(2131886691, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886690, 2130903195, 0, 6, 5, 0, 0),
                new PkParameter(2131886713, 2130903222, 0, 6, 0, 0, 0),
                new PkParameter(2131886672, 2130903222, 0, 6, 2, 0, 0),
                new PkParameter(2131886754, 2130903355, 0, 6, 3, 0, 0),
                new PkParameter(2131886755, 2130903356, 0, 6, 3, 0, 0),
                new PkParameter(2131886733, 2130903296, 0, 1, 1, 0, 0),
                new PkParameter(2131886640, 2130903122, 0, 1, 0, 0, 0),
                new PkParameter(2131886632, 2130903053, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903108, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // The constructor table comes first, then the learn entries, then the config entries. The
        // returned array replaces the reference held in mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * lightOn and lightOff return the same toggle text, and every call creates a fresh command
     * object.
     */
    @Override
    public IpkCmd lightOn () {return new PkUartV1("LIGHT TOGGLE");}
    @Override
    public IpkCmd lightOff () {return new PkUartV1("LIGHT TOGGLE");}

    /**
     * Makes the light button visible. The other visibility methods keep NP19018's results.
     */
    @Override
    public int lightBtnVisible () {
        return View.VISIBLE;
    }
}
