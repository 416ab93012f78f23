/*
 * Builds this model's fixed parameter table and hands encoding and decoding to the parent's
 * phase-one helpers. initParameters then grows the table with the product's system configuration
 * entries. The table set in the constructor replaces whatever the PS17089 constructor stored,
 * because Java runs the superclass constructor first.
 */
package tw.evvedor.product.sliding;

import android.content.res.Resources;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS18040 extends PS17089 {
    public PS18040(){
        mParameters = new PkParameter[]{
                new PkParameter(2131886742, 2130903189, 0,6,1,0,1),
                new PkParameter(2131886739, 2130903301, 0,6,0,0,1),
                new PkParameter(2131886644, 2130903057, 0,1,0,true,2),
                new PkParameter(2131886747, 2130903316, 0,1,0,0,1),
                new PkParameter(2131887580, 0, 4,1,0,0,0),
                new PkParameter(2131886637, 2130903189, 0,1,0,0,1),
                new PkParameter(2131886702, 2130903077, 0,6,0,0,1),
                new PkParameter(2131886743, 2130903051, 0,6,1,0,99),
                new PkParameter(2131886761, 2130903051, 0,6,50,0,99),
        };
    }

    @Override
    public int[] decodeParameter(String sAdr1) {
        // Decoding goes through decodeParameterNewPhase1 rather than through PS17089's own
        // decodeParameter.
        return decodeParameterNewPhase1(sAdr1);
    }

    @Override
    public String encodeParameter(int[] parameterData, Resources resources) {
        // The resources argument is passed straight through to the phase-one encoder.
        return encodeParameterNewPhase1(parameterData,resources);
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product){
        // Only configuration entries are appended here, not learn entries. Each call feeds the
        // current mParameters back in, so a second call starts from the already extended table.
        mParameters = concatAll(mParameters,product.getSystemConfig());
    }

}
