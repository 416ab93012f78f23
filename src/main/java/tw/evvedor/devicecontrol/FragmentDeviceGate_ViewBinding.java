/*
 * Binds the gate screen's four buttons (open, close, walk, pause) to the fragment's click handlers
 * in the Butter Knife pattern. The constructor looks up each required view in source, keeps it in
 * a field and attaches a debouncing listener that calls the matching method on target. unbind
 * clears target, removes the listeners and drops the view references before calling the base
 * unbind, so a second call throws.
 */
package tw.evvedor.devicecontrol;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentDeviceGate_ViewBinding extends BaseFragmentDevice_ViewBinding {
  public FragmentDeviceGate target;

  public View viewOpen;

  public View viewClose;

  public View viewWalk;

  public View viewPause;

  @UiThread
  public FragmentDeviceGate_ViewBinding(FragmentDeviceGate target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the description string goes
    // into that error message.
    view = Utils.findRequiredView(source, R.id.img_btn_open, "method 'onImgBtnOpenClicked'");
    this.viewOpen = view;
    // The debouncing listener drops a click that comes right after another handled click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImgBtnOpenClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_close, "method 'onImgBtnCloseClicked'");
    this.viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImgBtnCloseClicked();
      }
    });
    // The walk handler is bound to the img_btn_walk button.
    view = Utils.findRequiredView(source, R.id.img_btn_walk, "method 'onImgBtnWalkClicked'");
    this.viewWalk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImgBtnWalkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_btn_pause, "method 'onImgBtnPauseClicked'");
    this.viewPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImgBtnPauseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, since the fields below are already null by then.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    this.viewOpen.setOnClickListener(null);
    this.viewOpen = null;
    this.viewClose.setOnClickListener(null);
    this.viewClose = null;
    this.viewWalk.setOnClickListener(null);
    this.viewWalk = null;
    this.viewPause.setOnClickListener(null);
    this.viewPause = null;

    // The base bindings are released last, after this class's listeners.
    super.unbind();
  }
}
