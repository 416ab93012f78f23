/*
 * Configures a sliding product as a subclass of PS17066 by replacing its UART version, skip list
 * and parameter table and by fixing button visibility. Decoding, encoding and initParameters are
 * not overridden, so the PS17066 versions run on this table.
 */
package tw.evvedor.product.sliding;

import android.view.View;

import tw.evvedor.product.PkParameter;

public class PS22111 extends PS17066 {
    public PS22111() {
        // The parent constructor runs first; the assignments below then override its field values.
        super();
        mUartVersion = 1;
        // An empty array rather than null, replacing whatever PS17066 assigned.
        mSkipList = new char[0];
        // Seventeen entries, the same as PS22110 except the seventh, whose second argument is
        // 2130903262 rather than 2130903263.
        mParameters = new PkParameter[]{
                new PkParameter(2131886702, 2130903078, 0, 6, 0, 0, 0),
                new PkParameter(2131886644, 2130903062, 0, 1, 2, 0, 0),
                new PkParameter(2131886739, 2130903320, 0, 6, 0, 0, 0),
                new PkParameter(2131886770, 2130903093, 0, 6, 3, 0, 0),
                new PkParameter(2131886752, 2130903338, 0, 6, 0, 0, 0),
                new PkParameter(2131886775, 2130903348, 0, 1, 3, 0, 0),
                new PkParameter(2131886716, 2130903262, 0, 6, 4, 0, 0),
                new PkParameter(2131886733, 2130903280, 0, 1, 1, 0, 0),
                new PkParameter(2131886768, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886718, 2130903238, 0, 1, 3, 0, 0),
                new PkParameter(2131886697, 2130903206, 0, 1, 0, 0, 0),
                new PkParameter(2131886732, 2130903192, 0, 1, 2, 0, 0),
                new PkParameter(2131886683, 2130903192, 0, 1, 3, 0, 0),
                new PkParameter(2131886736, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886737, 2130903189, 0, 6, 0, 0, 0),
                new PkParameter(2131886730, 2130903189, 0, 1, 0, 0, 0),
                new PkParameter(2131886688, 2130903194, 0, 1, 0, 0, 0),
        };
    }

    @Override
    public int extDevBtnVisible() {
        // Only pedBtnVisible returns VISIBLE in this class.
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
