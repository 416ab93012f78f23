/*
 * Implements ViewBinding, but getRoot returns null, so callers get no view.
 */
package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

public final class Widget4x2Binding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
