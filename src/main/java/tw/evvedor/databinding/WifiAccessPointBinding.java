package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Exposed only through the ViewBinding type; getRoot returns null.
 */
public final class WifiAccessPointBinding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
