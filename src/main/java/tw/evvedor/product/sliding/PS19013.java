/*
 * Extends PS18040's model with a nine-entry table and UART version 1. It replaces PS18040's
 * phase-one encode and decode with a table-driven path. That path parses the UART string, maps and
 * decodes the values, and falls back to the option defaults when a step returns null.
 * initParameters appends learn entries as well as configuration entries, whereas PS18040 appends
 * configuration entries only.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19013 extends PS18040 {

    public PS19013() {
        mUartVersion = 1;
        // Entries 2 and 3 share a description id but use the six-argument constructor with a
        // boolean. The trailing index comments must stay in step with the entries if any are
        // reordered.
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0,6,1,0,1),//0
                new PkParameter(2131886739, 2130903301, 0,6,1,0,1),//1
                new PkParameter(2131886644, 2130903057, 0,1,true,1),//2
                new PkParameter(2131886644, 0, 4,1,true,0),//3
                new PkParameter(2131886747, 2130903316, 0,1,1,0,1),//4
                new PkParameter(2131886637, 2130903189, 0,1,1,0,1),//5
                new PkParameter(2131886702, 2130903078, 0,6,0,0,1),//6
                new PkParameter(2131886743, 2130903051, 0,6,1,0,99),//7
                new PkParameter(2131886761, 2130903051, 0,6,1,0,99),//8
        };
    }

    @Override
    public int[] decodeParameter(@NonNull String sAdr1) {
        // The defaults are read before decoding so they are ready as the fallback.
        final int [] parameters = getOptionDefaultValues();
        int [] nowValues = convertToParametersValue(convertFromUARTParameters(sAdr1),mParameters);
        nowValues = decodeParameterValues(nowValues,mParameters);
        if(nowValues == null)
            nowValues = decodeParameterValues(parameters,mParameters);
        return nowValues;
    }

    @Override
    public String encodeParameter(@NonNull int[] paras, @Nullable Resources resources) {
        final int [] parameters = getOptionDefaultValues();
        final int [] nowValues = encodeParameterValues(paras,mParameters);
        // A null encoding result makes the raw defaults go out in place of the caller's values.
        return PkProduct.convertToUARTParameters((nowValues != null) ? nowValues : parameters ,mParameters,getUartVersion(),getExtResult());
    }


    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // The learn entries are new compared with PS18040, so the indices of configuration entries
        // here differ from the parent's layout.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }
}
