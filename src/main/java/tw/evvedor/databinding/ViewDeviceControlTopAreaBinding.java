/*
 * A ViewBinding whose getRoot always returns null, so it exposes no root view.
 */
package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

public final class ViewDeviceControlTopAreaBinding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
