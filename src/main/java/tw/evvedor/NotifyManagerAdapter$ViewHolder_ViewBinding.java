/*
 * Looks up the three views of a notify-list row by id and stores them in the holder's fields,
 * failing through ButterKnife's Utils if one is missing or of the wrong type. unbind clears those
 * fields once.
 */
package tw.evvedor;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;

public class NotifyManagerAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NotifyManagerAdapter.ViewHolder target;

    @UiThread
    public NotifyManagerAdapter$ViewHolder_ViewBinding(NotifyManagerAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_subtitle, "field 'tvSubtitle'", TextView.class);
        target.sbEnable = Utils.findRequiredViewAsType(source, R.id.sb_enable, "field 'sbEnable'", SwitchButton.class);
    }

    @Override
    public void unbind() {
        NotifyManagerAdapter.ViewHolder target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvSubtitle = null;
        target.sbEnable = null;
    }
}
