/*
 * Shows a two-column grid of six extension types for the device named by the "Uid" argument, and
 * lets the user bind that device to one type or unbind it. setupGrid builds the tiles and restores
 * the device's stored extension type from SharedPreferencesDatabase into its device index, which
 * ExtensionAdapter uses to place the check mark. A tap or long press on a tile posts a
 * BindExtensionStatusEvent on the default EventBus. The fragment receives it on the main thread
 * while registered between onStart and onStop, then updates the device and the stored type, and
 * either clears the grid or leaves the screen. The fragment and the adapter share one device
 * object and one item list.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

public class FragmentChowBellExtension extends FragmentBasic {
    public RecyclerView recyclerView;
    public TextView titleView;
    /**
     * Holds ExtensionAdapter.ItemGWellExtension objects. The same list instance goes to the
     * adapter, so selections cleared here show after notifyDataSetChanged.
     */
    public ArrayList items;

    public ExtensionAdapter adapter;
    /**
     * Looked up by uid in onViewCreated and shared with the adapter; onMessageEvent ignores events
     * while it is still null.
     */
    public PKDevice device = null;
    public String uid = null;

    /**
     * get this instance
     *
     * @return instance
     */
    public static FragmentChowBellExtension newInstance(String uid) {
        Bundle args = new Bundle();
        // The "Uid" key is read back in onViewCreated; the fragment finds its device only through
        // this argument.
        args.putString("Uid", uid);
        FragmentChowBellExtension fragment = new FragmentChowBellExtension();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chow_bell_extension, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments or no device for the uid, the screen closes itself via onBackPressed
        // and returns before any view lookup, so setupGrid never runs and adapter stays null.
        if (getArguments() != null) {
            uid = getArguments().getString("Uid", null);
            device = PKApplication.getDevice(uid);

            // check device
            if (device == null) {
                getActivity().onBackPressed();
                return;
            }
        } else {
            Debug.logError();
            getActivity().onBackPressed();
            return;
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        titleView = (TextView) view.findViewById(R.id.tv_Title);
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        setupGrid();
    }

    public void setupGrid() {
        // Two columns, so the six tiles below fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        if (getContext() == null) {
            Debug.logError();
            return;
        }

        // Each tile's type number equals its list position 0 to 5, and onBindClick posts the
        // position as extType, so this order defines the stored type values. For example, tapping
        // the lock tile posts extType 1.
        items = new ArrayList();
        items.add(new ExtensionAdapter.ItemGWellExtension(0, R.drawable.ic_door, getContext().getString(R.string.chowbell_item_door)));
        items.add(new ExtensionAdapter.ItemGWellExtension(1, R.drawable.ic_lock, getContext().getString(R.string.chowbell_item_lock)));
        items.add(new ExtensionAdapter.ItemGWellExtension(2, R.drawable.ic_security, getContext().getString(R.string.chowbell_item_safe)));
        items.add(new ExtensionAdapter.ItemGWellExtension(3, R.drawable.ic_humidity, getContext().getString(R.string.chowbell_item_humi)));
        items.add(new ExtensionAdapter.ItemGWellExtension(4, R.drawable.ic_temperature, getContext().getString(R.string.chowbell_item_temp)));
        items.add(new ExtensionAdapter.ItemGWellExtension(5, R.drawable.ic_camera, getContext().getString(R.string.chowbell_item_camera)));

        // Restore the bound extension type of this device, -1 if none
        boolean bFind = false;
        // Linear scan: the first entry whose ChowBell uid matches the device uuid wins and later
        // duplicates are ignored. A null list or no match leaves the index at -1, which equals no
        // adapter position, so no tile is checked.
        List<tw.selvitro.model.ItemGWellExtension> extList = SharedPreferencesDatabase.getInstance().getGWellExtList();
        if (extList != null) {
            for (int i = 0; i < extList.size(); i++) {
                if (device.getUuid().equals(extList.get(i).getChowBellUid())) {
                    device.setDeviceIndex(extList.get(i).getExtType());
                    bFind = true;
                    break;
                }
            }
        }

        if (bFind == false) {
            device.setDeviceIndex(-1);
        }

        // Adapter receives the same device and items instances, so index changes made in
        // onMessageEvent are what onBindViewHolder reads.
        adapter = new ExtensionAdapter(device, getContext(), uid, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.btn_save, menu);
        MenuItem item = menu.findItem(R.id.action_save);
        // The save action is inflated but disabled, so it shows and cannot be chosen; binding is
        // committed through bind events instead.
        item.setEnabled(false);
    }

    /**
     * Carries a bind request for one uid: status 0 unbinds, any other status binds; extType is a
     * tile position, or -1 on unbind.
     */
    public static class BindExtensionStatusEvent {
        public int status;
        public int extType;
        public String uid;

        public BindExtensionStatusEvent(String uid, int extType, int status) {
            this.uid = uid;
            this.extType = extType;
            this.status = status;
        }

        public String getUid() {
            return uid;
        }

        public int getStatus() {
            return status;
        }

        public int getExtType2() {
            return extType;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BindExtensionStatusEvent event) {
        if (device == null) {
            Debug.logError();
            return;
        }

        if (!uid.equals(event.getUid())) {
            return;
        }

        device.setDeviceIndex(event.getExtType2());
        if (event.getExtType2() >= 0) {
            device.setDoorBellExtFinished(true);
        } else {
            device.setDoorBellExtFinished(false);
        }

        if (event.getStatus() == 0) {
            // Unbind stores -1 for this uuid, so the next setupGrid restores -1 and no tile is
            // checked.
            SharedPreferencesDatabase.getInstance().setGWellExtType(device.getUuid(), -1);
            // Adapter is null if setupGrid returned early on a null context; the stored type is
            // already reset by then, but the grid is not refreshed.
            if (adapter == null) {
                Debug.logError();
                return;
            }

            int totalSize = items.size();
            for (int i = 0; i < totalSize; i++) {
                ExtensionAdapter.ItemGWellExtension item = (ExtensionAdapter.ItemGWellExtension) items.get(i);
                item.setSelected(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            SharedPreferencesDatabase.getInstance().setGWellExtType(device.getUuid(), event.getExtType2());

            if (getActivity() == null) {
                Debug.logError();
                return;
            }

            getActivity().onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if a subscriber registers twice, hence the check. The title is posted
        // sticky so a subscriber that registers later still receives it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        String title = getString(R.string.chowbell_link_device);
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(title));
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onStop, bind events no longer reach this fragment.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Renders the shared item list as tiles with an icon, a white title and a check mark. Clicks
     * turn into BindExtensionStatusEvent posts carrying the adapter's uid.
     */
    public static class ExtensionAdapter extends RecyclerView.Adapter<ExtensionAdapter.MyHolder> {
        public Context context;
        public ArrayList items;
        public PKDevice device;
        public String uid;

        public static class MyHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView subtitleText;
            public ImageView icon;
            public ImageView checkMark;
            public SquareLayout container;

            public ProgressBar progressBar1;
            public ImageView statusIcon1;

            public ProgressBar progressBar2;
            public ImageView statusIcon2;

            public ProgressBar progressBar3;

            /**
             * Only icon, title and check mark are used here; subtitle, progress bars and status
             * icons of the shared layout are hidden once per holder.
             */
            public MyHolder(View itemView, Context context) {
                super(itemView);

                container = (SquareLayout) itemView.findViewById(R.id.card_view);
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                checkMark = (ImageView) itemView.findViewById(R.id.iv_CheckMark);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                titleText.setTextColor(context.getResources().getColor(R.color.colorWhite));

                subtitleText = (TextView) itemView.findViewById(R.id.tv_Subtitle);
                progressBar1 = (ProgressBar) itemView.findViewById(R.id.progressBar1);
                statusIcon1 = (ImageView) itemView.findViewById(R.id.statusIcon1);

                progressBar2 = (ProgressBar) itemView.findViewById(R.id.progressBar2);
                statusIcon2 = (ImageView) itemView.findViewById(R.id.statusIcon2);

                progressBar3 = (ProgressBar) itemView.findViewById(R.id.progressBar3);

                subtitleText.setVisibility(View.GONE);
                progressBar1.setVisibility(View.GONE);
                statusIcon1.setVisibility(View.GONE);

                progressBar2.setVisibility(View.GONE);
                statusIcon2.setVisibility(View.GONE);

                progressBar3.setVisibility(View.GONE);
            }
        }

        /**
         * The context field is not set here; onCreateViewHolder assigns it from the parent view,
         * and RecyclerView calls that before onBindViewHolder, which reads it.
         */
        public ExtensionAdapter(PKDevice dev, Context context, String uid, ArrayList items) {
            this.items = items;
            device = dev;
            this.uid = uid;
        }

        /**
         * 按下確認取消綁定
         *
         * @return always true, the long click is consumed
         */
        private boolean onUnbindClick(int position, View v) {
            Debug.logVerbose("開始解除綁定 = " + position);

            // status 0: unbind
            EventBus.getDefault().post(new BindExtensionStatusEvent(uid, -1, 0));

            // Returning true consumes the long press, so Android does not also run the click
            // listener and no bind is posted with it.
            return true;
        }

        /**
         * 按下開始綁定
         */
        private void onBindClick(int position, View v) {
            Debug.logVerbose("開始綁定 = " + position);

            // status 1: bind
            EventBus.getDefault().post(new BindExtensionStatusEvent(uid, position, 1));
        }

        @Override
        public ExtensionAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
            this.context = parent.getContext();

            return new ExtensionAdapter.MyHolder(view, parent.getContext());
        }

        @Override
        public void onBindViewHolder(ExtensionAdapter.MyHolder holder, final int position) {
            // get Data from items
            ItemGWellExtension item = (ItemGWellExtension) items.get(position);
            holder.titleText.setText(item.getTitle());
            holder.icon.setImageResource(item.getIconRes());
            holder.titleText.setTextColor(context.getResources().getColor(R.color.colorWhite));

            if (item.isSelected()) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }

            // This comparison runs last, so it decides the check mark over the selected flag
            // above. For example, device index 2 shows the mark on the security tile only.
            if (device.getDeviceIndex() == position) {
                holder.checkMark.setVisibility(View.VISIBLE);
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }

            // long click unbinds, click binds
            holder.itemView.setOnLongClickListener(v -> onUnbindClick(position, v));
            holder.itemView.setOnClickListener(v -> onBindClick(position, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * One tile's data; selected starts false and is cleared again on unbind.
         */
        public static class ItemGWellExtension {
            public int iconRes;
            public String title;
            public boolean selected;
            public int itemType;

            public ItemGWellExtension(int itemType, int iconRes, String title) {
                this.itemType = itemType;
                this.iconRes = iconRes;
                this.title = title;
                selected = false;
            }

            public int getIconRes() {
                return iconRes;
            }

            public boolean isSelected() {
                return selected;
            }

            public String getTitle() {
                return title;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
