/*
 * Wires the PIN screen's scan icon and next button to the fragment's handlers, while the
 * superclass binds the shared PIN views. DebouncingOnClickListener drops further clicks until the
 * first has been handled. Unbinding detaches both listeners before the superclass clears its part.
 */
package tw.evvedor.wbt01;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.FragmentBluetoothDevSetupPin_ViewBinding;
import tw.evvedor.R;

public class FragmentBluetoothWBTSetupPin_ViewBinding extends FragmentBluetoothDevSetupPin_ViewBinding {
  private FragmentBluetoothWBTSetupPin target;

  /**
   * Kept so that unbind can detach the listener from this view.
   */
  private View barcodeScanButton;

  private View clickButton;

  @UiThread
  public FragmentBluetoothWBTSetupPin_ViewBinding(final FragmentBluetoothWBTSetupPin target, View source) {
    super(target, source);
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_scan, "method 'onViewBarcodeScanClicked'");
    this.barcodeScanButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewBarcodeScanClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onViewClicked'");
    this.clickButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Repeating unbind is an error, not a no-op.
    if (this.target == null)
      throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    this.barcodeScanButton.setOnClickListener(null);
    this.barcodeScanButton = null;
    this.clickButton.setOnClickListener(null);
    this.clickButton = null;
    // Runs last so the superclass clears its own bindings after this class's listeners are
    // removed.
    super.unbind();
  }
}
