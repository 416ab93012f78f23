/*
 * Handles a product model whose seven settings are carried as one comma-separated text record, in
 * the order of the parameter table. decodeParameter turns a record into option values, and
 * encodeParameter builds the record back. Option 1 is packed as two fields, a value and a low bit,
 * so option slot 2 is never read from or written to the record.
 */
package tw.evvedor.product.swing;

import android.content.res.Resources;
import android.view.View;

import tw.evvedor.product.PkParameter;
import tw.lanmeto.log.Debug;

public class PS20113 extends P100 {
    public PS20113() {
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886749, 2130903330, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903272, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903272, 4, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886739, 2130903327, 0, 6, 0, 0, 0),
                new PkParameter(2131886772, 2130903367, 0, 6, 0, 0, 0),
        };
    }

    @Override
    public int[] decodeParameter(final String data) {
        final int[] result = getOptionDefaultValues();
        // The first character is dropped before splitting. An empty string makes substring throw,
        // and a non-numeric field makes parseInt throw.
        final String[] data_str = data.substring(1).split(",");

        if(data_str.length == 7) {
            for (int i = 0; i < 7; i++) {
                switch (i) {
                    case 1:
                        // Example: fields 2 and 1 give (2 << 1) + 1 = 5. Neither field has an
                        // offset removed, and result[2] keeps its default value.
                        result[1] = Integer.parseInt(data_str[1]) << 1;
                        result[1] = result[1] + Integer.parseInt(data_str[2]);
                        break;
                    case 2:
                        //use the value of case 1
                        break;
                    default:
                        result[i] = Integer.parseInt(data_str[i]) - getOptionDefaultOffset(i);
                        break;
                }
            }

        } else {
            // On any other field count the defaults are returned unchanged after this call.
            Debug.invalidPrecondition();
        }

        return result;
    }

    @Override
    public String encodeParameter(final int[] option, final Resources res) {
        final StringBuilder sb = new StringBuilder();

        for(int i = 0, size = 7; i < size; ++i) {
            switch(i) {
                case 0:
                    sb.append("");
                    sb.append(option[i] + getOptionDefaultOffset(i));
                    break;
                case 1:
                    sb.append(",");
                    // Inverse of decode: option 5 is written as fields 2 and 1.
                    sb.append(option[1] >> 1);
                    sb.append(",");
                    sb.append(option[1] & 1);
                    break;
                case 2:
                    //use the encoded values of case 1
                    break;
                default:
                    sb.append(",");
                    sb.append(option[i] + getOptionDefaultOffset(i));
                    break;
            }
        }


        // When present, the extra result is appended directly after the last field with no
        // separator.
        return sb.toString() + ((getExtResult() != null) ? getExtResult() : "");
    }

    @Override
    public int extDevBtnVisible() {
        return View.GONE;
    }

}
