/*
 * Connects the five bottom-bar buttons to FragmentBottomNavigation.onViewClicked. The constructor
 * looks up each required view in the inflated layout, keeps it in a field and sets a debouncing
 * click listener that forwards the clicked view. unbind reverses this once, clearing every
 * listener and stored reference.
 */
package tw.evvedor;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentBottomNavigation_ViewBinding implements Unbinder {
  public FragmentBottomNavigation target;

  public View viewAccountButton;

  public View viewAddDeviceButton;

  public View viewClockInButton;

  public View viewDeviceListButton;

  public View viewHistoryButton;

  @UiThread
  public FragmentBottomNavigation_ViewBinding(final FragmentBottomNavigation target, View source) {
    this.target = target;

    View view;
    // The text describes the binding in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.account_button, "method 'onViewClicked'");
    viewAccountButton = view;
    // DebouncingOnClickListener ignores further clicks until the current one is handled, so rapid
    // taps post one switch event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_device_button, "method 'onViewClicked'");
    viewAddDeviceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.clock_in_button, "method 'onViewClicked'");
    viewClockInButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.device_list_button, "method 'onViewClicked'");
    viewDeviceListButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.history_button, "method 'onViewClicked'");
    viewHistoryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentBottomNavigation target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing each listener drops its hold on the fragment after the view is destroyed.
    viewAccountButton.setOnClickListener(null);
    viewAccountButton = null;
    viewAddDeviceButton.setOnClickListener(null);
    viewAddDeviceButton = null;
    viewClockInButton.setOnClickListener(null);
    viewClockInButton = null;
    viewDeviceListButton.setOnClickListener(null);
    viewDeviceListButton = null;
    viewHistoryButton.setOnClickListener(null);
    viewHistoryButton = null;
  }
}
