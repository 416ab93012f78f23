/*
 * Sets up a garage product model as a PkSectional. It has an empty skip list, mUartVersion 1 and a
 * fixed table of twenty PkParameter entries, which initParameters extends with the learn and
 * config data of a PKProductInfo. It also answers the light commands and button visibility
 * queries: light on and light off send the same toggle command, the light and pedestrian buttons
 * are shown, and the external device button is hidden.
 */
package tw.evvedor.product.garage;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class P890U extends PkSectional {
    public P890U() {
        // The skip list is set to an empty array rather than left unset, so this model skips no
        // entries.
        mSkipList = new char[]{
        };
        mUartVersion = 1;
        // initParameters later passes this table first to concatAll, so the constructor must have
        // built it before that call.
        mParameters = new PkParameter[]{

                new PkParameter(2131886659, 2130903191, 0, 2, 0, 0, 0),
                new PkParameter(2131886713, 2130903095, 0, 6, 1, 0, 0),
                new PkParameter(2131886672, 2130903095, 0, 6, 1, 0, 0),
                new PkParameter(2131886707, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886665, 2130903263, 0, 6, 4, 0, 0),
                new PkParameter(2131886706, 2130903238, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903238, 0, 1, 3, 0, 0),

                new PkParameter(2131886644, 2130903058, 0, 1, 3, 0, 0),
                new PkParameter(2131886733, 2130903297, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903321, 0, 1, 1, 0, 0),
                new PkParameter(2131886739, 2130903324, 0, 6, 0, 0, 0),
                new PkParameter(2131886633, 2130903161, 0, 1, 4, 0, 0),
                new PkParameter(2131886648, 2130903161, 0, 1, 5, 0, 0),

                new PkParameter(2131886660, 2130903161, 0, 1, 6, 0, 0),
                new PkParameter(2131886676, 2130903161, 0, 1, 3, 0, 0),
                new PkParameter(2131886693, 2130903204, 0, 1, 3, 0, 0),
                new PkParameter(2131886639, 2130903191, 0, 2, 1, 0, 0),
                new PkParameter(2131886641, 2130903191, 0, 2, 1, 0, 0),
                new PkParameter(2131886767, 2130903191, 0, 2, 1, 0, 0),
                new PkParameter(2131886687, 2130903191, 0, 2, 1, 0, 0),


        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The concatAll result over the current table, the system-learn data and the system-config
        // data replaces mParameters. Calling it again would combine the already extended array a
        // second time.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }

    @Override
    public IpkCmd lightOn() {
        // Returns a new PkUartV1 with the same "LIGHT TOGGLE" text as lightOff. Which state the
        // light ends in therefore depends on its state before the command.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public IpkCmd lightOff() {
        // Identical to lightOn: the same toggle command is sent for both directions.
        return new PkUartV1("LIGHT TOGGLE");
    }

    @Override
    public int lightBtnVisible() {
        // VISIBLE keeps the light button on screen, matching the toggle commands above.
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public int extDevBtnVisible() {
        // GONE hides the button and also frees its layout space, unlike INVISIBLE.
        return View.GONE;
    }
}
