/*
 * Configures a garage product on top of PS21060, replacing the inherited UART version, skip list
 * and parameter table in the constructor. initParameters appends the product info's learn and
 * config arrays to the fifteen entries set here, so it relies on the constructor having run. Light
 * on and off both send the toggle command, and all three buttons are shown.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS23026 extends PS21060 {

    public PS23026() {
        // The parent's setup runs first, and the fields below then overwrite its values.
        super();
        mUartVersion = 1;
        // This empty array replaces any skip entries the parent set.
        mSkipList = new char[]{};
        mParameters = new PkParameter[]{
                new PkParameter(2131886770, 2130903100, 0, 6, 4, 0, 0),
                new PkParameter(2131886775, 2130903352, 0, 1, 2, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903296, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903305, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886707, 2130903263, 0, 6, 6, 0, 0),
                new PkParameter(2131886665, 2130903263, 0, 6, 6, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0),
                new PkParameter(2131886645, 2130903327, 0, 2, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // The result order is this table, then the learn entries, then the config entries, as
        // given to concatAll.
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
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        // Unlike PS23006 and PS23047, this class shows the pedestrian button.
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }

}
