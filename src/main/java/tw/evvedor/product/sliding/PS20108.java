/*
 * Reuses PS19030 with an empty skip list, mUartVersion 1, and extDevBtnVisible always returning
 * View.GONE.
 */
package tw.evvedor.product.sliding;

import android.view.View;

public class PS20108 extends PS19030 {

    public PS20108() {
        mSkipList = new char[]{};
        mUartVersion = 1;
    }

    @Override
    public int extDevBtnVisible() {
        // GONE
        return View.GONE;
    }
}
