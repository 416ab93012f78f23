/*
 * Connects the fragment's annotated fields and click handler to the views of an inflated layout,
 * and later undoes it. The constructor looks up the warranty input and container by id, assigns
 * them to the target, and gives the scan, next and help buttons a debouncing listener that
 * forwards to onViewClicked. unbind clears those fields and listeners and may run only once; a
 * second call throws IllegalStateException.
 */
package tw.evvedor;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BaseFragmentAddWarrantyCodeAndPin_ViewBinding implements Unbinder {
  public BaseFragmentAddWarrantyCodeAndPin target;

  public View scanView;

  public View nextView;

  public View helpView;

  @UiThread
  public BaseFragmentAddWarrantyCodeAndPin_ViewBinding(
      final BaseFragmentAddWarrantyCodeAndPin target, View source) {
    this.target = target;

    View view;
    target.mInputWarrantyCode = Utils.findRequiredViewAsType(source, R.id.inputWarrantyCode, "field 'mInputWarrantyCode'", EditText.class);
    target.mWarrantyView = Utils.findRequiredViewAsType(source, R.id.warrantyRl, "field 'mWarrantyView'", ConstraintLayout.class);
    // The description string appears only in the exception thrown when the required view is
    // missing.
    view = Utils.findRequiredView(source, R.id.btnScan, "method 'onViewClicked'");
    scanView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onViewClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHelp, "method 'onViewClicked'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    BaseFragmentAddWarrantyCodeAndPin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first so a repeated unbind hits the check above.
    this.target = null;

    target.mInputWarrantyCode = null;
    target.mWarrantyView = null;

    scanView.setOnClickListener(null);
    scanView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
