/*
 * Backs a list of notification switches, where each row shows an item's title and subtitle and a
 * SwitchButton set from its enabled flag. getView reuses recycled rows through a ButterKnife-bound
 * ViewHolder kept as the view's tag. When the user flips a switch to a state other than the item's
 * stored flag, the adapter posts an OnItemSwitchCheckedChangeEvent with the row position on the
 * default EventBus. It does not change the item itself. NotifyManagerItem is the row data, and the
 * event carries the position and the new state.
 */
package tw.evvedor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NotifyManagerAdapter extends BaseAdapter {

    /**
     * getView casts each entry to NotifyManagerItem, so the list must hold only that type.
     */
    private List items;

    private LayoutInflater inflater;

    public NotifyManagerAdapter(Context context, List items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A recycled Space has no ViewHolder tag, so a fresh row is inflated for it, just as for a
        // null view.
        if (convertView == null || convertView instanceof Space) {
            convertView = inflater.inflate(R.layout.listview_pk_notify_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final NotifyManagerItem item = (NotifyManagerItem) items.get(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvSubtitle.setText(item.getSubtitle());
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not fire the previous row's listener and post a false event.
        holder.sbEnable.setOnCheckedChangeListener(null);
        holder.sbEnable.setChecked(item.isEnabled());
        holder.sbEnable.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Ignore when the stored state already matches the switch
                final NotifyManagerItem item = (NotifyManagerItem) items.get(position);
                if (NotifyManagerItem.isItemEnabled(item) == isChecked) {
                    return;
                }

                // Example: the item at 3 is stored as disabled and the user turns it on, so the
                // event carries position 3 and true.
                EventBus.getDefault().post(new OnItemSwitchCheckedChangeEvent(position, isChecked));
            }
        });

        return convertView;
    }

    public class ViewHolder {

        @BindView ( R.id.tv_title)
        TextView tvTitle;

        @BindView ( R.id.tv_subtitle)
        TextView tvSubtitle;

        @BindView ( R.id.sb_enable)
        SwitchButton sbEnable;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static class NotifyManagerItem{

        String title;

        String subtitle;

        boolean enabled;

        public NotifyManagerItem(String title, String subtitle, boolean enabled) {
            this.title = title;
            this.subtitle = subtitle;
            this.enabled = enabled;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {

            return title;
        }

        public static boolean isItemEnabled(NotifyManagerItem item) {

            return item.enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }

    public static class OnItemSwitchCheckedChangeEvent {

        int position;

        boolean checked;

        public OnItemSwitchCheckedChangeEvent(int position, boolean checked) {

            this.position = position;
            this.checked = checked;
        }

        public int getPosition() {
            return position;
        }

        public boolean isChecked() {
            return checked;
        }
    }



}
