/*
 * Binds the demo fragment's RecyclerView from source into the target's field and clears that field
 * again on unbind.
 */
package tw.evvedor.demo;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentDemoBehavior_ViewBinding implements Unbinder {
  public FragmentDemoBehavior target;

  @UiThread
  public FragmentDemoBehavior_ViewBinding(FragmentDemoBehavior target, View source) {
    this.target = target;

    target.rvDemoList = Utils.findRequiredViewAsType(source, R.id.rv_demo_list, "field 'rvDemoList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FragmentDemoBehavior target = this.target;
    // A second unbind finds this.target already null and throws, so each binding must be paired
    // with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDemoList = null;
  }
}
