/*
 * Extends the base editor binding so that a debounced click on bt_saveEditedInfo calls the email
 * editor's onViewClicked. Its own target field hides the parent's field. unbind checks and clears
 * only this subclass's field, removes the click listener, and then lets the parent clear the
 * shared view fields.
 */
package tw.evvedor;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FragmentAccountEmailEditor_ViewBinding extends FragmentAccountEditor_ViewBinding {
  public FragmentAccountEmailEditor target;

  public View saveEditedInfoView;

  @UiThread
  public FragmentAccountEmailEditor_ViewBinding(final FragmentAccountEmailEditor target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_saveEditedInfo, "method 'onViewClicked'");
    saveEditedInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The anonymous listener captures the fragment, so detaching it keeps the button from holding
    // the fragment after unbind.
    saveEditedInfoView.setOnClickListener(null);
    saveEditedInfoView = null;

    super.unbind();
  }
}
