/*
 * A variant of PS20113 with six settings and no packed field. Each option maps to exactly one
 * comma-separated field, shifted by its default offset in both directions.
 */
package tw.evvedor.product.swing;

import android.content.res.Resources;

import tw.evvedor.product.PkParameter;
import tw.lanmeto.log.Debug;

public class PS20125 extends PS20113 {
    public PS20125() {
        // Runs after the PS20113 constructor, so its UART version of 1 is kept and only this table
        // is replaced.
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903273, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886739, 2130903327, 0, 6, 0, 0, 0),
                new PkParameter(2131886772, 2130903367, 0, 6, 0, 0, 0),
        };
    }

    @Override
    public int[] decodeParameter(final String data) {
        final int[] result = getOptionDefaultValues();
        final String[] data_str = data.substring(1).split(",");

        // Any other count returns the defaults, including the seven fields that the parent
        // accepts.
        if(data_str.length == 6) {
            for(int i = 0; i < data_str.length; ++i) {
                result[i] = Integer.parseInt(data_str[i]) - getOptionDefaultOffset(i);
            }

        } else {
            Debug.invalidPrecondition();
        }

        return result;
    }

    @Override
    public String encodeParameter(final int[] option, final Resources res) {
        final StringBuilder sb = new StringBuilder();

        for(int i = 0, size = 6; i < size; ++i) {
            if(i != 0) sb.append(",");
            else sb.append("");

            // Example: option 2 with an offset of 1 is written as 3, and decoding 3 gives back 2.
            sb.append(option[i] + getOptionDefaultOffset(i));
        }

        return sb.toString() + ((getExtResult() != null) ? getExtResult() : "");
    }
}
