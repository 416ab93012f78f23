/*
 * Shows the remote controls backed up for a device as a searchable, checkable list, and lets the
 * user download the checked ones to the device or delete them from the backend. onViewCreated
 * builds the Adapter over copies of items, clears the selection lists, counts the '1' flags in
 * backupFlags, checks whether a type "8" entry is in both lists, wires the search box and sets up
 * the select-all box and buttons. updateSelectionUi runs again after every row check change. The
 * Adapter's collectCheckedItems fills selectedItems, sensorItems and downloadItems, which the
 * download and delete paths then read, and both paths end by going back a page.
 */
package tw.evvedor.remoteControlManagement;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kyleduo.switchbutton.SwitchButton;
import tw.evvedor.R;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.backend.RequestRemoteDelete;
import tw.selvitro.model.backend.ResponseRemoteData;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.DialogMessage;
import tw.evvedor.FragmentBasic;
import tw.evvedor.PKApplication;
import tw.evvedor.PKDevice;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.lanmeto.log.Debug;

public class FragmentRemoteControlDownload extends FragmentBasic {

    /**
     * Key passed to PKApplication.getDevice and sent with the delete request.
     */
    public String uid;
    public int productIndex;

    /**
     * Backup entries shown in the list, each cast to ResponseRemoteData.RemoteItem; the Adapter
     * and the search filter both read it.
     */
    public ArrayList items;
    /**
     * Entries of type RemoteItem, matched by serial number against items to mark a row as
     * registered.
     */
    public ArrayList remoteItems;
    public int maxDownloadCount;
    /**
     * String of flag characters: each '1' adds to backupCount, and length minus backupCount is
     * used as the number of free slots.
     */
    public String backupFlags;

    public PKDevice device;
    public Unbinder unbinder = null;

    public Adapter adapter;
    /**
     * Checked rows of types "2", "3", "4", "6", "7", "9" and "8", recounted on every row change;
     * checked rows of any other type are not counted.
     */
    public int checkedCount = 0;
    /**
     * Filled by collectCheckedItems with every checked displayed row; deleteSelectedItems sends
     * their serials.
     */
    public ArrayList selectedItems = new ArrayList();
    /**
     * Checked rows that are not type "8"; these are pushed to the device.
     */
    public ArrayList downloadItems = new ArrayList();
    /**
     * Checked type "8" rows; when not empty, the download goes through FragmentDownloadSensor
     * instead.
     */
    public ArrayList sensorItems = new ArrayList();
    /**
     * Number of '1' characters in backupFlags, set by countBackupFlags.
     */
    public int backupCount = 0;
    /**
     * Reused buffer for search results; cleared before each filter pass.
     */
    public ArrayList filteredItems = new ArrayList();
    /**
     * True once some type "8" entry in remoteItems has the same serial as an entry in items; it
     * makes select-all refuse to check.
     */
    public boolean hasSensorItem = false;
    @BindView(R.id.etRemoteItemSearch)
    EditText etRemoteItemSearch;
    @BindView(R.id.imgClearSearch)
    ImageView imgClearSearch;
    @BindView(R.id.sbDeleteConfirm)
    SwitchButton sbDeleteConfirm;
    @BindView(R.id.cbSelectAll)
    CheckBox cbSelectAll;
    @BindView(R.id.tvSelectCount)
    TextView tvSelectCount;
    @BindView(R.id.tvNoBackupData)
    TextView tvNoBackupData;
    @BindView(R.id.rvDBRemoteList)
    RecyclerView rvDBRemoteList;
    @BindView(R.id.btnDownload)
    Button btnDownload;
    @BindView(R.id.btnDelete)
    Button btnDelete;

