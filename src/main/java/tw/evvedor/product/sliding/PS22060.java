/*
 * Configures one sliding product model on top of PS21052. The constructor swaps in a UART version,
 * an empty skip list and a fixed table of PkParameter entries. initParameters later extends that
 * table with the learn and config arrays carried by the product info. The three visibility methods
 * fix which buttons the view shows. The constructor must run first, because initParameters builds
 * on the table it leaves in mParameters.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import androidx.annotation.NonNull;

import tw.selvitro.model.product.PkProduct;
import tw.evvedor.product.PkParameter;

public class PS22060 extends PS21052 {
    public PS22060(){
        // super() runs first so the three assignments below overwrite whatever PS21052 set, not
        // the other way round.
        super();
        mUartVersion = 1;
        mSkipList = new char[0];
        // Replaces the inherited table wholesale with 22 entries kept in the order written;
        // nothing from the parent's table is merged in.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 0, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886713, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886672, 2130903095, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903292, 0, 6, 3, 0, 0),
                new PkParameter(2131886775, 2130903288, 0, 1, 2, 0, 0),
                new PkParameter(2131886707, 2130903269, 0, 6, 4, 0, 0),
                new PkParameter(2131886665, 2130903269, 0, 6, 6, 0, 0),
                new PkParameter(2131886733, 2130903283, 0, 1, 0, 0, 0),
                new PkParameter(2131886768, 2130903179, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903192, 0, 1, 1, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 0, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886727, 2130903110, 0, 1, 0, 0, 0),
                new PkParameter(2131886726, 2130903110, 0, 1, 1, 0, 0),
                new PkParameter(2131886743, 2130903308, 0, 6, 4, 0, 0),
                new PkParameter(2131886642, 2130903192, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public void initParameters(@NonNull final PkProduct.PKProductInfo pkProductInfo) {
        // The learn array is passed before the config array. The nested type is fully qualified
        // because the imported PkParameter is a different class from the one the product info
        // returns.
        mParameters = concatAll(mParameters,
                new tw.selvitro.model.product.PkParameter[][]{pkProductInfo.getSystemLearn(), pkProductInfo.getSystemConfig()});
    }

    @Override
    public int extDevBtnVisible() {
        // GONE takes the button out of layout as well as hiding it; of the three methods here only
        // pedBtnVisible returns VISIBLE.
        return View.GONE;
    }

    @Override
    public int lightBtnVisible() {
        return View.GONE;
    }

    @Override
    public int pedBtnVisible() {
        return View.VISIBLE;
    }
}
