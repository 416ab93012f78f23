/*
 * Configures a PS17089-based model with an eight-entry parameter table and inherits its encode and
 * decode behaviour. initParameters appends both learn and configuration entries, whereas PS18040,
 * its sibling on the same parent, appends configuration only. That gives this model a different
 * index layout once extended.
 */
package tw.evvedor.product.sliding;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS19044 extends PS17089 {
    public PS19044(){
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0,6,1,0,1),
                new PkParameter(2131886739, 2130903301, 0,6,1,0,1),
                new PkParameter(2131886644, 2130903057, 0,1,1,0,1),
                new PkParameter(2131886747, 2130903316, 0,1,1,0,1),
                new PkParameter(2131886637, 2130903189, 0,1,1,0,1),
                new PkParameter(2131886702, 2130903077, 0,6,1,0,1),
                new PkParameter(2131886743, 2130903051, 0,6,1,0,99),
                new PkParameter(2131886761, 2130903051, 0,6,1,0,99),
        };
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // Learn entries start at index 8, and configuration entries follow them.
        mParameters = concatAll(mParameters,product.getSystemLearn(),product.getSystemConfig());
    }

}
