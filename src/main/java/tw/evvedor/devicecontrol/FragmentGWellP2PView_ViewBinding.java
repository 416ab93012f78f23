/*
 * Binds the fragment's p2pView field to the R.id.p2pView view of the inflated layout and nulls it
 * on unbind; findRequiredViewAsType fails if that view is absent or is not a P2PView.
 */
package tw.evvedor.devicecontrol;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.p2p.core.P2PView;

import tw.evvedor.R;

public class FragmentGWellP2PView_ViewBinding implements Unbinder
{
    public FragmentGWellP2PView target;

    @UiThread
    public FragmentGWellP2PView_ViewBinding(FragmentGWellP2PView target, View source)
    {
        this.target = target;

        target.p2pView = Utils.findRequiredViewAsType(source, R.id.p2pView, "field 'p2pView'", P2PView.class);
    }

    @Override
    public void unbind()
    {
        FragmentGWellP2PView target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.p2pView = null;
    }
}
