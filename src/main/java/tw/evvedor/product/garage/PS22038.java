/*
 * Configures a garage-door model derived from PS21002, with a constructor that replaces the
 * inherited UART version, skip list and parameter table. Unlike PS22008, PS22034 and PS22087,
 * pedBtnVisible here returns VISIBLE, so all three queried buttons are shown. Both light methods
 * return one toggle command, and initParameters appends the product info arrays to the fixed
 * table.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22038 extends PS21002 {
    public PS22038() {
        mUartVersion = 1;
        // Set after the PS21002 constructor, so an empty skip list replaces any inherited one.
        mSkipList = new char[]{};
        // 16 fixed entries that initParameters keeps at the front.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903338, 0, 6, 2, 0, 0),
                new PkParameter(2131886633, 2130903168, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903168, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903066, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886718, 2130903244, 0, 1, 1, 0, 0),
                new PkParameter(2131886717, 2130903228, 0, 6, 9, 0, 0),
                new PkParameter(2131886691, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886690, 2130903196, 0, 6, 6, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903168, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903108, 0, 1, 0, 0, 0),
                new PkParameter(2131886733, 2130903296, 0, 1, 0, 0, 0)
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Appends the learn and config arrays from info in that order, and the combined array
        // replaces mParameters.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public IpkCmd lightOn() {
        // Returns the same toggle text as lightOff, so the two methods are interchangeable.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        return View.VISIBLE;
    }
}