    /**
     * The lists, limit and flags are passed through the constructor and also kept in the argument
     * Bundle, the lists as JSON, so that the page the system builds again after a rotation has them.
     */
    public static FragmentRemoteControlDownload newInstance(String uid, int productIndex, ArrayList items, ArrayList remoteItems, int maxDownloadCount, String backupFlags) {
        FragmentRemoteControlDownload fragmentRemoteControlDownload = new FragmentRemoteControlDownload(items, remoteItems, maxDownloadCount, backupFlags);

        Bundle args = new Bundle();
        args.putString("Uid", uid);
        args.putInt("Product Index", productIndex);
        args.putString("Items", new Gson().toJson(items));
        args.putString("Remote Items", new Gson().toJson(remoteItems));
        args.putInt("Max Download Count", maxDownloadCount);
        args.putString("Backup Flags", backupFlags);
        fragmentRemoteControlDownload.setArguments(args);

        return fragmentRemoteControlDownload;
    }

    public FragmentRemoteControlDownload() {
    }

    /**
     * Used by newInstance; when the system rebuilds the page through the no-argument constructor
     * instead, these fields stay null and onCreateView restores them from the arguments.
     */
    public FragmentRemoteControlDownload(ArrayList items, ArrayList remoteItems, int maxDownloadCount, String backupFlags) {
        this.items = items;
        this.remoteItems = remoteItems;
        this.maxDownloadCount = maxDownloadCount;
        this.backupFlags = backupFlags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rc_download, container, false);

        unbinder = ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        // With no arguments the page cannot work, so it reports the failed precondition and
        // leaves, though the device lookup below still runs with a null uid.
        if (getArguments() == null) {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        } else {
            uid = getArguments().getString("Uid", null);
            productIndex = getArguments().getInt("Product Index", 1);
            // A null items means the page was rebuilt without the list constructor, so all four
            // values come from the JSON and ints in the Bundle. items is restored as
            // ResponseRemoteData.RemoteItem and remoteItems as RemoteItem, matching the casts used
            // elsewhere.
            if (items == null) {
                items = new Gson().fromJson(getArguments().getString("Items"), new TypeToken<ArrayList<ResponseRemoteData.RemoteItem>>() {}.getType());
                remoteItems = new Gson().fromJson(getArguments().getString("Remote Items"), new TypeToken<ArrayList<RemoteItem>>() {}.getType());
                maxDownloadCount = getArguments().getInt("Max Download Count");
                backupFlags = getArguments().getString("Backup Flags");
            }
        }

        device = PKApplication.getDevice(this.uid);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted sticky so a subscriber that registers after this call still receives the title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getString(R.string.string_update_downloaded)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // assign variables
        adapter = new Adapter(items);
        rvDBRemoteList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvDBRemoteList.setAdapter(adapter);

