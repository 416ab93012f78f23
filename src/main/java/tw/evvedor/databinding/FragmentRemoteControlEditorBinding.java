package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Implements ViewBinding; this body declares no view fields or methods.
 */
public final class FragmentRemoteControlEditorBinding implements ViewBinding {

}
