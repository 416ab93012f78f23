/*
 * Configures a swing product model over PS19001 whose constructor sets the UART version, the
 * Normal pair and a 29-entry base table. Unlike its sibling models, it does not assign
 * mParametersHall or mSkipList, so both keep whatever the PS19001 constructor left. initParameters
 * appends product-info arrays to the base table. lightOn and lightOff both build a command from
 * the same text, and the visibility methods return fixed View constants.
 */
package tw.evvedor.product.swing;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS22078 extends PS19001 {
    public PS22078() {
        mUartVersion = 1;
        // The Normal pair differs from the base list's third and fourth entries in the second,
        // fifth and seventh arguments.
        mParametersNormal = new PkParameter[]{new PkParameter(2131886707, 2130903260, 0, 6, 1, 0, 99),
                new PkParameter(2131886665, 2130903260, 0, 6, 1, 0, 99)};
        // The entries are ordered, and this whole array is passed to concatAll ahead of the learn
        // and config arrays.
        mParameters = new PkParameter[]{

                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903278, 0, 6, 2, 0, 0),
                new PkParameter(2131886665, 2130903278, 0, 6, 2, 0, 0),
                new PkParameter(2131886713, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886672, 2130903223, 0, 6, 4, 0, 0),
                new PkParameter(2131886712, 2130903288, 0, 6, 2, 0, 0),
                new PkParameter(2131886671, 2130903288, 0, 6, 2, 0, 0),
                new PkParameter(2131886711, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886670, 2130903292, 0, 6, 2, 0, 0),
                new PkParameter(2131886705, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903213, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, 0, 0, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886692, 2130903200, 0, 1, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886633, 2130903166, 0, 1, 1, 0, 0),
                new PkParameter(2131886648, 2130903166, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886676, 2130903166, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903113, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903113, 0, 1, 0, 0, 0),
                new PkParameter(2131886756, 2130903362, 0, 6, 4, 0, 0)};
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // Each call starts from the current mParameters, so calling it twice builds on the list
        // the first call stored.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public IpkCmd lightOff() {
        // Each call returns a fresh PkUartV1 built from the same text that lightOn uses, so the
        // two methods yield commands with identical content.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOn() {
        // The text matches lightOff's exactly.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int extDevBtnVisible() {
        // GONE hides the view and frees its layout space.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        // The ped control is always visible.
        return View.VISIBLE;
    }
}