        // Must run before updateSelectionUi: that method reads checkedCount, backupCount and
        // hasSensorItem, which the calls in between set.
        resetSelection();
        countBackupFlags();
        detectSensorSelection();
        setupSearch();
        updateSelectionUi();
    }

    // reset selection states
    public void resetSelection() {
        checkedCount = 0;
        // Unchecking select-all here fires whatever checked-change listener is currently attached
        // to it.
        cbSelectAll.setChecked(false);
        selectedItems.clear();
        downloadItems.clear();
        sensorItems.clear();
    }

    // count the '1' flags in backupFlags
    public void countBackupFlags() {
        for (int i = 0; i < backupFlags.length(); i++) {
            if (backupFlags.charAt(i) == '1')
                backupCount++;
        }
    }

    // check whether a sensor in remoteItems is also in the backup list
    public void detectSensorSelection() {
        // The label lets the inner match leave both loops at the first hit.
        search:
        for (RemoteItem remoteData : (ArrayList<RemoteItem>)remoteItems) {
            // Only type "8" entries in remoteItems are checked for a matching serial in items.
            if (!remoteData.getType().equals("8")) {
                continue;
            }
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)items) {
                if (item.getSerialNum().equals(remoteData.getSerialNum())) {
                    hasSensorItem = true;
                    break search;
                }
            }
        }
    }

    // setup search functionality
    public void setupSearch() {
        etRemoteItemSearch.setHint(getString(R.string.string_hint_new_name));
        imgClearSearch.setOnClickListener(this::clearSearchText);

        etRemoteItemSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With no backup entries there is nothing to filter.
                if (items.size() == 0) {
                    return;
                }
                // An empty query restores the full list. replaceItems makes fresh copies, so the
                // check marks set on the old copies are not kept.
                if (editable.toString().equals("")) {
                    adapter.replaceItems(items);
                } else {
                    filteredItems.clear();
                    for (int i = 0; i < items.size(); i++) {
                        String name = editable.toString();
                        // An entry matches when its name, if present, contains the query ignoring
                        // case, or its serial contains the lower-cased query. For example, query
                        // "Ab" matches the name "TABLE" and the serial "x9ab1", but not the serial
                        // "X9AB1". An entry with a null name can still match on serial.
                        if ((((ResponseRemoteData.RemoteItem)items.get(i)).getName() != null &&
                                (((ResponseRemoteData.RemoteItem)items.get(i)).getName().toLowerCase().contains(name.toLowerCase()) ||
                                ((ResponseRemoteData.RemoteItem)items.get(i)).getName().toUpperCase().contains(name.toUpperCase()))) ||
                                ((ResponseRemoteData.RemoteItem)items.get(i)).getSerialNum().contains(name.toLowerCase())) {
                            filteredItems.add(items.get(i));
                        }
                    }
                    adapter.replaceItems(filteredItems);
                }
            }
        });
    }

    private void clearSearchText(View view) {
        etRemoteItemSearch.setText("");
    }

    // update UI based on selection state
    public void updateSelectionUi() {
        // The select-all listeners are set again on every call, so they always match the latest
        // state. A sensor present in both lists takes priority over the slot check.
        if (hasSensorItem) {
            cbSelectAll.setOnCheckedChangeListener(this::clearSelectAllOnToggle);
            cbSelectAll.setOnClickListener(this::showDeleteHint);
        } else if (!backupFlags.isEmpty() && backupFlags.length() - backupCount < items.size()) {
            cbSelectAll.setOnCheckedChangeListener(this::clearSelectAllState);
            cbSelectAll.setOnClickListener(this::showSelectionLimitHint);
        } else {
            // No click hint on this branch, so a click listener attached earlier by another branch
            // stays in place.
            cbSelectAll.setOnCheckedChangeListener(this::onSelectAllToggled);
        }

        String text = getString(R.string.string_select_from);
        // For example, it reads the label followed by " 3 / 10" with 3 rows checked out of 10
        // entries. The total is the size of items, even while a search shows fewer rows.
        text += " " + checkedCount + " / " + items.size();
        tvSelectCount.setText(text);

        // No entries: the header controls are hidden and both buttons are greyed and given no
        // click action. tvNoBackupData is left as the layout sets it.
        if (items.size() == 0) {
            cbSelectAll.setVisibility(View.GONE);
            tvSelectCount.setVisibility(View.GONE);

            btnDownload.setBackgroundResource(R.drawable.rect_button_choice_gray);
            btnDownload.setOnClickListener(null);

            btnDelete.setBackgroundResource(R.drawable.rect_button_choice_gray);
            // -1 is the ARGB int for opaque white.
            btnDelete.setTextColor(-1);
            btnDelete.setOnClickListener(null);
        } else if (items.size() > 0 && checkedCount == 0) {
            tvNoBackupData.setVisibility(View.GONE);

            btnDownload.setBackgroundResource(R.drawable.rect_button_choice_gray);
            btnDownload.setOnClickListener(null);

            btnDelete.setBackgroundResource(R.drawable.rect_button_choice_gray);
            btnDelete.setTextColor(-1);
            btnDelete.setOnClickListener(null);
        } else {
            tvNoBackupData.setVisibility(View.GONE);

            btnDownload.setBackgroundResource(R.drawable.selector_button);
            btnDownload.setOnClickListener(this::onDownloadClick);

            btnDelete.setBackgroundResource(R.drawable.selector_button_stroke);
            btnDelete.setTextColor(getResources().getColor(R.color.colorMainText));
            btnDelete.setOnClickListener(this::onDeleteClick);
        }
    }

    private void clearSelectAllOnToggle(CompoundButton buttonView, boolean isChecked) {
        // Unchecks the box again at once, so select-all can never stay checked on this branch.
        cbSelectAll.setChecked(false);
    }

    private void showDeleteHint(View view) {
        Toast.makeText(getContext(), getContext().getString(R.string.string_need_to_delete_sensor_first),
                Toast.LENGTH_LONG).show();
    }

    private void clearSelectAllState(CompoundButton buttonView, boolean isChecked) {
        cbSelectAll.setChecked(false);
    }

    private void showSelectionLimitHint(View view) {
        Toast.makeText(getContext(), getContext().getString(R.string.string_purchase_more_rc_colon),
                Toast.LENGTH_LONG).show();
    }

    private void onSelectAllToggled(CompoundButton buttonView, boolean isChecked) {
        adapter.checkAll(isChecked);
    }

    private void onDownloadClick(View view) {
        // Fills sensorItems and downloadItems from the rows currently displayed, so rows hidden by
        // a search are not included.
        adapter.collectCheckedItems();
        if (sensorItems.isEmpty()) {
            ArrayList buildRemotes = new ArrayList();
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)downloadItems)  {
                // Each remote is sent as one string: its type, then its serial, then its function
                // string, joined with no separator.
                String str = item.getRemoteData().getType() + item.getSerialNum() + item.getRemoteData().getFunctionString();
                buildRemotes.add(str);
            }
            while (!buildRemotes.isEmpty()) {
                // Sends the strings in groups of at most five. Clearing the subList view also
                // removes those entries from buildRemotes, which is what ends the loop. For
                // example, 12 strings go out as 5, 5 and 2.
                List list = buildRemotes.subList(0, Math.min(buildRemotes.size(), 5));
                device.addRemotes(new ArrayList(list));
                list.clear();
            }
            // The switch asks for the downloaded backups to also be removed from the backend after
            // the push.
            if (sbDeleteConfirm.isChecked()) {
                deleteSelectedItems();
            }
            Toast.makeText(getContext(), getContext().getString(R.string.string_download_rc_success),
                    Toast.LENGTH_LONG).show();
            reload();
        } else {
            // Hands the split lists, the flags and the delete choice to FragmentDownloadSensor,
            // which takes over the download.
            EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentDownloadSensor.newInstance(
                    uid,
                    productIndex,
                    sensorItems,
                    downloadItems,
                    backupFlags,
                    sbDeleteConfirm.isChecked()
            )));
        }
    }

    private void onDeleteClick(View view) {
        showDeleteConfirmDialog();
    }

    public void deleteSelectedItems() {
        // Collects the checked displayed rows into selectedItems, whose serial numbers form the
        // delete request.
        adapter.collectCheckedItems();
        ArrayList<String> serialNums = new ArrayList<>();
        for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)selectedItems) {
            serialNums.add(item.getSerialNum());
        }
        // The callback runs on the UI thread. The page goes back only when
        // checkResponseWithDefault accepts the response, and the verbose log line is written
        // before that check.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRemoteDelete(new RequestRemoteDelete(uid, serialNums), new BackendRestCmdModel.IRemoteDeleteCallbackEventHandleInUIThread() {
            @Override
            public void onFinished(BackendRestCmdModel.RemoteDeleteCallbackEvent event) {
                Debug.logVerbose("U213 遙控器 RemoteDelete Response, 刪除成功");
                if (HttpURLConnectionModel.checkResponseWithDefault(PKApplication.getInstance(), event, null)) {
                    reload();
                }
            }
        });
    }

    /**
     * The lists shown here come from FragmentRemoteControlHome, which reads them again from the
     * device and the backend when its view is made, so going back to it reloads them.
     */
    public void reload() {
        goBack();
    }

    public static void dismissDialog(DialogMessage dialog, View view) {
        if (dialog != null)
            dialog.dismissAllowingStateLoss();
    }

    public final void showDeleteConfirmDialog() {
        DialogMessage dialog = DialogMessage.create();
        // The positive slot carries the cancel label and only closes the dialog; the negative slot
        // carries the confirm label and runs the delete.
        dialog.setTitleText(getString(R.string.string_hint_delete_rc_title))
                .setMessage(getString(R.string.string_hint_delete_rc))
                .setPositiveButton(getString(R.string.string_hint_cancel),
                        (view) -> dismissDialog(dialog, view))
                .setNegativeButton(getString(R.string.string_hint_confirm), (v)
                        -> confirmDelete(dialog, v))
                .showDialog(getChildFragmentManager());
    }

    private void confirmDelete(DialogMessage dialog, View view) {
        // Sends the delete request and closes the dialog right away, without waiting for the
        // response.
        deleteSelectedItems();
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    // adapter for remote control list
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        public ArrayList displayItems;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout itemLayout;
            public CheckBox checkBox;
            public TextView nameText;
            public TextView serialText;
            public ImageView iconImage;
            public ImageView badgeImage;
            public TextView timeText;

            public ViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.layout_container);
                checkBox = itemView.findViewById(R.id.checkBox);
                nameText = itemView.findViewById(R.id.textViewName1);
                serialText = itemView.findViewById(R.id.textViewName2);
                // The view with id textViewName is bound as an ImageView and shows the type icon.
                iconImage = itemView.findViewById(R.id.textViewName);
                badgeImage = itemView.findViewById(R.id.imgProductIcon);
                timeText = itemView.findViewById(R.id.tvTime);
            }
        }

        public Adapter(ArrayList items) {
            this.displayItems = copyItems(items);
        }

        /**
         * Clones each element through ResponseRemoteData.RemoteItem.clone. Every element must be
         * that type, or the cast throws.
         */
        public final ArrayList copyItems(ArrayList items) {
            ArrayList copy = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                copy.add(((ResponseRemoteData.RemoteItem) items.get(i)).clone());
            }
            return copy;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rc, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ResponseRemoteData.RemoteItem item = (ResponseRemoteData.RemoteItem)displayItems.get(position);

            // A row counts as registered when its serial is also in remoteItems.
            boolean registered = false;
            for (RemoteItem rItem : (ArrayList<RemoteItem>)remoteItems) {
                if (item.getSerialNum().equals(rItem.getSerialNum())) {
                    registered = true;
                }
            }
            if (item.getName() == null) {
                holder.nameText.setText(maskSerial(item.getSerialNum()));
            } else {
                holder.nameText.setText(item.getName());
            }
            // A type "8" row shows one of two audio icons depending on whether it is registered;
            // every other type shows the generic remote icon.
            if (item.getRemoteData().getType().equals("8")) {
                if (!registered) {
                    holder.iconImage.setImageResource(R.drawable.ic_audio_no);
                } else {
                    holder.iconImage.setImageResource(R.drawable.ic_audio_yes);
                }
            } else {
                holder.iconImage.setImageResource(R.drawable.ic_rc_white);
            }
            holder.serialText.setText(maskSerial(item.getSerialNum()));
            holder.badgeImage.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(formatTimestamp(item.getTimestamp()));
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is attached before the setChecked below. When a holder is reused, the
            // change that setChecked fires is then written to this row's item, not to the item the
            // holder showed before.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                // Unchecks the row and shows the purchase prompt. Its setChecked(false) fires
                // onCheckedChanged again with false.
                private void blockCheck(ViewHolder viewHolder, ResponseRemoteData.RemoteItem item, View view) {
                    viewHolder.checkBox.setChecked(false);
                    item.setChecked(false);
                    Toast.makeText(
                            FragmentRemoteControlDownload.this.getContext(),
                            FragmentRemoteControlDownload.this.getContext().getString(R.string.string_purchase_more_rc),
                            Toast.LENGTH_SHORT).show();
                }

                private void blockSelection(ViewHolder viewHolder, ResponseRemoteData.RemoteItem item, View view) {
                    viewHolder.checkBox.setChecked(false);
                    item.setChecked(false);
                    Toast.makeText(
                            FragmentRemoteControlDownload.this.getContext(),
                            FragmentRemoteControlDownload.this.getContext().getString(R.string.string_purchase_more_rc_colon),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                    // Once remoteItems minus backupCount reaches maxDownloadCount, clicks on this
                    // box undo the check. For example, with 8 remotes, 2 flags set and a limit of
                    // 6, 8 - 2 = 6 meets the limit.
                    if ((remoteItems.size() - backupCount) >= maxDownloadCount) {
                        holder.checkBox.setOnClickListener((v)
                                -> blockCheck(holder, item, v));
                    }
                    // When checked type "8" rows outnumber the free slots (flag length minus
                    // backupCount), clicks are likewise undone, with the colon variant of the
                    // prompt.
                    if (backupFlags.length() - backupCount < countCheckedSensors()) {
                        holder.checkBox.setOnClickListener((v -> blockSelection(holder, item, v)));
                    }
                    // Recounted over every displayed row on each change, rather than adjusted by
                    // one, so the count stays right after checkAll or a rebind.
                    checkedCount = countCheckedNonSensor() + countCheckedSensors();
                    updateSelectionUi();
                }
            });

            holder.checkBox.setChecked(item.isChecked());

            // Only a registered type "8" row is greyed out and cannot be checked; every other row
            // stays enabled.
            if (!registered || !item.getRemoteData().getType().equals("8")) {
                holder.nameText.setTextColor(getResources().getColor(R.color.invalidValue));
                holder.serialText.setTextColor(getResources().getColor(R.color.mainColor));
                holder.timeText.setTextColor(getResources().getColor(R.color.mainColor));
                holder.checkBox.setEnabled(true);
                holder.itemLayout.setClickable(true);
            } else {
                holder.nameText.setTextColor(getResources().getColor(R.color.colorItemUnableText));
                holder.serialText.setTextColor(getResources().getColor(R.color.colorItemUnableText));
                holder.timeText.setTextColor(getResources().getColor(R.color.colorItemUnableText));
                holder.checkBox.setEnabled(false);
                holder.itemLayout.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }

        public void replaceItems(ArrayList items) {
            if (displayItems == null) {
                displayItems = new ArrayList<>();
            } else {
                displayItems.clear();
            }
            // Fresh clones replace the old ones, so check marks on the earlier copies are dropped.
            displayItems.addAll(copyItems(items));
            notifyDataSetChanged();
        }

        public void checkAll(boolean check) {
            // Sets the flag on every displayed copy, then a full rebind lets each row's listener
            // recount and refresh the buttons.
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)displayItems) {
                item.setChecked(check);
            }
            notifyDataSetChanged();
        }

        /**
         * Appends without clearing the lists first; resetSelection is what empties them.
         */
        public void collectCheckedItems() {
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)displayItems) {
                if (item.isChecked()) {
                    selectedItems.add(item);
                    if (item.getRemoteData().getType().equals("8")) {
                        sensorItems.add(item);
                    } else {
                        downloadItems.add(item);
                    }
                }
            }
        }

        public String formatTimestamp(String time) {
            // time must be a decimal count of epoch seconds, or parseLong throws
            // NumberFormatException. For example, "0" gives 1970/01/01 00:00 when the device zone
            // is UTC.
            Instant instant = Instant.ofEpochSecond(Long.parseLong(time));
            LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
            String pattern = "yyyy/MM/dd HH:mm";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            return dateTime.format(formatter);
        }

        public int countCheckedNonSensor() {
            int count = 0;
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)displayItems) {
                // Only these six type codes count as non-sensor selections; type "8" is counted
                // separately by countCheckedSensors.
                if (item.isChecked() && (item.getRemoteData().getType().equals("2") || item.getRemoteData().getType().equals("3")
                        || item.getRemoteData().getType().equals("4") || item.getRemoteData().getType().equals("6")
                        || item.getRemoteData().getType().equals("7") || item.getRemoteData().getType().equals("9"))) {
                    count++;
                }
            }
            return count;
        }

        public int countCheckedSensors() {
            int count = 0;
            for (ResponseRemoteData.RemoteItem item : (ArrayList<ResponseRemoteData.RemoteItem>)displayItems) {
                if (item.isChecked() && item.getRemoteData().getType().equals("8")) {
                    count++;
                }
            }
            return count;
        }

        public String maskSerial(String serial) {
            // Keeps characters 2 to 4 of the serial, so "AB12345XY" gives "***123***". The serial
            // needs at least five characters, or substring throws.
            String prefix = serial.substring(2, 5);
            return "***" + prefix + "***";
        }
    }

}
