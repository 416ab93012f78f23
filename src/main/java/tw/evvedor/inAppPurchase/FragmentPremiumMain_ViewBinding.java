/*
 * ButterKnife binding that assigns the fragment's grid from the inflated view and clears it on
 * unbind.
 */
package tw.evvedor.inAppPurchase;

import android.view.View;
import android.widget.GridView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentPremiumMain_ViewBinding implements Unbinder
{
  public FragmentPremiumMain target;

  @UiThread
  public FragmentPremiumMain_ViewBinding(FragmentPremiumMain target, View source)
  {
    this.target = target;

    target.mGridviewPremium = Utils.findRequiredViewAsType(source, R.id.gridview_premium, "field 'mGridviewPremium'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    FragmentPremiumMain target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridviewPremium = null;
  }
}
