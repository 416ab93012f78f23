/*
 * A PkRoller product that sets a two-character skip list and fourteen parameters in its
 * constructor, then extends them with both the system learn and system config arrays.
 * extDevBtnVisible and lightBtnVisible return 0, while pedBtnVisible returns 8.
 */
package tw.evvedor.product.garage;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class NP14039 extends PkRoller {
    public NP14039() {
        this.mSkipList = new char[]{'B', 'D'};
        PkParameter[] pkParameterArr = new PkParameter[14];
        pkParameterArr[0] = new PkParameter(2131886702, 2130903077, 0, 6, 1, 0, 1);
        // Unlike the other entries, this one and entry 5 pass 1 as the sixth argument.
        pkParameterArr[1] = new PkParameter(2131886716, 2130903195, 0, 6, 6, 1, 7);
        pkParameterArr[2] = new PkParameter(2131886736, 2130903189, 0, 2, 1, 0, 0);
        pkParameterArr[3] = new PkParameter(2131886737, 2130903189, 0, 2, 1, 0, 0);
        pkParameterArr[4] = new PkParameter(2131886693, 2130903203, 0, 1, 3, 0, 0);
        pkParameterArr[5] = new PkParameter(2131886644, 2130903056, 0, 1, 1, 1, 0);
        pkParameterArr[6] = new PkParameter(2131886735, 2130903189, 0, 1, 1, 0, 0);
        pkParameterArr[7] = new PkParameter(2131886760, 2130903189, 0, 2, 1, 0, 0);
        pkParameterArr[8] = new PkParameter(2131886762, 2130903189, 0, 1, 1, 0, 0);
        pkParameterArr[9] = new PkParameter(2131886686, 2130903131, 0, 1, 1, 0, 0);
        pkParameterArr[10] = new PkParameter(2131886745, 2130903189, 0, 1, 1, 0, 0);
        pkParameterArr[11] = new PkParameter(2131886637, 2130903189, 0, 1, 1, 0, 0);
        pkParameterArr[12] = new PkParameter(2131886748, 2130903171, 0, 1, 1, 0, 0);
        pkParameterArr[13] = new PkParameter(2131886669, 2130903189, 0, 1, 1, 0, 0);
        this.mParameters = pkParameterArr;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo pkProductInfo) {
        // Two arrays go to concatAll here, learn before config, whereas the accessory classes pass
        // only the system config.
        this.mParameters = concatAll(this.mParameters, new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        return 0;
    }

    @Override
    public int lightBtnVisible() {
        return 0;
    }

    @Override
    public int pedBtnVisible() {
        // This 0/8 pattern is the reverse of PS21048, which returns 0 from pedBtnVisible and 8
        // from lightBtnVisible; 0 and 8 are Android's View.VISIBLE and View.GONE values.
        return 8;
    }
}
