/*
 * Defines a sliding product derived from PS22065 that keeps the NewPhase1 decode and encode path
 * and appends only the config array. It sets an empty skip list, and its table differs from
 * PS22065's only in that the last two entries have 99 as the seventh argument where PS22065 has 0.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;
import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS23004 extends PS22065 {
    public PS23004() {
        super();
        // PS22065 never assigns mSkipList, so this line is what empties it for this class.
        mSkipList = new char[0];
        mUartVersion = 1;
        // The blank line inside the initializer only groups the entries visually and adds no
        // element; the table still holds eight entries.
        mParameters = new PkParameter[]{
                new PkParameter(2131886750, 2130903337, 0, 1, 0, true, 2),
                new PkParameter(2131886644, 2130903057, 0, 1, 0, true, 2),
                new PkParameter(2131886727, 2130903115, 0, 1, 0, 0, 0),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),

                new PkParameter(2131886752, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886755, 2130903189, 0, 6, 1, 0, 0),
                new PkParameter(2131886743, 2130903051, 0, 6, 50, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 50, 0, 99),
        };
    }

    @Override
    public int[] decodeParameter(String parameters) {
        // Same delegation as PS22065, so reading and writing stay on one NewPhase1 scheme.
        return decodeParameterNewPhase1(parameters);
    }

    @Override
    public String encodeParameter(final int[] parameters, Resources res) {
        return encodeParameterNewPhase1(parameters, res);
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // The learn array is not appended; the table ends with the config entries.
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
