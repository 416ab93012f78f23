package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Exposed only through the ViewBinding type; it declares no members of its own.
 */
public final class ViewDeviceControlBottomAreaBinding implements ViewBinding {
}
