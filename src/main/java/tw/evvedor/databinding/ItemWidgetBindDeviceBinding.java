package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; this body declares no view fields, and getRoot returns null.
 */
public final class ItemWidgetBindDeviceBinding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
