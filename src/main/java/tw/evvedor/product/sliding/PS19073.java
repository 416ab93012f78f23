/*
 * Defines a model derived from PS19044 with mUartVersion 1 and a nine-row parameter table.
 * initParameters extends the table with the system learn and config arrays from the product info.
 * Parameter strings are decoded and encoded through the NewPhase1 helpers in place of the
 * inherited routines.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19073 extends PS19044 {

    public PS19073() {
        mUartVersion = 1;

        // The third row passes a boolean as its sixth argument, so it uses a different PkParameter
        // constructor overload from the other rows. This array replaces any table set by the
        // superclass constructor.
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886739, 2130903301, 0, 6, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 3, true, 2),
                new PkParameter(2131886747, 2130903316, 0, 1, 1, 0, 1),
                new PkParameter(2131887580, 0, 4, 1, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99)


        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{info.getSystemLearn(), info.getSystemConfig()});
    }

    @Override
    public int[] decodeParameter(String inputStr) {
        return decodeParameterNewPhase1(inputStr);
    }

    @Override
    public String encodeParameter(int[] values, Resources resources) {
        return encodeParameterNewPhase1(values, resources);
    }
}
