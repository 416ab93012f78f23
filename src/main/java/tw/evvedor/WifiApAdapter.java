/*
 * A RecyclerView adapter that lists Wi-Fi access points, each with its SSID and a signal icon.
 * Only the selected row also shows a password field and a show/hide toggle. Tapping a row or its
 * icon makes it the selected position, rebinds every row and posts a PtWifiSelectEvent. Typed
 * passwords are written back into the item's PkWifiAp, but only while the shared hasFocus flag is
 * set by a password field's focus listener. passwordVisible is also shared, so the show/hide state
 * applies to every row.
 */
package tw.evvedor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.wifiApInfo.PkWifiAp;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.PtWifiSelectEvent;
import tw.lanmeto.log.Debug;

public class WifiApAdapter extends RecyclerView.Adapter<WifiApAdapter.ViewHolder> {

    /**
     * Pairs an access point with whether its editor was shown at the last bind, so
     * onBindViewHolder can tell when a row has just become selected.
     */
    public static final class ViewItem {
        public PkWifiAp wifiAp;
        public boolean editorVisible;

        public PkWifiAp getWifiAp() {
            return wifiAp;
        }

        public boolean isEditorVisible() {
            return editorVisible;
        }

        public void setEditorVisible(boolean editorVisible) {
            this.editorVisible = editorVisible;
        }
    }

    /**
     * Icon resources in pairs per signal level, open first and secured second. The table is
     * indexed as level * 2 plus 1 for a secured network.
     */
    public static int[]         signalIcons;
    public static int           signalLevelCount;
    public static int           signalPercentStep;

    public Context              context;
    public LayoutInflater       inflater;
    public List<ViewItem>       items;
    public int                  selectedPosition;
    public boolean              itemSelected;
    public boolean              passwordVisible;
    public boolean              hasFocus;


    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView ssidText = null;
        public ImageView iconView;
        public EditText passwordEdit;
        public ImageView visibilityToggle;
        public ConstraintLayout rowLayout = null;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public WifiApAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View                    view =
                inflater.inflate(R.layout.wifi_list_item, parent, false);

        WifiApAdapter.ViewHolder holder = new WifiApAdapter.ViewHolder(view);

