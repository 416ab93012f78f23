/*
 * Sets up another PS18013-based model with an empty skip-letter list, UART version 1 and its own
 * 25-entry parameter table. The inherited code uses these fields for the actual conversions.
 * initParameters then appends the product's learn and configuration entries after the fixed table.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18091 extends PS18013 {
    public PS18091(){
        // An empty array, not null, replaces whatever skip list the parent constructor left. This
        // model therefore supplies no letters to skip.
        mSkipList = new char[0];
        mUartVersion = 1;
        // Unlike PS18084, this table has no entry with a nonzero fifth argument. It also orders
        // the shared description ids differently, so the same id sits at a different index here.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0,6,0,0,0),
                new PkParameter(2131886750, 2130903174, 0,1,0,0,0),
                new PkParameter(2131886770, 2130903095, 0,1,3,0,0),
                new PkParameter(2131886752, 2130903292, 0,6,2,0,0),
                new PkParameter(2131886775, 2130903290, 0,1,3,0,0),
                new PkParameter(2131886716, 2130903262, 0,6,4,0,0),
                new PkParameter(2131886710, 2130903235, 0,6,2,0,0),
                new PkParameter(2131886668, 2130903235, 0,6,2,0,0),
                new PkParameter(2131886709, 2130903241, 0,6,0,0,0),
                new PkParameter(2131886667, 2130903241, 0,6,2,0,0),
                new PkParameter(2131886756, 2130903358, 0,6,4,0,0),
                new PkParameter(2131886743, 2130903307, 0,6,0,0,0),
                new PkParameter(2131886644, 2130903062, 0,1,0,0,0),
                new PkParameter(2131886733, 2130903280, 0,1,1,0,0),
                new PkParameter(2131886768, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886739, 2130903323, 0,6,0,0,0),
                new PkParameter(2131886740, 2130903323, 0,6,0,0,0),
                new PkParameter(2131886633, 2130903163, 0,1,0,0,0),
                new PkParameter(2131886648, 2130903163, 0,1,2,0,0),
                new PkParameter(2131886660, 2130903163, 0,1,6,0,0),
                new PkParameter(2131886676, 2130903163, 0,1,6,0,0),
                new PkParameter(2131886729, 2130903243, 0,1,0,0,0),
                new PkParameter(2131886730, 2130903134, 0,1,3,0,0),
                new PkParameter(2131886726, 2130903134, 0,1,2,0,0),
                new PkParameter(2131886723, 2130903134, 0,1,5,0,0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // Each call passes the current mParameters back into concatAll. Calling it a second time
        // starts from the table already extended by the first call.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }
}
