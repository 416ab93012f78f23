/*
 * Describes one product model derived from PS21039 with version 1, an 8-entry parameter table and
 * the Phase1 variants of the parameter codec. Strings are turned into int arrays by
 * decodeParameterNewPhase1, and arrays are turned back into strings by encodeParameterNewPhase1.
 * initParameters adds only the config group. Only the ped button is shown.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22028 extends PS21039 {
    public PS22028() {
        mUartVersion  = 1;
        // The first two entries use the PkParameter overload taking a boolean true and a final 2.
        // The other entries use the all-int form, with fifth values 1 and 50 appearing in pairs.
        mParameters   = new PkParameter[] {
                new PkParameter(2131886750, 2130903337, 0, 1, 0, true, 2),
                new PkParameter(2131886644, 2130903057, 0, 1, 0, true, 2),
                new PkParameter(2131886747, 2130903319, 0, 1, 0, 0, 0),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886755, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886743, 2130903051, 0, 6, 50, 0, 0),
                new PkParameter(2131886761, 2130903051, 0, 6, 50, 0, 0),
        };
    }

    @Override
    public int[] decodeParameter(String parameter) {
        // Decoding is routed to the Phase1 routine, so callers using the base method get this
        // model's format.
        return decodeParameterNewPhase1(parameter);
    }

    @Override
    public String encodeParameter(int[] parameter, Resources res) {
        // Encoding uses the Phase1 counterpart, keeping both directions on the same routine pair.
        return encodeParameterNewPhase1(parameter, res);
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Only the config group is listed, so the learn group is never merged here.
        tw.selvitro.model.product.PkParameter[][] pksData = new tw.selvitro.model.product.PkParameter[][]{
                pkProductInfo.getSystemConfig(),
        };
        // The base table plus the config group, as built by concatAll, becomes mParameters.
        mParameters = concatAll(mParameters, pksData);
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        // View.GONE hides the light button, leaving only ped visible.
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
