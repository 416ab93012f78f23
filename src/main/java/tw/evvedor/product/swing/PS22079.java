/*
 * Sets up a swing product model on PS19001 with a 19-entry base table and a Normal pair. The Hall
 * pair and the skip list are left as the PS19001 constructor set them, because this constructor
 * runs afterwards and never assigns them. initParameters extends the table from product info. Both
 * light commands carry the same text, and the visibility methods return constant View values.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22079 extends PS19001 {
    public PS22079() {
        mUartVersion = 1;
        // The last two arguments here, 0 and 99, differ from the base list's matching second and
        // third entries, which end in 0 and 0, and the second value differs too.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)};
        // The first entry of this array is the first argument passed to concatAll.
        mParameters = new PkParameter[]{

                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903278, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903278, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 1, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 1, 0, 0),
                new PkParameter(2131886692, 2130903199, 0, 1, 1, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The base is whatever mParameters holds at call time, followed by the learn array and
        // then the config array.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff() {
        // A new PkUartV1 with the same text as lightOn is created on every call.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        // GONE drops the view from layout as well as hiding it.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // The ped control is always reported visible.
        return View.VISIBLE;
    }
}
