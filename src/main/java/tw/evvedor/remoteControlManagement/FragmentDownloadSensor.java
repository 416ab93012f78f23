/*
 * Lets the user link each remote in a list to a gate, then writes the remotes to a device in
 * batches. onViewCreated reads the arguments, adds the no-setting option and asks the backend for
 * relay settings, whose enabled doors become more picker options. The Adapter keeps one option
 * position per row. onDownloadClick turns the selections into "learnId:serialNum" entries, taking
 * free ids from learnBits through nextLearnId, and sends them five at a time; when a row's label
 * is "N/A" a confirmation dialog comes first. finishDownload then sends the extra items, can ask
 * the backend to delete all items, and leaves the page after a delay or after the delete succeeds.
 */
package tw.evvedor.remoteControlManagement;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.backend.RelaysSetting;
import tw.selvitro.model.backend.RequestRemoteDelete;
import tw.selvitro.model.backend.ResponseRemoteData;
import tw.selvitro.model.events.PtUartResponseEvent;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.R;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

/**
 * Lets the user pick a gate for each remote before sending them, then optionally deletes them from
 * the backend. remoteItems, extraItems, learnBits and deleteAfterSave come through the
 * constructor and are also kept in the arguments Bundle, the lists as JSON, so that the page the
 * system builds again after a rotation has them.
 */
public class FragmentDownloadSensor extends FragmentBasic {

    /**
     * ButterKnife.bind fills this in onCreateView, and the unbinder sets it back to null in
     * onDestroyView.
     */
    @BindView(R.id.rv_selected_sensor)
    RecyclerView rvSelectedSensor;
    @BindView(R.id.btn_download)
    Button btnDownload;

    /**
     * These are the rows of the list. Each row becomes one "learnId:serialNum" entry for
     * addSensors, and its serial number goes into the delete request.
     */
    private ArrayList<ResponseRemoteData.RemoteItem> remoteItems;
    /**
     * These are sent with addRemotes instead of addSensors and get no gate choice. They are also
     * deleted when deleteAfterSave is set.
     */
    private ArrayList<ResponseRemoteData.RemoteItem> extraItems;
    private Adapter adapter;
    /**
     * Each showPicker call replaces this, so only the latest picker is held.
     */
    private OptionsPickerView picker;
    private String uid;
    private int productIndex;
    /**
     * Holds the picker labels. Position 0 is the no-setting label, and position k (k ≥ 1) names
     * the door at doorSettings position k - 1. It is a raw list, so reads are cast to String.
     */
    private ArrayList options = new ArrayList<>();
    /**
     * Holds only enabled doors and is replaced on each relay-settings answer.
     */
    private ArrayList<RelaysSetting.DoorSetting> doorSettings = new ArrayList<>();
    /**
     * A string of '0' and '1' characters. nextLearnId turns one '0' into '1' for each id it hands
     * out, so the string changes as ids are taken.
     */
    private String learnBits;
    private boolean deleteAfterSave;
    /**
     * Counts the enabled doors seen by loadDoorSettings. nextLearnId starts its search for a free
     * id at this position.
     */
    private int enabledCount;
    /**
     * Found by uid in onViewCreated. addSensors and addRemotes send through it.
     */
    private PKDevice device;
    private Unbinder unbinder;

    /**
     * The system uses this when it builds the page again. The fields then stay null, and
     * onViewCreated reads them from the arguments.
     */
    public FragmentDownloadSensor() {
    }

    public FragmentDownloadSensor(
            ArrayList<ResponseRemoteData.RemoteItem> remoteItems,
            ArrayList<ResponseRemoteData.RemoteItem> extraItems,
            String learnBits,
            boolean deleteAfterSave) {
        this.remoteItems = remoteItems;
        this.extraItems = extraItems;
        this.learnBits = learnBits;
        this.deleteAfterSave = deleteAfterSave;
    }

