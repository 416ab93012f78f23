/*
 * Holds one product's parameter table and converts its settings to and from a UART parameter
 * string. The constructor builds the table, and initParameters extends it with the product info's
 * learned and config entries. decodeParameter and encodeParameter both read whatever table is
 * present when they run, so a conversion made before initParameters sees only the constructor's
 * entries. Decoding falls back to the default option values when the string yields nothing, and
 * each direction rearranges values at index 8 before returning.
 */
package tw.evvedor.product.swing;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18002 extends PS17092 {

    public PS18002() {

        mUartVersion = 1;
        // Entries that share a first argument come in runs whose last argument counts down to 0
        // (2, 1, 0 for 2131886644; 1, 0 for the others), and only the first entry of each run has
        // a non-zero second argument.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903339, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903265, 0, 6, false, 1),
                new PkParameter(2131886716, 0, 4, 6, false, 0),
                new PkParameter(2131886644, 2130903063, 0, 1, false, 2),
                new PkParameter(2131886644, 0, 4, 1, false, 1),
                new PkParameter(2131886644, 0, 4, 1, false, 0),
                new PkParameter(2131886733, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903322, 0, 6, false, 1),
                new PkParameter(2131886739, 0, 4, 6, false, 0),
                new PkParameter(2131886772, 2130903209, 0, 6, false, 1),
                new PkParameter(2131886772, 0, 4, 6, false, 0),
                new PkParameter(2131886681, 2130903083, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903346, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903094, 0, 6, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886747, 2130903314, 0, 1, false, 1),
                new PkParameter(2131886747, 0, 4, 1, false, 0)
        };
    }

    @Override
    public int[] decodeParameter(@NonNull String uartParameters) {
        int[] defParameters = getOptionDefaultValues();
        int[] parameters = decodeParameterValues(convertToParametersValue(
                convertFromUARTParameters(uartParameters), mParameters), mParameters);
        // When decoding the string yields null, the defaults fetched above are decoded instead, so
        // a full set is still returned whenever they decode.
        if (null == parameters) {
            parameters = decodeParameterValues(defParameters, mParameters);
        }
        if (null == parameters) {
            return null;
        } else {
            // Swap bit 0 and bit 1 of the value at index 8
            int temp = parameters[8];
            // Only bits 0 and 1 survive: 1 becomes 2, 2 becomes 1, 3 stays 3, and 5 (binary 101)
            // becomes 2 because bit 2 is dropped; the array needs at least nine entries.
            parameters[8] = ((temp & 0x01) <<1) + ((temp & 0x02) >> 1);
            return parameters;
        }
    }

    @Override
    public String encodeParameter(@NonNull int[] parameters, @Nullable Resources resources) {
        int[] defParameters = getOptionDefaultValues();
        // When encoding yields null, the default option values are sent in place of the caller's
        // values, so a string is still produced.
        int[] parametersTemp = encodeParameterValues(parameters, mParameters);
        if (null != parametersTemp) {
            defParameters = parametersTemp;
        }

        // Swap the values at index 8 and 9
        int temp = defParameters[9];
        // Both slots must exist, so the array needs at least ten entries or this throws
        // ArrayIndexOutOfBoundsException; decoding swaps bits inside slot 8, while this swaps
        // whole values between slots 8 and 9.
        defParameters[9] = defParameters[8];
        defParameters[8] = temp;

        return PkProduct.convertToUARTParameters(defParameters, mParameters, getUartVersion(),
                getExtResult());
    }

    /**
     * Update mParameters from model
     */
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // The current table is the first input, so each call builds on whatever table is present
        // at that moment.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
}
