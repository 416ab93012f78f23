/*
 * Shows the result of sharing one device and lets the owner manage who shares their devices. In
 * one mode it shows the pending device id; otherwise it shows the share link as underlined text
 * and as a QR code, with a copy button. The fragment gets SharedDeviceViewModel from its activity
 * in onCreateView. onViewCreated and the sticky SharedDeviceToGetCallbackEvent handler depend on
 * it. The list holds one row per shared device UUID, and each row has a switch. Turning a switch
 * off asks for confirmation, deletes the share record and removes the row; door bells also get
 * their notify list rebuilt.
 */
package tw.evvedor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.backend.ResponseShareCreate;
import tw.selvitro.model.backend.ResponseShareDeviceToGet;
import tw.selvitro.model.backend.ResponseSharedDeviceRecordGet;
import tw.selvitro.model.connection.GWellDoorBellConnection;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.solbelio.wrapper.DevSetupService;
import tw.solbelio.wrapper.action.callback.GWellActionCallback;
import tw.solbelio.wrapper.action.data.DeviceIdAndPasswordInfo;
import tw.evvedor.Utility.ViewSetter;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.action.data.IActionInfo;
import tw.lanmeto.action.data.IActionResponse;
import tw.lanmeto.log.Debug;

public class FragmentManageSharedDeviceSetting1 extends Fragment {

    /**
     * Views are looked up once in onCreateView and reused by refreshShareView, the event handler
     * and the adapter.
     */
    public ListView listView;
    public SharedDeviceViewModel viewModel;
    public ConstraintLayout pendingLayout;
    public TextView pendingTitle;
    public TextView pendingText;

    public ConstraintLayout qrLayout;
    public TextView qrTitle;
    public TextView linkText;
    public ImageView copyButton;
    public ImageView qrImage;
    public Button homeButton;

    public Context context;
    /**
     * Holds the confirm-removal dialog opened from a row switch; onDeleteResult and onRevertSwitch
     * dismiss it through this field, and onSwitchChanged checks it to avoid stacking a second
     * dialog.
     */
    public DialogMessage dialog;
    /**
     * Raw list of ManageSharedDeviceInfo; the same list object is handed to the adapter, so
     * removals made by the adapter change what the fragment sees too.
     */
    public List items = new ArrayList<>();
    public ProgressBar progressBar;

