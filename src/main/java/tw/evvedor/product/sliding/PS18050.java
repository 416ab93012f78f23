/*
 * Converts between a UART parameter string and an int array of values, using this model's
 * parameter table. decodeParameter parses the string, maps the raw values through mParameters and
 * decodes them. If that yields null, it decodes the option defaults instead. encodeParameter runs
 * the same steps in reverse, and falls back to the undecoded defaults. Both read mParameters, so
 * their result depends on whether initParameters has already appended the system configuration
 * entries. Private helpers count and join only entries whose getFunType is below 10, and cache
 * each entry's mDescription.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18050 extends PS17048 {
    public PS18050() {
        mUartVersion = 1;
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0,1,1,0,1),
                new PkParameter(2131886739, 2130903302, 0,1,1,0,1),
                new PkParameter(2131886644, 2130903057, 0,1,3,0,1),
                new PkParameter(2131886747, 2130903312, 0,1,1,0,1),
                new PkParameter(2131886637, 2130903189, 0,6,1,0,1),
                new PkParameter(2131886702, 2130903077, 0,6,1,0,1),
                new PkParameter(2131886743, 2130903051, 0,6,1,0,99),
                new PkParameter(2131886761, 2130903051, 0,6,1,0,99),
        };
        // Null marks the description cache as not yet built, so getParameterDescriptionIdList
        // fills it on first use.
        mParameterDescriptionIdList = null;
    }

    /**
     * Holds one mDescription per mParameters entry, captured when first built. A later
     * initParameters call that replaces mParameters does not refresh it.
     */
    private List<Integer> mParameterDescriptionIdList;

    /**
     * Joins the value at each index whose getFunType is below 10 into a comma-separated string.
     * For example, values {3,5,7} with all three types below 10 give "3,5,7". Indices with type 10
     * or more are skipped.
     */
    private String convertParametersTo(@NonNull final int [] parameterData){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i = 0; i < parameterData.length; i++){
            if(getFunType(i) < 10){
                final int data = parameterData[i];
                if(i != 0)
                    stringBuilder.append(",");
                stringBuilder.append(data);
            }
        }
        return stringBuilder.toString();
    }

    @NonNull
    private List<Integer> getParameterDescriptionIdList(){
        if(mParameterDescriptionIdList == null){
            mParameterDescriptionIdList = new ArrayList<>();
            // The list is built in table order, so its positions line up with indices into
            // mParameters.
            for(tw.selvitro.model.product.PkParameter parameter : mParameters)
                mParameterDescriptionIdList.add(parameter.mDescription);
        }
        return mParameterDescriptionIdList;
    }

    /**
     * Counts the same entries that convertParametersTo emits, those with getFunType below 10. A
     * null table gives 0.
     */
    private int getParameterPackageLen(){
        if(mParameters == null)
            return 0;
        int _len = 0;
        for(int i = 0; i < mParameters.length; i++)
            if(getFunType(i) < 10)
                _len++;
        return _len;
    }

    @Override
    public int[] decodeParameter(@NonNull final String sAdr1) {
        // The defaults are fetched up front so they are ready if decoding the received values
        // fails.
        final int [] parameters = getOptionDefaultValues();
        int [] nowValues = convertToParametersValue(convertFromUARTParameters(sAdr1),mParameters);
        nowValues = decodeParameterValues(nowValues,mParameters);
        if(nowValues == null)
            nowValues = decodeParameterValues(parameters,mParameters);
        return nowValues;
    }

    @Override
    public String encodeParameter(@NonNull final int [] paras, @Nullable final Resources resources) {
        final int [] parameters = getOptionDefaultValues();
        final int [] nowValues = encodeParameterValues(paras,mParameters);
        // When encoding returns null, the raw defaults are sent. Unlike the decode path, they are
        // not run through encodeParameterValues first.
        return PkProduct.convertToUARTParameters((nowValues != null) ? nowValues : parameters ,mParameters,getUartVersion(),getExtResult());
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // Appends configuration entries after the fixed ones, with no learn entries.
        mParameters = concatAll(mParameters,product.getSystemConfig());
    }
}
