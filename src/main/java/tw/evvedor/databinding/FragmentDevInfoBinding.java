/*
 * ViewBinding with no view references; getRoot returns null, exposing no root.
 */
package tw.evvedor.databinding;

import androidx.viewbinding.ViewBinding;

public final class FragmentDevInfoBinding implements ViewBinding {
    @Override
    public android.view.View getRoot() {
        return null;
    }
}
