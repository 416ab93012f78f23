/*
 * Connects the fragment's annotated fields and its click handler to views in the inflated layout,
 * and undoes that in unbind. Clicks on R.id.clickable_view pass through a debouncing listener
 * before reaching onViewClicked.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentBluetoothDevSetupPin_ViewBinding implements Unbinder {
  public FragmentBluetoothDevSetupPin target;

  public View clickableView;

  @UiThread
  public FragmentBluetoothDevSetupPin_ViewBinding(final FragmentBluetoothDevSetupPin target, View source) {
    this.target = target;

    target.mInputWarrantyCode = Utils.findRequiredViewAsType(source, R.id.input_warranty_code, "field 'mInputWarrantyCode'", EditText.class);
    target.mClScanBarcodeView = Utils.findRequiredViewAsType(source, R.id.cl_scan_barcode_view, "field 'mClScanBarcodeView'", ConstraintLayout.class);
    clickableView = Utils.findRequiredView(source, R.id.clickable_view, "method 'onViewClicked'");
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    final FragmentBluetoothDevSetupPin target = this.target;
    // The target is cleared before the fields, so a second call throws instead of touching the
    // views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputWarrantyCode = null;
    target.mClScanBarcodeView = null;

    // Dropping the listener stops later clicks from reaching a fragment whose views are gone.
    clickableView.setOnClickListener(null);
    clickableView = null;
  }
}
