/*
 * Gives PS18077 its own parameter table while reusing all of PS18002's behavior, including the bit
 * swap in decodeParameter and the slot 8/9 swap in encodeParameter. Java runs the PS18002
 * constructor first, so mUartVersion stays 1 and that class's table is built and then replaced
 * here.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18077 extends PS18002 {
    public PS18077(){
        // Matches PS18002's 18 entries one for one except at positions 1 and 6, so the table
        // length is unchanged.
        mParameters = new PkParameter[]{
                new PkParameter(2131886752, 2130903339, 0, 6, 0, 0, 0),
                new PkParameter(2131886716, 2130903264, 0, 6, false, 1),
                new PkParameter(2131886716, 0, 4, 6, false, 0),
                new PkParameter(2131886644, 2130903063, 0, 1, false, 2),
                new PkParameter(2131886644, 0, 4, 1, false, 1),
                new PkParameter(2131886644, 0, 4, 1, false, 0),
                new PkParameter(2131886750, 2130903334, 0, 1, 0, 0, 0),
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
        };}
    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // The learned and config entries follow this class's table, not PS18002's, because the
        // constructor has already replaced it.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
}