    /**
     * Static with a View parameter so it can serve directly as a click-listener method reference.
     */
    public static void openHomeFragment(View view) {
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentSharedDeviceHome(), true));
    }

    /**
     * Null-safe, and uses dismissAllowingStateLoss so a delayed dismissal still works after the
     * fragment's state has been saved.
     */
    public static void dismissDialog(DialogMessage dialog) {
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private void copyLinkToClipboard(View view) {
        // The confirmation dialog is not cancelable, so it stays up until the delayed dismissal
        // two seconds later.
        DialogMessage dialog = DialogMessage.create();
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.shared_device_share_link_copied)).showDialog(getChildFragmentManager());

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever linkText currently shows, which refreshShareView set to the share link.
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", linkText.getText().toString()));

        // Handler is bound to the calling (main) thread's looper; 2000 ms after the copy the same
        // dialog instance is dismissed.
        new Handler().postDelayed(() -> {
            dismissDialog(dialog);
        }, 2000);
    }

    /**
     * Chooses between the two share results by the view model's select mode and also binds the
     * home and copy buttons, which are wired in either mode.
     */
    public final void refreshShareView() {
        if (viewModel.getSelectMode()) {
            ViewSetter.setVisibilityIfChanged(pendingLayout, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(pendingTitle, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(pendingText, View.VISIBLE);
            // In select mode the device id is shown in the pending area instead of a link.
            pendingText.setText(viewModel.getDeviceId());

        } else {
            ViewSetter.setVisibilityIfChanged(qrLayout, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(qrTitle, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(linkText, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(copyButton, View.VISIBLE);
            ViewSetter.setVisibilityIfChanged(qrImage, View.VISIBLE);
            // Hides the pending area so only the QR block is visible.
            ViewSetter.setVisibilityIfChanged(pendingLayout, View.GONE);
            try {

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                // Reads the link from the body of the stored create-share response; any exception
                // here or during encoding is caught below, leaving the link text and QR image
                // unset.
                String dynamicLinkStr = ((ResponseShareCreate) viewModel.getCallbackEvent().getResponse().body()).getDynamicLink();//Share Link
                SpannableString content = new SpannableString(dynamicLinkStr);
                // Underlines the whole string, from index 0 to its length.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                linkText.setText(content);
                // Encodes the same link as a 600 by 600 pixel QR bitmap.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(dynamicLinkStr, BarcodeFormat.QR_CODE,600,600);
                qrImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(FragmentManageSharedDeviceSetting1::openHomeFragment);
        copyButton.setOnClickListener(this::copyLinkToClipboard);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_manage_shared_device_setting1, container, false);

        // Keeps the inflater's context for clipboard access in copyLinkToClipboard.
        context = inflater.getContext();

        listView = root.findViewById(R.id.list_view);
        pendingLayout = root.findViewById(R.id.layout_pending);
        pendingTitle = root.findViewById(R.id.text_view_title_error);
        pendingText = root.findViewById(R.id.text_view_error);

        qrLayout = root.findViewById(R.id.layout_qr);
        qrTitle = root.findViewById(R.id.text_view_title_qr);
        linkText = root.findViewById(R.id.text_view_link);
        copyButton = root.findViewById(R.id.image_view_copy);
        qrImage = root.findViewById(R.id.image_view_qr);
        homeButton = root.findViewById(R.id.button_home);
        progressBar = root.findViewById(R.id.progressBar);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Scoped to the activity, so the view model's device id, response and share code are
            // shared with the other sharing fragments of that activity.
            viewModel = ViewModelProviders.of(activity).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

       return root;

    }


    /**
     * Sticky delivery means an event posted before onStart registered this fragment is still
     * handed over on registration, on the main thread, after the views exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(BackendRestCmdModel.SharedDeviceToGetCallbackEvent event) {

        ResponseShareDeviceToGet responseShareDeviceToGet = event.getResponseShareDeviceToGet();
        // Clears before rebuilding so repeated events do not duplicate rows.
        items.clear();

        HashMap<String, ResponseShareDeviceToGet.SharedDeviceAccountMapItem> sharedDeviceAccountMapItemHashMap = responseShareDeviceToGet.getSharedDeviceAccountMapItemHashMap();
        // Picks the account entry for the current device id and stores it in the view model; later
        // deletions remove UUIDs from this stored entry's map.
        viewModel.setAccountMapItem(sharedDeviceAccountMapItemHashMap.get(viewModel.getDeviceId()));
        ResponseShareDeviceToGet.SharedDeviceAccountMapItem sharedDeviceAccountMapItem = viewModel.getAccountMapItem();

        // With no matching entry the adapter is still set, but with an empty list.
        if (sharedDeviceAccountMapItem != null) {
            HashMap<String, ResponseShareDeviceToGet.SharedDeviceUuidMapItem> sharedDeviceUuidMapItemHash = sharedDeviceAccountMapItem.getSharedDeviceUuidMapItemHashMap();

           for (Map.Entry<String, ResponseShareDeviceToGet.SharedDeviceUuidMapItem> entry : sharedDeviceUuidMapItemHash.entrySet()) {
               String uuid = entry.getKey();
               PKDevice device = PKApplication.getDevice(uuid);
               // A UUID not known locally aborts the whole build: the progress bar is hidden and
               // the app switches to the device manager screen without setting an adapter.
               if(device == null){
                   Debug.logError("Cannot found device, UUID = " + uuid);
                   progressBar.setVisibility(View.GONE);
                   EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManagerDevices.newInstance()));
                   return;
               }
               String deviceName = device.getDisplayName();
               ResponseShareDeviceToGet.SharedDeviceUuidMapItem item = entry.getValue();

               items.add(new ManageSharedDeviceInfo(deviceName, uuid, item));
           }

        }
        // A new adapter is created on every event, wrapping the rebuilt items list.
        ManageSharedDeviceListAdapter manageSharedDeviceListAdapter = new ManageSharedDeviceListAdapter(getContext(), items);
        listView.setAdapter(manageSharedDeviceListAdapter);

        progressBar.setVisibility(View.GONE);


    }

    @Override
    public void onStart() {
        super.onStart();

        // Guards keep registration balanced across repeated start and stop cycles.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resets the list before the request; onMessageEvent fills it.
        items = new ArrayList<>();

        // The share view is only drawn when the view model reports no more to load.
        if (!viewModel.getHasMore()) {
            refreshShareView();
        }

        // Shown until onMessageEvent hides it, on success or on an unknown UUID.
        progressBar.setVisibility(View.VISIBLE);

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceToGet(null);
    }


    /**
     * One list row: display name, UUID and the server's per-UUID share record, whose hash drives
     * record lookup and deletion.
     */
    public class ManageSharedDeviceInfo {

        public String deviceName;
        public String uuid;
        public ResponseShareDeviceToGet.SharedDeviceUuidMapItem item;
        /**
         * Defaults to true, so every row starts with its switch on.
         */
        public boolean checked = true;


        public ManageSharedDeviceInfo(String deviceName, String uuid, ResponseShareDeviceToGet.SharedDeviceUuidMapItem item) {

            this.deviceName = deviceName;
            this.uuid = uuid;
            this.item = item;
        }

        public String getUuid() {
            return uuid;
        }

        public ResponseShareDeviceToGet.SharedDeviceUuidMapItem getItem2() {
            return item;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public class ManageSharedDeviceListAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List items;

        public ManageSharedDeviceListAdapter(Context context, List items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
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
            // Uses the position as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Standard view-holder reuse: a recycled row keeps its looked-up child views in its
            // tag.
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();

                view = inflater.inflate(R.layout.listview_item_manage_shared_device, viewGroup, false);

                viewHolder.nameText = view.findViewById(R.id.text_view_shared_device_name);
                viewHolder.shareSwitch = view.findViewById(R.id.switch_button);
                viewHolder.container = view.findViewById(R.id.item_container);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            ManageSharedDeviceInfo info = (ManageSharedDeviceInfo) items.get(i);

            viewHolder.nameText.setText(info.deviceName);

            // Listeners are reattached on every bind so they capture the current row's info and
            // position.
            viewHolder.container.setOnClickListener(view1 -> onItemClick(info, view1));

            viewHolder.shareSwitch.setChecked(info.isChecked());

            ViewHolder finalViewHolder = viewHolder;
            // The holder is copied into an effectively final local so the lambda can use it;
            // position i is captured as of this bind.
            viewHolder.shareSwitch.setOnCheckedChangeListener((compoundButton, b) -> onSwitchChanged(info, finalViewHolder, i, compoundButton, b));

            return view;
        }

        /**
         * Opening a row needs its share hash; without it the click is logged and ignored.
         */
        private void onItemClick(ManageSharedDeviceInfo item, View view) {

            ResponseShareDeviceToGet.SharedDeviceUuidMapItem sharedDeviceUuidMapItem = item.getItem2();

            if (sharedDeviceUuidMapItem == null || sharedDeviceUuidMapItem.getHash() == null) {
                Debug.invalidPrecondition();
                return;
            }
            tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceRecordGet(sharedDeviceUuidMapItem.getHash(), this::onRecordGetResult);
        }

        private void onRecordGetResult(BackendRestCmdModel.SharedDeviceRecordGetCallbackEvent event) {

            // Stops when the response check returns false; otherwise an empty body is also
            // rejected before it reaches the view model.
            if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
                return;
            }
            if (event.getResponse() == null || event.getResponse().body() == null) {
                Debug.invalidPrecondition();
                return;
            }


            viewModel.setDeviceRecord((ResponseSharedDeviceRecordGet) event.getResponse().body());

            // Passes the event's hash to the detail fragment and relies on the record just stored
            // in the view model.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentManageSharedDeviceSetting2.newInstance(event.getHash())));
        }

        private void onSwitchChanged(ManageSharedDeviceInfo item, ViewHolder holder, int i, CompoundButton compoundButton, boolean b) {

            // Stores the new state on the item so a rebound row shows it.
            item.setChecked(b);

            // Only turning a switch off needs confirmation; turning it on just records the state.
            if (!b) {

                if (dialog != null && dialog.isVisible()) {
                    return;
                }

                // Row clicks are disabled while removal is pending; the row's click listener comes
                // back only when getView binds the row again.
                holder.container.setOnClickListener(null);

                dialog = DialogMessage.create();
                dialog.setTitleText(getString(R.string.confirm_quit_shared_device_title)).setSubTitle(getString(R.string.confirm_quit_shared_device_remind)).setMessage(getString(R.string.confirm_quit_shared_device_message)).setNegativeButton(getString(R.string.btn_cancel), v -> onRevertSwitch(holder, v)).setPositiveButton(getString(R.string.btn_confirm_default), v -> onRemoveClick(item, i, v)).showDialog(getChildFragmentManager());

                // Not cancelable, so the user must pick cancel (revert) or confirm (delete).
                dialog.setCancelable(false);
            }
        }

        private void onRemoveClick(ManageSharedDeviceInfo item, int i, View v) {
            // The device is looked up before the async delete so the callback can test its type.
            PKDevice device = PKApplication.getDevice(item.getUuid());

            tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceRecordDelete(item.item.getHash(), (BackendRestCmdModel.SharedDeviceRecordDeleteCallbackEvent ev) -> onDeleteResult(device, item, i, ev));

        }

        private void onDeleteResult(PKDevice device, ManageSharedDeviceInfo item, int i, BackendRestCmdModel.SharedDeviceRecordDeleteCallbackEvent event) {

            if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null)) {
                return;
            }

            //移掉下方的list
            if (!device.getType().equals("DOOR_BELL")) {
                // For non door-bell devices the UUID is dropped from the stored account map as
                // soon as the delete succeeds.
                viewModel.getAccountMapItem().getSharedDeviceUuidMapItemHashMap().remove(item.getUuid());
            }

            dialog.dismissAllowingStateLoss();

            // Door bells also drop the shared user from the device's notify list
            if (device.getType().equals("DOOR_BELL")) {

                // Door bells fetch the device's users again, remove the shared account and push
                // the new notify list to the door bell.
                tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(item.getUuid(), new BackendRestCmdModel.IDeviceUserCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(BackendRestCmdModel.DeviceUserCallbackEvent event) {

                        PKDevice device = PKApplication.getDevice(item.getUuid());
                        ResponseDeviceUser.DeviceUserRelationship deviceUserRelationship = device.getSuccessfulResponseOwnerDeviceUserRelationship();
                        if (deviceUserRelationship == null) {
                            Debug.invalidPrecondition();
                            return;
                        }

                        // The share code is used as the account to look up; a user id of 0 is
                        // treated as no match, so nothing is removed.
                        int userId = deviceUserRelationship.getUserIdByAccount(viewModel.getShareCode());
                        if (userId != 0) {
                            deviceUserRelationship.removeUser(userId);
                        }

                        GWellDoorBellConnection doorBellConnection = (GWellDoorBellConnection) device.getConnection();
                        doorBellConnection.updateGWellNotifyList(device.getDisplayName(), deviceUserRelationship, new GWellActionCallback<DeviceIdAndPasswordInfo, DevSetupService.BindOnlineAlarm.ActionState, Void>() {
                            @Override
                            public void onResponse(IActionInfo<DeviceIdAndPasswordInfo> actionInfo, IActionResponse<Void> bindOnlineAlarmActionStateVoidIActionResponse, int errorCode) {
                                Debug.logVerbose("分享設備__解除分享技威__更新推推播清單完成");

                                // For door bells the map entry goes only after the notify list
                                // update responds; onFailure leaves it in place.
                                viewModel.getAccountMapItem().getSharedDeviceUuidMapItemHashMap().remove(item.getUuid());
                            }

                            @Override
                            public void onFailure(IActionInfo actionInfo, Throwable throwable) {
                            }

                        });
                    }
                });
            }

            // Position i was captured at bind time and the list may have shifted, so the row is
            // removed only when the entry still at i has the same UUID.
            if (items.size() > i) {
                ManageSharedDeviceInfo info = (ManageSharedDeviceInfo) items.get(i);

                if (info.getUuid().equals(item.getUuid())) {
                    items.remove(i);
                }
            }
            // Redraws the list even when no row was removed.
            notifyDataSetChanged();
        }

        private void onRevertSwitch(ViewHolder viewHolder, View view) {
            dialog.dismissAllowingStateLoss();
            // Setting the switch back on calls onSwitchChanged with true, which only marks the
            // item checked again.
            viewHolder.shareSwitch.setChecked(true);
        }

        public class ViewHolder {
            public TextView nameText;
            public SwitchButton shareSwitch;
            public ConstraintLayout container;

            /**
             * Private constructor; holders are created only by getView.
             */
            private ViewHolder() {}
        }
    }
}
