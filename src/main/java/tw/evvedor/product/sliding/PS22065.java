/*
 * Defines a sliding product built on PS22028 whose parameter strings go through the NewPhase1
 * decode and encode helpers instead of the inherited ones. Its eight-entry table is extended with
 * the system config array from the product info, but the learn array is not appended.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22065 extends PS22028 {
    public PS22065() {
        // mSkipList is not assigned here, so the value left by PS22028 stays in force.
        super();
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886750, 2130903337, 0, 1, 0, true, 2),
                new PkParameter(2131886644, 2130903057, 0, 1, 0, true, 2),
                new PkParameter(2131886727, 2130903115, 0, 1, 0, 0, 0),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),
                new PkParameter(2131886752, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886755, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886743, 2130903051, 0, 6, 50, 0, 0),
                new PkParameter(2131886761, 2130903051, 0, 6, 50, 0, 0),
        };
    }

    @Override
    public int[] decodeParameter(String parameters) {
        // Decoding and encodeParameter both use the NewPhase1 pair, so strings read and written by
        // this class share one scheme.
        return decodeParameterNewPhase1(parameters);
    }

    @Override
    public String encodeParameter(final int[] parameters, Resources res) {
        return encodeParameterNewPhase1(parameters, res);
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // Only getSystemConfig is appended, so the table becomes the eight local entries followed
        // by the config array.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