        holder.ssidText = (TextView) view.findViewById(R.id.wifi_ssid);
        holder.iconView = (ImageView) view.findViewById(R.id.wifi_signal_icon);
        holder.passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        holder.visibilityToggle = (ImageView) view.findViewById(R.id.password_visibility);
        holder.rowLayout = (ConstraintLayout) view.findViewById(R.id.rowLayout);
        return holder;
    }

    public final int getSignalIcon(PkWifiAp ap)
    {
        int                     icon_index = 0;
        if(ap.getSignalPercentage() > 0) {
            // Example with a step of 25 and 4 levels: 80 percent gives level 3, index 6 when open
            // or 7 when secured. 100 percent gives 4, which is capped at level 3. A percentage of
            // 0 or less stays at index 0 whatever the security.
            icon_index = Math.round(ap.getSignalPercentage() / signalPercentStep);
            if(icon_index >= signalLevelCount) {
                icon_index = signalLevelCount - 1;
            }
            icon_index = icon_index * 2;
            if(!ap.isOpenWifi()) {
                icon_index += 1;
            }
        }
        int                     icon = 0;
        // A missing table or an index past its end yields 0 instead of throwing.
        if(signalIcons == null || icon_index >= signalIcons.length) {
            icon = 0;
        } else {
            icon = signalIcons[icon_index];
            if(icon == 0) {
               icon = 0;
            }
        }
        return icon;
    }

    @Override
    public void onBindViewHolder(final WifiApAdapter.ViewHolder holder, final int position) {
        PkWifiAp wifi_ap = items.get(position).getWifiAp();
        final boolean isSelected = (position == selectedPosition);
        holder.ssidText.setText(wifi_ap.getSsid());

        Glide.with(context)
                .load(getSignalIcon(wifi_ap))
                .into(holder.iconView);

        holder.iconView.setOnClickListener(view -> selectItem(position, wifi_ap, view));

        // Recycled holders keep the watcher from their last bind in the tag. It is removed before
        // setText so it cannot write this row's text into the item it was bound to before.
        if (holder.passwordEdit.getTag() instanceof TextWatcher){
            holder.passwordEdit.removeTextChangedListener((TextWatcher) holder.passwordEdit.getTag());
        }

        holder.passwordEdit.setText(wifi_ap.getPassword() == null ? "" : wifi_ap.getPassword());
        // Reapplies the shared visibility state, because a recycled row may carry the other state.
        setPasswordVisible(holder.passwordEdit, holder.visibilityToggle, passwordVisible);

        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String passwordInBox = holder.passwordEdit.getText().toString();
                if(getItems(WifiApAdapter.this) == null) {
                    Debug.invalidPrecondition();
                    return;
                }
                // The focus check keeps programmatic setText calls during binding from overwriting
                // stored passwords. The equality check skips writes that would change nothing.
                if(isFocused(WifiApAdapter.this) && !passwordInBox.equals(getItems(WifiApAdapter.this).get(position).getWifiAp().getPassword())) {
                    getItems(WifiApAdapter.this).get(position).getWifiAp().setPassword(passwordInBox);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // no-op
            }
        };

        holder.passwordEdit.addTextChangedListener(tw);
        holder.passwordEdit.setTag(tw);

        holder.passwordEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> handleEditorAction(textView, actionId, keyEvent));
        holder.passwordEdit.setOnFocusChangeListener((focusedView, focus) -> onPasswordFocusChanged(focusedView, focus));
        holder.passwordEdit.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Acts only when selection and the stored flag differ. Example: selectItem clears the
        // flag, so on the next bind a selected row sees true ^ false, sets the flag, places the
        // cursor at the end and opens the keyboard. Later binds of the same row see true ^ true
        // and do nothing.
        if (items.get(position).isEditorVisible() ^ isSelected) {
            items.get(position).setEditorVisible(isSelected);
            if (isSelected) {
                holder.passwordEdit.setSelection(holder.passwordEdit.getText().length());
                SystemServiceInfo.showKeyboard(context, holder.passwordEdit);
            }
        }

        holder.visibilityToggle.setOnClickListener(view -> togglePasswordVisibility(holder, view));
        holder.visibilityToggle.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Clicking the whole row also selects the access point
        holder.rowLayout.setOnClickListener(view -> selectItem(position, wifi_ap, view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static List<ViewItem> getItems(WifiApAdapter adapter) {
        return adapter.items;
    }

    public static boolean isFocused(WifiApAdapter adapter) {
        return adapter.hasFocus;
    }

    private void selectItem(int position, PkWifiAp ap, View view) {
       itemSelected = true;
       selectedPosition = position;
       items.get(position).setEditorVisible(false);
       // A full rebind is needed because both the old and the new selected rows change their
       // editor visibility.
       notifyDataSetChanged();
       EventBus.getDefault().post(new PtWifiSelectEvent(ap));
    }

    private boolean handleEditorAction(TextView textView, int actionId, KeyEvent event) {

        // Next, Done or an Enter key all hide the keyboard. The method always returns true, so the
        // editor action is consumed in every case.
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if(context != null) {
                SystemServiceInfo.hideKeyboard(context, textView);
            }
        }

        return true;
    }

    private void onPasswordFocusChanged(View focusedView, boolean focus) {
        // One flag for the whole adapter: the last focus change from any row's password field
        // decides whether typing is saved.
        hasFocus = focus;
    }

    private void togglePasswordVisibility(ViewHolder holder, View view) {
        // Only the tapped row is updated now; other rows take the new shared state when they are
        // next bound.
        passwordVisible = !passwordVisible;
        setPasswordVisible(holder.passwordEdit, holder.visibilityToggle, passwordVisible);
    }

    public final void setPasswordVisible(EditText editText, ImageView imgView, boolean visible) {
        SystemServiceInfo.setPasswordVisible(editText, visible);
        // Keeps the toggle icon in step with the field, showing the open icon when the password is
        // visible.
        imgView.setImageResource(visible ? R.drawable.ic_visibility : R.drawable.ic_visibility_off);
    }
}
