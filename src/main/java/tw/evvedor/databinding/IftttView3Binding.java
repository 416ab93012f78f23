package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; this body declares no view fields, and getRoot returns null.
 */
public final class IftttView3Binding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
