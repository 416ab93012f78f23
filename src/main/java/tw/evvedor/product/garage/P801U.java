/*
 * Sets up one garage product model as a PkSectional. The constructor sets mUartVersion to 1 and
 * fills mParameters with a fixed table of fifteen PkParameter entries. initParameters later
 * combines that table with the system-learn and system-config data of a PKProductInfo.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class P801U extends PkSectional {
    public P801U() {
        mUartVersion = 1;
        // This table is the first array that initParameters hands to concatAll. The constructor
        // builds it, so it is always in place before that call.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903222, 0, 6, 0, 0, 0),
                new PkParameter(2131886672, 2130903222, 0, 6, 3, 0, 0),
                new PkParameter(2131886754, 2130903355, 0, 6, 4, 0, 0),
                new PkParameter(2131886755, 2130903356, 0, 6, 5, 0, 0),
                new PkParameter(2131886707, 2130903256, 0, 6, 6, 0, 0),
                new PkParameter(2131886665, 2130903256, 0, 6, 3, 0, 0),


                new PkParameter(2131886718, 2130903239, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903064, 0, 1, 0, 0, 0),
                new PkParameter(2131886733, 2130903298, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903304, 0, 1, 0, 0, 0),

                new PkParameter(2131886693, 2130903204, 0, 1, 3, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886632, 2130903053, 0, 1, 0, 0, 0),
        };

    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo info) {
        // The concatAll result replaces the field. Because the current field is read, a second
        // call passes the already combined array back in.
        mParameters = concatAll(mParameters, info.getSystemLearn(), info.getSystemConfig());
    }
}
