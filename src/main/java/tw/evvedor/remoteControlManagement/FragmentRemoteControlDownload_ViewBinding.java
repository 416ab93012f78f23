/*
 * Copies each @BindView view of FragmentRemoteControlDownload out of the inflated layout into the
 * fragment's fields, and unbind sets them all back to null. ButterKnife.bind in onCreateView
 * returns an instance of this class as the fragment's unbinder, and onDestroyView calls unbind.
 */
package tw.evvedor.remoteControlManagement;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import tw.evvedor.R;

public class FragmentRemoteControlDownload_ViewBinding implements Unbinder {
  public FragmentRemoteControlDownload target;

  @UiThread
  public FragmentRemoteControlDownload_ViewBinding(FragmentRemoteControlDownload target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so a layout change fails here at bind time.
    target.etRemoteItemSearch = Utils.findRequiredViewAsType(source, R.id.etRemoteItemSearch, "field 'etRemoteItemSearch'", EditText.class);
    target.imgClearSearch = Utils.findRequiredViewAsType(source, R.id.imgClearSearch, "field 'imgClearSearch'", ImageView.class);
    target.sbDeleteConfirm = Utils.findRequiredViewAsType(source, R.id.sbDeleteConfirm, "field 'sbDeleteConfirm'", SwitchButton.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cbSelectAll, "field 'cbSelectAll'", CheckBox.class);
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tvSelectCount, "field 'tvSelectCount'", TextView.class);
    target.tvNoBackupData = Utils.findRequiredViewAsType(source, R.id.tvNoBackupData, "field 'tvNoBackupData'", TextView.class);
    target.rvDBRemoteList = Utils.findRequiredViewAsType(source, R.id.rvDBRemoteList, "field 'rvDBRemoteList'", RecyclerView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
  }

  @Override
  public void unbind() {
    FragmentRemoteControlDownload target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etRemoteItemSearch = null;
    target.imgClearSearch = null;
    target.sbDeleteConfirm = null;
    target.cbSelectAll = null;
    target.tvSelectCount = null;
    target.tvNoBackupData = null;
    target.rvDBRemoteList = null;
    target.btnDownload = null;
    target.btnDelete = null;
  }
}
