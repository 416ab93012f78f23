/*
 * Configures a PS17066-based model with a 17-entry parameter table and overrides the maximum
 * lookup to read straight from the table. No skip list or UART version is set here, so both stay
 * as the parent constructor left them. initParameters appends learn and configuration entries,
 * which also makes their mMax values reachable through getParameterMax.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19030 extends PS17066{
    public PS19030(){
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0,6,1,1,0),
                new PkParameter(2131886644, 2130903062, 0,1,2,0,0),
                new PkParameter(2131886739, 2130903320, 0,6,1,1,0),
                new PkParameter(2131886770, 2130903093, 0,1,4,1,0),
                new PkParameter(2131886752, 2130903338, 0,6,1,1,0),
                new PkParameter(2131886775, 2130903348, 0,1,4,1,0),
                new PkParameter(2131886716, 2130903263, 0,6,5,1,0),
                new PkParameter(2131886733, 2130903280, 0,1,2,1,0),
                new PkParameter(2131886768, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886718, 2130903238, 0,6,3,0,0),
                new PkParameter(2131886697, 2130903206, 0,1,1,1,0),
                new PkParameter(2131886732, 2130903192, 0,1,2,0,0),
                new PkParameter(2131886683, 2130903192, 0,1,3,0,0),
                new PkParameter(2131886736, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886737, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886730, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886688, 2130903194, 0,1,1,1,0),
        };
    }

    /**
     * Returns the mMax of the entry at index tar, for example the first entry's mMax when tar is
     * 0. A null table returns 0. An index outside the table, including one past the appended
     * entries, throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getParameterMax(int tar) {
        if(mParameters == null)
            return 0;
        return mParameters[tar].mMax;
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // Learn entries come before configuration entries, and their maxima are looked up by their
        // shifted indices.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }
}