    /**
     * Fills both the constructor fields and the Bundle. The lists go into the Bundle as JSON
     * strings.
     */
    public static FragmentDownloadSensor newInstance(String uid, int prodIdx,
                                                     ArrayList<ResponseRemoteData.RemoteItem> remoteItems,
                                                     ArrayList<ResponseRemoteData.RemoteItem> extraItems,
                                                     String learnBits,
                                                     boolean deleteAfterSave) {
        Bundle bundle = new Bundle();
        bundle.putString("Uid", uid);
        bundle.putInt("Product Index", prodIdx);
        bundle.putString("Remote Items", new Gson().toJson(remoteItems));
        bundle.putString("Extra Items", new Gson().toJson(extraItems));
        bundle.putString("Learn Bits", learnBits);
        bundle.putBoolean("Delete After Save", deleteAfterSave);

        FragmentDownloadSensor fragment =
                new FragmentDownloadSensor(remoteItems, extraItems, learnBits, deleteAfterSave);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download_sensor, container, false);

        //---Finding Views--
        unbinder = ButterKnife.bind(this, root);

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // unbinder is null if bind never ran.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Runs on the main thread, so the Toast can be shown directly. The uid check drops events from
     * other devices, and only commands containing "ACK SENSOR ADD" give feedback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtUartResponseEvent event) {
        if (event.getUUID().equals(uid) == false) {
            return;
        }

        String cmd = event.getCommand();
        Debug.logVerbose("遙控器下載sensor_收到電控Response事件");
        if (cmd.contains("ACK SENSOR ADD")) {
            Toast.makeText(getContext(), getContext().getString(R.string.finished), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The post is sticky, so a title subscriber that registers later still gets the page
        // title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.title_activity_fragment_download_remote)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //---Parsing Parameters--
        if (getArguments() == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        } else {
            // The uid is read every time. The item lists and flags are read only when the
            // constructor did not supply them, which happens after the system rebuilt the page
            // with the no-arg constructor.
            uid = getArguments().getString("Uid", null);
            productIndex = getArguments().getInt("Product Index", 1);
            if (remoteItems == null) {
                // The TypeToken keeps the element type, so Gson builds RemoteItem objects rather
                // than generic maps.
                remoteItems = new Gson().fromJson(getArguments().getString("Remote Items"), new TypeToken<ArrayList<ResponseRemoteData.RemoteItem>>() {}.getType());
                extraItems = new Gson().fromJson(getArguments().getString("Extra Items"), new TypeToken<ArrayList<ResponseRemoteData.RemoteItem>>() {}.getType());
                learnBits = getArguments().getString("Learn Bits");
                deleteAfterSave = getArguments().getBoolean("Delete After Save");
            }
        }

        //---Get device object--
        device = PKApplication.getDeviceByUid(uid);

        //---initailly set picker options
        addDoorOption(0);

        //---loadDoorSetting
        loadDoorSettings();

        //---Setting View--
        adapter = new Adapter(remoteItems);
        // Door options come from the loadDoorSettings callback. A picker opened before that
        // callback runs lists only what options holds at that moment.
        rvSelectedSensor.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSelectedSensor.setAdapter(adapter);

        //---Setting Listener--
        btnDownload.setOnClickListener(v -> onDownloadClick(v));
    }

    /**
     * Each entry is "learnId:serialNum". A selection of 0 gets the next free id from learnBits;
     * when none is left, nothing is sent and the ids taken for the rows before are free again.
     */
    private void onDownloadClick(View view) {
        //---Prprae Data---
        ArrayList<String> data = new ArrayList<>();
        // Counts rows whose selected label is exactly "N/A". Any such row sends the entries
        // through the conflict dialog instead of straight to the device.
        int naPortCount = 0;
        // A snapshot of learnBits, so ids taken by earlier rows in this loop can be given back if
        // a later row finds no free id.
        String freeBits = learnBits;
        for (int i = 0; i < remoteItems.size(); i++) {
            int selected = adapter.getSelected(i);
            // A nonzero selection (an option position) is kept as the id, and 0 draws the next
            // free id. Example: rows selecting 2, 0 and 0, with learnBits "1100100" and
            // enabledCount 2, get ids 2, 3 and 4.
            selected = nextLearnId(selected);
            if (selected == -1) {
                learnBits = freeBits;
                Toast.makeText(getContext(), getContext().getString(R.string.add_max_controller), Toast.LENGTH_LONG).show();
                return;
            }
            String item = selected + ":" + remoteItems.get(i).getSerialNum();
            // Looks up the row's option position, not the id that nextLearnId returned.
            if (options.get(adapter.getSelected(i)).equals("N/A")) {
                naPortCount++;
            }
            data.add(item);
        }

        //---conflict dialog
        if (naPortCount != 0) {
            showConflictDialog(naPortCount, data);
            return;
        } else {
            while (data.isEmpty() == false) {
                // Batches hold at most five entries, so 12 entries go out as 5, 5 and 2.
                int sliceIdx = Math.min(data.size(), 5);
                List<String> slice = data.subList(0, sliceIdx);
                // The batch is copied because the subList view is cleared right after, and
                // addSensors gets a list of its own.
                ArrayList<String> portion = new ArrayList<>(slice);

                addSensors(portion);
                Debug.logVerbose("遙控器 SENSOR ADD = " + slice);
                // Clearing the view removes those entries from data, which is what ends the loop.
                slice.clear();
            }
        }

        // Reached only on the path with no "N/A" rows. The other path calls finishDownload from
        // onConfirmClick.
        finishDownload();
    }

    private void finishDownload() {
        //---add extra items
        if (extraItems.isEmpty() == false) {
            // Each extra item becomes its type, serial number and function string joined with no
            // separator.
            ArrayList<String> data2 = new ArrayList<>();
            for (ResponseRemoteData.RemoteItem item : extraItems) {
                String str = item.getRemoteData().getType()
                        + item.getSerialNum()
                        + item.getRemoteData().getFunctionString();
                data2.add(str);
            }

            // Uses the same five-at-a-time slicing as the sensors, but sends with addRemotes.
            while (data2.isEmpty() == false) {
                int sliceIdx = Math.min(data2.size(), 5);
                List<String> slice = data2.subList(0, sliceIdx);
                ArrayList<String> portion = new ArrayList<>(slice);

                device.addRemotes(portion);
                slice.clear();
            }
        }


        if (deleteAfterSave) {
            // When the delete succeeds, its callback leaves the page.
            deleteRemoteItems();
        }

        Toast.makeText(getContext(), getContext().getString(R.string.finished), Toast.LENGTH_LONG).show();


        // Without a delete, waits 1000 ms so the toast is seen before leaving the page; otherwise
        // the delete callback leaves it.
        Handler handler = new Handler();
        // A Handler built with no argument uses the current thread's looper, which here is the
        // main thread, so finishPage runs there.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (deleteAfterSave == false) {
                    finishPage();
                }
            }
        }, 1000);
    }

    public void finishPage() {
        // This is null once the fragment is detached, and then nothing is popped.
        FragmentManager manager = getFragmentManager();
        if (manager == null) {
            return;
        }
        // Two pops remove this page and the one below it on the back stack.
        manager.popBackStackImmediate();
        manager.popBackStackImmediate();
    }

    /**
     * Keeps one option position per row in selections, with 0 meaning none. showPicker gives each
     * option other than 0 to at most one row.
     */
    public class Adapter extends RecyclerView.Adapter<FragmentDownloadSensor.Adapter.ViewHolder> {
        private ArrayList<ResponseRemoteData.RemoteItem> items;
        /**
         * A raw list of Integer, read back through getSelected.
         */
        private ArrayList selections = new ArrayList<>();

        public Adapter(ArrayList<ResponseRemoteData.RemoteItem> remoteItems) {
            items = remoteItems;
            // Every row starts at option 0, so a row the user never touched gets an id from
            // nextLearnId.
            for (int i = 0; i < items.size(); i++) {
                selections.add(0);
            }
        }

        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.simple_sensor_item, parent, false);
            return new Adapter.ViewHolder(itemView);
        }

        public int getSelected(int idx) {
            return (int) selections.get(idx);
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {
            // Every bind shows the item name and the no-setting status. That is how
            // notifyItemChanged resets a row that lost its gate.
            ResponseRemoteData.RemoteItem item = items.get(position);
            holder.title.setText(item.getName());
            holder.subtitle.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(R.drawable.ic_remote_control);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(FragmentDownloadSensor.this.getString(R.string.no_setting));

            // position is captured at bind time and serves as the row's index in selections.
            holder.editButton.setOnClickListener(v -> showPicker(holder, item, position, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView subtitle;
            public TextView statusText;
            public ImageView icon;
            public ImageView editButton;

            public ViewHolder(View view) {
                super(view);

                title = view.findViewById(R.id.item_door_name);
                subtitle = view.findViewById(R.id.item_gate_name);
                statusText = view.findViewById(R.id.item_door_status);
                icon = view.findViewById(R.id.item_icon);
                editButton = view.findViewById(R.id.item_edit_button);
            }
        }

        private void showPicker(Adapter.ViewHolder holder, ResponseRemoteData.RemoteItem item,
                                int itemIdx, final View v) {
            picker = new OptionsPickerView.Builder(getContext(),
                    new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int optionsIdx, int y, int z, View v) {
                            // Option 0 sets the row back to its own name and the no-setting label.
                            if (optionsIdx == 0) {
                                holder.title.setText(item.getName());
                                holder.subtitle.setVisibility(View.INVISIBLE);
                                holder.statusText.setText((CharSequence) options.get(optionsIdx));
                                selections.set(itemIdx, 0);
                                Debug.logVerbose("遙控器 options = " + selections);
                            } else {
                                // Option k maps to doorSettings position k - 1, because options
                                // has the no-setting entry in front.
                                RelaysSetting.DoorSetting doorSetting = doorSettings.get(optionsIdx - 1);
                                holder.title.setText(doorSetting.getDoorName());
                                holder.subtitle.setVisibility(View.VISIBLE);
                                holder.subtitle.setText(item.getName());

                                //---check conflict with previous selection
                                for (int compareIdx = 0; compareIdx < selections.size(); compareIdx++) {
                                    if (optionsIdx == (int) selections.get(compareIdx)) {
                                        selections.set(compareIdx, 0);
                                        notifyItemChanged(compareIdx);
                                    }
                                }

                                // The status then shows the chosen option's label, read back from
                                // options.
                                selections.set(itemIdx, optionsIdx);
                                int opt = (int) selections.get(itemIdx);
                                String optStr = (String) options.get(opt);
                                holder.statusText.setText(optStr);
                                Debug.logVerbose("遙控器 options = " + selections);
                            }
                        }
                    })
                    .setTitleText("")
                    .setContentTextSize(22)
                    .setDividerColor(0xFF000000)
                    .setSelectOptions(0x00000000)
                    .setBgColor(0xFFFFFFFF)
                    .setTitleBgColor(0xffffffff)
                    .setTitleColor(0xffffffff)
                    .setTextColorCenter(0xFF000000)
                    .setCancelColor(getResources().getColor(R.color.colorDivider))
                    .setSubmitColor(getResources().getColor(R.color.Black))
                    .setCancelText(getString(R.string.picker_cancel))
                    .setSubmitText(getString(R.string.ok))
                    .setLineSpacingMultiplier(1.8f)
                    .setBackgroundId(0x66000000)
                    .build();

            // The picker gets options as it is at this moment, so doors loaded later appear the
            // next time a picker opens.
            picker.setPicker(options);
            picker.show();
        }
    }

    /**
     * Sends the serial numbers of both lists in one request.
     */
    public void deleteRemoteItems() {
        //---prepare serial numbers
        ArrayList<String> sns = new ArrayList<>();
        for (ResponseRemoteData.RemoteItem item : remoteItems) {
            sns.add(item.getSerialNum());
        }

        //---add extra items
        for (ResponseRemoteData.RemoteItem item : extraItems) {
            sns.add(item.getSerialNum());
        }

        RequestRemoteDelete requestDelete = new RequestRemoteDelete(uid, sns);

        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRemoteDelete(requestDelete, new BackendRestCmdModel.IRemoteDeleteCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RemoteDeleteCallbackEvent event) {
                Debug.logVerbose("U213 遙控器 RemoteDelete Response, 刪除成功");

                // When this check fails, the method returns here and the page stays open.
                if (HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getAppContext(), event, null) == false) {
                    return;
                }

                finishPage();
            }
        });
    }

    public void loadDoorSettings() {
        // Asks the backend for this uid's relay settings, and the answer arrives through a
        // callback handled on the UI thread.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRelaysSettingGet(uid, new BackendRestCmdModel.IRelaysSettingGetCallbackHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RelaysSettingGetCallbackEvent event) {
                Debug.logVerbose("遙控器 U18 取得doorSetting資訊");

                // Only enabled doors are kept in doorSettings, add options and raise
                // enabledCount. A page that the user has left, or that a rotation has built again,
                // takes no options: it has no context to read their labels from.
                if (!isAdded() || event.getResponse() == null || event.getResponse().body() == null) {
                    return;
                }
                RelaysSetting relaysSetting = event.getResponse().body();
                doorSettings = new ArrayList<>();

                //---generate picker options---
                for (RelaysSetting.DoorSetting doorSetting : relaysSetting.getDoorSetting()) {
                    if (doorSetting.getEnable() == 1) {
                        enabledCount++;
                        // Options are appended, so option k matches doorSettings position k - 1.
                        doorSettings.add(doorSetting);
                        addDoorOption(doorSetting.getIndex());
                    }
                }
            }
        });
    }

    /**
     * Returns a nonzero id unchanged, and -1 when learnBits is null. For 0, it takes the first '0'
     * at or after position enabledCount, marks it '1' and returns its 1-based position, or -1 when
     * there is none. Example: "1100100" with enabledCount 2 gives 3 and becomes "1110100", and the
     * next call gives 4.
     */
    public int nextLearnId(int id) {
        // With no learnBits, every call returns -1, even for a nonzero id.
        if (learnBits == null) {
            //--invalid string
            return -1;
        }

        if (id == 0) {
            //---search next available id
            int idx = learnBits.indexOf("0", enabledCount) + 1;
            if (idx == 0) {
                return -1;
            }
            StringBuilder sb = new StringBuilder(learnBits);
            sb.setCharAt(idx - 1, '1');
            learnBits = sb.toString();

            id = idx;
        }

        Debug.logVerbose("遙控器 sensor learn id = " + id);

        return id;
    }

    public void addSensors(ArrayList<String> portion) {
        // Sends one batch to the device. Callers pass at most five entries.
        device.addSensors(portion);
    }

    public void addDoorOption(int index) {
        if (index == 0) {
            // The label for option 0, added once in onViewCreated before any door option.
            options.add(getString(R.string.no_setting));
        } else {
            // Appends, so the label shows the door's own index.
            options.add(getString(R.string.Gate) + index);
        }
    }

    public void showConflictDialog(int n, ArrayList<String> data) {
        DialogMessage dialog = DialogMessage.create();
        // The title carries the count of "N/A" rows.
        dialog.setTitleText(getString(R.string.address_conflicts, Integer.toString(n)))
                .setMessage(getString(R.string.continue_overwite))

                .setPositiveButton(getString(R.string.cancel),
                        (v) -> {
                            // The button set as positive is labeled cancel. It only dismisses the
                            // dialog, and the entries are not sent.
                            onCancelClick(dialog, v);
                        })
                .setNegativeButton(getString(R.string.confirm),
                        (v) -> {
                            // The button set as negative is labeled confirm, and it sends the
                            // entries anyway.
                            onConfirmClick(dialog, data, v);
                        })
                .showDialog(getChildFragmentManager());
    }

    private void onCancelClick(DialogMessage dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onConfirmClick(DialogMessage dialog, ArrayList<String> data, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }

        //---Proccess current data---
        while (data.isEmpty() == false) {
            // Uses the same slicing as onDownloadClick: at most five entries per addSensors call,
            // removed from data as they are sent.
            List<String> slice = data.subList(0, Math.min(data.size(), 5));

            addSensors(new ArrayList<>(slice));
            Debug.logVerbose("遙控器 SENSOR ADD = " + slice);
            slice.clear();
        }

        // The extra items and the delete follow only after the user confirms.
        finishDownload();
    }

}
