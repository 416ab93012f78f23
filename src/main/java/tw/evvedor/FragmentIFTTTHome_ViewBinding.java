/*
 * Connects FragmentIFTTTHome to its inflated layout. The constructor looks up the applets list and
 * the ad view, failing when either required view is absent, and routes debounced clicks on the ad
 * to onViewClicked. unbind() clears these references and may run only once.
 */
package tw.evvedor;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentIFTTTHome_ViewBinding implements Unbinder {
  public FragmentIFTTTHome target;

  public View iftttAdView;

  @UiThread
  public FragmentIFTTTHome_ViewBinding(final FragmentIFTTTHome target, View source) {
    this.target = target;

    View view;
    target.iftttAppletsList = Utils.findRequiredViewAsType(source, R.id.iftttAppletsList, "field 'iftttAppletsList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ifttt_ad, "method 'onViewClicked'");
    iftttAdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentIFTTTHome target = this.target;
    // A second unbind() finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iftttAppletsList = null;

    iftttAdView.setOnClickListener(null);
    iftttAdView = null;
  }
}
