/*
 * Sets up a PS17066-based model with UART version 1, a 19-letter skip list and a 20-entry
 * parameter table. The inherited code uses these fields to encode and decode. Several description
 * ids appear in pairs that share a second argument, such as 2131886713 and 2131886672, so the
 * table holds more entries than PS19030's. initParameters appends learn and then configuration
 * entries.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19033 extends PS17066 {
    public PS19033(){
        mUartVersion = 1;
        // The list ends with the lowercase letter 'b', so the letters it covers are
        // case-sensitive.
        mSkipList = new char[]{'B','D','G','I','K','M','N','O','Q','R','S','T','U','V','W','X','Y','Z','b'};
        // Entries keep fixed indices. The two entries sharing 2130903107 sit at the end, just
        // before any appended entries.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0,6,0,0,0),
                new PkParameter(2131886644, 2130903062, 0,1,0,0,0),
                new PkParameter(2131886739, 2130903320, 0,6,0,0,0),
                new PkParameter(2131886713, 2130903095, 0,6,3,0,0),
                new PkParameter(2131886672, 2130903095, 0,6,3,0,0),
                new PkParameter(2131886752, 2130903292, 0,6,0,0,0),
                new PkParameter(2131886775, 2130903288, 0,6,2,0,0),
                new PkParameter(2131886707, 2130903269, 0,6,4,0,0),
                new PkParameter(2131886665, 2130903269, 0,6,4,0,0),
                new PkParameter(2131886733, 2130903283, 0,1,2,0,0),
                new PkParameter(2131886768, 2130903179, 0,1,0,0,0),
                new PkParameter(2131886718, 2130903238, 0,6,3,0,0),
                new PkParameter(2131886697, 2130903206, 0,1,0,0,0),
                new PkParameter(2131886732, 2130903192, 0,1,2,0,0),
                new PkParameter(2131886683, 2130903192, 0,1,3,0,0),
                new PkParameter(2131886736, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886737, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886730, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886727, 2130903107, 0,1,0,0,0),
                new PkParameter(2131886726, 2130903107, 0,1,1,0,0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // The appended entries start at index 20, directly after the fixed table.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }
}
