/*
 * Gives the PS18092 product a 31-entry parameter table, UART version 1 and an empty skip list,
 * building on PS18014. After the superclass constructors run, this constructor overwrites their
 * fields, and initParameters later appends the product info's learned and config entries to the
 * table set here.
 */
package tw.evvedor.product.swing;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18092 extends PS18014 {


    public PS18092() {
        // Runs after the PS18014 and P190U constructors, so this empty array replaces any skip
        // list they set.
        mSkipList = new char[]{};
        mUartVersion = 1;
        // Every entry ends in 0, 0, unlike PS18014's table where several end in 1, 0 or 1, 9;
        // entries sharing 2130903163 or 2130903135 as second argument form runs of four and three.
        mParameters = new PkParameter[]{
                new PkParameter(2131886759, 2130903218, 0, 6, 0, 0, 0),
                new PkParameter(2131886707, 2130903264, 0, 6, 1, 0, 0),
                new PkParameter(2131886665, 2130903264, 0, 6, 1, 0, 0),
                new PkParameter(2131886713, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886672, 2130903221, 0, 6, 2, 0, 0),
                new PkParameter(2131886775, 2130903345, 0, 6, 1, 0, 0),
                new PkParameter(2131886705, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886661, 2130903208, 0, 6, 1, 0, 0),
                new PkParameter(2131886644, 2130903061, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903241, 0, 1, 0, 0, 0),
                new PkParameter(2131886710, 2130903236, 0, 1, 3, 0, 0),
                new PkParameter(2131886664, 2130903241, 0, 1, 2, 0, 0),
                new PkParameter(2131886668, 2130903236, 0, 1, 3, 0, 0),
                new PkParameter(2131886756, 2130903359, 0, 6, 4, 0, 0),
                new PkParameter(2131886743, 2130903307, 0, 6, 0, 0, 0),
                new PkParameter(2131886633, 2130903163, 0, 1, 0, 0, 0),
                new PkParameter(2131886648, 2130903163, 0, 1, 2, 0, 0),
                new PkParameter(2131886660, 2130903163, 0, 1, 6, 0, 0),
                new PkParameter(2131886676, 2130903163, 0, 1, 6, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886740, 2130903321, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886681, 2130903083, 0, 1, 1, 0, 0),
                new PkParameter(2131886692, 2130903201, 0, 1, 0, 0, 0),
                new PkParameter(2131886749, 2130903330, 0, 6, 1, 0, 0),
                new PkParameter(2131886663, 2130903074, 0, 1, 0, 0, 0),
                new PkParameter(2131886724, 2130903135, 0, 1, 0, 0, 0),
                new PkParameter(2131886728, 2130903135, 0, 1, 1, 0, 0),
                new PkParameter(2131886730, 2130903135, 0, 1, 4, 0, 0),
                new PkParameter(2131886729, 2130903243, 0, 1, 0, 0, 0),
        };
    }


    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo systemInfo) {
        // Appends after this class's table rather than PS18014's, since the constructor has
        // already replaced the field.
        mParameters = concatAll(mParameters, systemInfo.getSystemLearn(),
                systemInfo.getSystemConfig());
    }
}
