/*
 * Configures one model on top of PS18013 by setting a skip-letter list, UART version 1 and a fixed
 * table of 23 parameter entries. No encode or decode logic appears here, so inherited code works
 * from these fields. initParameters appends the product's learn entries and then its configuration
 * entries. This places both groups after the fixed entries, in that order.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18084 extends PS18013{
    public PS18084(){
        // These letters reach inherited code through mSkipList. They replace any list the PS18013
        // constructor set.
        mSkipList = new char[]{'G','I','L','N','P','R','S','T'};
        mUartVersion = 1;
        // Entry order fixes each value's position in the table. Inserting or removing an entry
        // shifts the index of every entry after it, including the appended learn and configuration
        // entries.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0,6,1,1,0),
                new PkParameter(2131886644, 2130903062, 0,1,2,0,0),
                new PkParameter(2131886739, 2130903320, 0,6,1,1,0),
                new PkParameter(2131886770, 2130903093, 0,1,4,1,0),
                new PkParameter(2131886752, 2130903338, 0,6,1,1,0),
                new PkParameter(2131886775, 2130903348, 0,1,4,1,0),
                new PkParameter(2131886716, 2130903262, 0,6,5,1,0),
                new PkParameter(2131886733, 2130903280, 0,1,2,1,0),
                new PkParameter(2131886768, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886709, 2130903241, 0,6,0,0,0),
                new PkParameter(2131886710, 2130903235, 0,6,2,1,0),
                new PkParameter(2131886667, 2130903241, 0,6,2,0,0),
                new PkParameter(2131886668, 2130903235, 0,6,2,1,0),
                new PkParameter(2131886756, 2130903358, 0,6,4,0,0),
                new PkParameter(2131886743, 2130903307, 0,6,0,0,0),
                new PkParameter(2131886697, 2130903206, 0,1,1,1,0),
                new PkParameter(2131886732, 2130903192, 0,1,2,0,0),
                new PkParameter(2131886683, 2130903192, 0,1,3,0,0),
                new PkParameter(2131886736, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886737, 2130903189, 0,6,0,0,0),
                new PkParameter(2131886730, 2130903189, 0,1,0,0,0),
                new PkParameter(2131886688, 2130903194, 0,1,1,1,0),
                new PkParameter(2131886750, 2130903334, 0,1,0,0,0),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // The argument order decides the layout: fixed entries, then learn, then configuration.
        // Swapping the last two would move every configuration entry to a different index.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }
}
