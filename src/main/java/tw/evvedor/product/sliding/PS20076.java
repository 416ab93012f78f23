/*
 * Defines a model derived from PS17089 with mUartVersion 1 and an eight-row parameter table, and
 * overrides parameter decoding and encoding. Decoding runs the UART string through three helper
 * steps driven by mParameters. Encoding maps the values back and builds the UART string with
 * PkProduct.convertToUARTParameters. Both paths fall back to getOptionDefaultValues when a step
 * returns null.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS20076 extends PS17089 {
    public PS20076() {
        mUartVersion = 1;

        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0, 6, 1, 0, 1),
                new PkParameter(2131886739, 2130903301, 0, 6, 1, 0, 1),
                new PkParameter(2131886644, 2130903057, 0, 1, 1, 0, 1),
                new PkParameter(2131886747, 2130903313, 0, 1, 1, 0, 1),
                new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 1),
                new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1),
                new PkParameter(2131886743, 2130903051, 0, 6, 1, 0, 99),
                new PkParameter(2131886761, 2130903051, 0, 6, 1, 0, 99)

        };
    }

    @Override
    public int[] decodeParameter(@NonNull String strParameter) {
        int[] defaultValues = getOptionDefaultValues();
        // Innermost call first: the string is converted from UART form, then mapped against
        // mParameters, then decoded.
        int[] values = decodeParameterValues(
                convertToParametersValue(convertFromUARTParameters(strParameter), mParameters), mParameters);
        // Fall back to the option defaults when the UART string cannot be decoded
        if (values == null)
            values = decodeParameterValues(defaultValues, mParameters);
        // If the defaults cannot be decoded either, the method returns null to its caller.
        if (values == null)
            return null;
        return values;
    }

    @Override
    public String encodeParameter(@NonNull int[] value, @Nullable Resources resources) {
        int[] defaultValues = getOptionDefaultValues();
        int[] values = encodeParameterValues(value, mParameters);
        // Unlike the decoding path, this fallback passes the raw defaults on without running them
        // through encodeParameterValues.
        if (values == null)
            values = defaultValues;
        return PkProduct.convertToUARTParameters(values, mParameters, getUartVersion(), getExtResult());
    }

}
