/*
 * Binds the views of the remote-control list screen onto a FragmentRemoteControlHome and wires
 * four of them to click handlers on it. The constructor finds each view by id under the given root
 * and assigns it to the fragment's field. Clickable views are also kept here so unbind can detach
 * their listeners. unbind clears every bound field and listener, and a second call throws.
 */
package tw.evvedor.remoteControlManagement;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentRemoteControlHome_ViewBinding implements Unbinder {
  /**
   * Bound fragment; nulled by unbind to mark the binding as cleared.
   */
  public FragmentRemoteControlHome target;

  /**
   * These four View fields exist only so unbind can remove the click listeners set in the
   * constructor.
   */
  public View remoteAddView;

  public View remoteEditView;

  public View remoteCloudView;

  public View cancelView;

  /**
   * Main-thread only. source must contain every id below, or the required-view helpers throw with
   * the quoted field description in the message.
   */
  @UiThread
  public FragmentRemoteControlHome_ViewBinding(final FragmentRemoteControlHome target, View source) {
    this.target = target;

    View view;
    target.tvBackupTime = Utils.findRequiredViewAsType(source, R.id.tv_backup_time, "field 'tvBackupTime'", TextView.class);
    target.cbSelectAll = Utils.findRequiredViewAsType(source, R.id.cb_select_all, "field 'cbSelectAll'", CheckBox.class);
    target.tvRemoteCount = Utils.findRequiredViewAsType(source, R.id.tv_remote_count, "field 'tvRemoteCount'", TextView.class);
    target.tvSelectCount = Utils.findRequiredViewAsType(source, R.id.tv_select_count, "field 'tvSelectCount'", TextView.class);
    target.rvRemoteList = Utils.findRequiredViewAsType(source, R.id.rv_remote_list, "field 'rvRemoteList'", RecyclerView.class);
    target.bottomArea = Utils.findRequiredViewAsType(source, R.id.cl_bottom_area, "field 'bottomArea'", ConstraintLayout.class);
    // findRequiredView gives an untyped View for the listener, and castView checks that it is an
    // ImageView before it is stored in the fragment.
    view = Utils.findRequiredView(source, R.id.img_remote_add, "field 'imgRemoteAdd' and method 'onRemoteAddClick'");
    target.imgRemoteAdd = Utils.castView(view, R.id.img_remote_add, "field 'imgRemoteAdd'", ImageView.class);
    remoteAddView = view;
    // The debouncing listener swallows repeated clicks until it re-arms, so a double tap fires
    // onRemoteAddClick once. Because it captures target, unbind must remove it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoteAddClick();
      }
    });
    // Clicks on this image call onRemoteDeleteClick, the handler named in the description string.
    view = Utils.findRequiredView(source, R.id.img_remote_edit, "field 'imgRemoteEdit' and method 'onRemoteDeleteClick'");
    target.imgRemoteEdit = Utils.castView(view, R.id.img_remote_edit, "field 'imgRemoteEdit'", ImageView.class);
    remoteEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoteDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_remote_cloud, "field 'imgRemoteCloud' and method 'onRemoteCloudClick'");
    target.imgRemoteCloud = Utils.castView(view, R.id.img_remote_cloud, "field 'imgRemoteCloud'", ImageView.class);
    remoteCloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRemoteCloudClick();
      }
    });
    // btnDelete_Backup is bound without a listener, so this binding never routes its clicks
    // anywhere.
    target.btnDelete_Backup = Utils.findRequiredViewAsType(source, R.id.btnDelete_Backup, "field 'btnDelete_Backup'", Button.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCancelClick();
      }
    });
    // Progress bar bound last; it has no click handling.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgressBar'", ProgressBar.class);
  }

  /**
   * Clearing this.target first means a repeated call hits the IllegalStateException check.
   */
  @Override
  public void unbind() {
    FragmentRemoteControlHome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, so the fragment keeps no views of a torn-down layout.
    target.tvBackupTime = null;
    target.cbSelectAll = null;
    target.tvRemoteCount = null;
    target.tvSelectCount = null;
    target.rvRemoteList = null;
    target.bottomArea = null;
    target.imgRemoteAdd = null;
    target.imgRemoteEdit = null;
    target.imgRemoteCloud = null;
    target.btnDelete_Backup = null;
    target.btnCancel = null;
    target.mProgressBar = null;

    // Detaches the four listeners that capture the fragment. The View fields are set only by a
    // completed constructor, so unbind assumes it ran fully.
    remoteAddView.setOnClickListener(null);
    remoteAddView = null;
    remoteEditView.setOnClickListener(null);
    remoteEditView = null;
    remoteCloudView.setOnClickListener(null);
    remoteCloudView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
