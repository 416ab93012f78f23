/*
 * Describes a gate profile built on P710U. It has a fixed type name, a default name read from a
 * string resource, one shared animation array for every button, and icons looked up by parameter
 * index. The constructor sets a 16-entry table, which initParameters extends with the product's
 * learn and config entries. getFunctionIcon indexes whichever table is current at the time of the
 * call. Both light commands use one toggle text, and the light and external-device buttons are
 * shown while the pedBtnVisible button is gone.
 */
package tw.evvedor.product.garage;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.command.IpkCmd;
import tw.selvitro.model.product.PkProduct;
import tw.evvedor.model.wrapper.PkUartV1;
import tw.evvedor.product.PkParameter;

public class PS21060 extends P710U {
    /**
     * This field holds the same array reference as PkGarage.garageOperationAnimation and is set at
     * class initialization. It is public, static and not final, so reassigning it changes what
     * deviceStatusAnimation returns for every instance.
     */
    public static int[] garageOperationAnimation = PkGarage.garageOperationAnimation;

    /**
     * btnFuncId is ignored, so every button id receives the same shared array.
     */
    @Override
    public int[] deviceStatusAnimation (int btnFuncId) {
        return garageOperationAnimation;
    }

    /**
     * P710U's constructor runs first, so the values set here replace the inherited UART version,
     * skip list and table.
     */
    public PS21060 () {
        mUartVersion = 1;
        mSkipList = new char[] {};
        mParameters = new PkParameter[] {
                new PkParameter(2131886770, 2130903100, 0, 6, 4, 0, 0),
                new PkParameter(2131886775, 2130903352, 0, 1, 2, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 4, 0, 0),
                new PkParameter(2131886697, 2130903311, 0, 1, 1, 0, 0),
                new PkParameter(2131886694, 2130903311, 0, 1, 0, 0, 0),
                new PkParameter(2131886683, 2130903311, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903305, 0, 6, 0, 0, 0),
                new PkParameter(2131886637, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886693, 2130903202, 0, 1, 3, 0, 0),
                new PkParameter(2131886707, 2130903263, 0, 6, 6, 0, 0),
                new PkParameter(2131886665, 2130903263, 0, 6, 6, 0, 0),
                new PkParameter(2131886632, 2130903052, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903104, 0, 1, 0, 0, 0),
                new PkParameter(2131886706, 2130903246, 0, 1, 0, 0, 0),
                new PkParameter(2131886664, 2130903246, 0, 1, 2, 0, 0)
        };
    }

    /**
     * Looks up the name through the Context's resources on each call, so the result follows the
     * current resource configuration.
     */
    @Override
    public String getDefaultName (Context context) {
        return context.getString(2131887000);
    }

    /**
     * Returns a constant key that does not depend on instance state or the parameter table.
     */
    @Override
    public String getTypeName () {
        return "GARAGE_GATE";
    }

    @Override
    public void initParameters(@NonNull PkProduct.PKProductInfo product) {
        // The table is rebuilt from the current mParameters. A repeated call appends the product
        // arrays again after the earlier ones.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][] {product.getSystemLearn(), product.getSystemConfig()});
    }

    /**
     * lightOn and lightOff both return new commands with the same toggle text.
     */
    @Override
    public IpkCmd lightOn () {return new PkUartV1("LIGHT TOGGLE");}
    @Override
    public IpkCmd lightOff () {return new PkUartV1("LIGHT TOGGLE");}

    @Override
    public int lightBtnVisible () {
        return View.VISIBLE;
    }

    @Override
    public int pedBtnVisible () {
        return View.GONE;
    }

    @Override
    public int extDevBtnVisible () {
        return View.VISIBLE;
    }
    
    /**
     * id is used directly as an array index, so it must lie within the current table length.
     * Before initParameters, that range is 0 to 15. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getFunctionIcon (int id) {
        return mParameters[id].getIconResourceId();
    }
}
