/*
 * Shows the shared view model's pending devices as a checkable list, filters it by account or
 * email as the user types, and hands the checked entries back to the view model before navigating
 * back. onCreateView inflates the cancel-share layout, binds views and gets the activity-scoped
 * SharedDeviceViewModel. onViewCreated then loads the list, builds the adapter and calls
 * bindListeners, which wires search, select-all and the two buttons. The adapter keeps its own
 * copies of the rows plus a parallel list of Boolean check states indexed by row position, and
 * every search result resets those states to unchecked.
 */
package tw.evvedor.permissionManage;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import tw.evvedor.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.FragmentBasic;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.permissionManage.FragmentPermissionManageMain.ItemPermissionManage;
import tw.lanmeto.log.Debug;

public class FragmentPinCodeSync extends FragmentBasic {

    @BindView(R.id.etPermissionManageSearch)
    EditText etPermissionManageSearch;
    @BindView(R.id.cbSelectAll)
    CheckBox cbSelectAll;
    @BindView(R.id.btn_permission_manage_remove_sharing_list)
    Button btnUpdatePin;
    @BindView(R.id.btn_permission_manage_cancel)
    Button btnCancel;
    @BindView(R.id.rvCancelShareUser)
    RecyclerView rvCancelShareUser;
    @BindView(R.id.imgClearSearch)
    ImageView imgDeleteSearch;
    @BindView(R.id.tvNoSharedUserHint)
    TextView tvNoSharedUserHint;
    /**
     * Set by ButterKnife.bind in onCreateView and used once in onDestroyView to null the bound
     * views.
     */
    public Unbinder unbinder = null;
    public Context context;
    /**
     * Raw lists whose elements are cast to ItemPermissionManage. sourceList is the full pending
     * list. filteredList is a buffer that is cleared and refilled on every search edit.
     */
    public ArrayList sourceList, filteredList;
    public AdapterPinCodeSync adapter;
    public SharedDeviceViewModel viewModel;


    public FragmentPinCodeSync() {
    }

    public static FragmentPinCodeSync newInstance() {

        return new FragmentPinCodeSync();
    }

    /**
     * Must run after onViewCreated has set sourceList and adapter, because every listener here
     * reads one of them.
     */
    public final void bindListeners() {
        etPermissionManageSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // With nothing pending, typing changes nothing and the empty list stays shown.
                if (sourceList.size() == 0)
                    return;

                // Clearing the text, by typing or through the clear icon, restores the full list.
                if (editable.toString().equals("")) {
                    adapter.updateItems(sourceList);
                    adapter.setAllSelected(false);
                    cbSelectAll.setChecked(false);
                } else {
                    // The adapter copies whatever list it is given in updateItems, so this buffer
                    // can be reused safely on the next keystroke.
                    filteredList.clear();
                    for (int i = 0; i < sourceList.size(); i++) {
                        String sTemp = editable.toString();
                        // Matching is a case-insensitive substring test on account or email. For
                        // example, typing "ab" keeps a row whose account is "LAB01" or whose email
                        // contains "Ab".
                        if (((ItemPermissionManage) sourceList.get(i)).getAccount().toLowerCase().contains(sTemp.toLowerCase()) || ((ItemPermissionManage) sourceList.get(i)).getAccount().toUpperCase().contains(sTemp.toUpperCase())
                                || ((ItemPermissionManage) sourceList.get(i)).getEmail().toLowerCase().contains(sTemp.toLowerCase()) || ((ItemPermissionManage) sourceList.get(i)).getEmail().toUpperCase().contains(sTemp.toUpperCase())) {
                            filteredList.add(sourceList.get(i));
                        }
                    }
                    adapter.updateItems(filteredList);
                    // Check states follow row positions, and filtering moves rows around, so all
                    // rows are unchecked. Unchecking select-all also triggers onSelectAllChecked
                    // if its state changes.
                    adapter.setAllSelected(false);
                    cbSelectAll.setChecked(false);
                }
            }
        });

        imgDeleteSearch.setOnClickListener(this::clearSearch);

        // This is checked before its listener is attached, so it only mirrors the adapter's
        // all-checked start without calling setAllSelected.
        cbSelectAll.setChecked(true);

        cbSelectAll.setOnCheckedChangeListener(this::onSelectAllChecked);

        // The layout is shared with the cancel-share screen, so its remove button is relabelled
        // and restyled as the PIN sync action.
        btnUpdatePin.setText(getActivity().getString(R.string.PM_sync_pincode));
        btnUpdatePin.setBackgroundResource(R.drawable.selector_button);
        btnUpdatePin.setOnClickListener(this::onUpdatePinClick);

        btnCancel.setOnClickListener(this::onCancelClick);

    }

    private void clearSearch(View view) {

        etPermissionManageSearch.setText("");

    }

    private void onSelectAllChecked(CompoundButton compoundButton, boolean b) {
        adapter.setAllSelected(b);

    }

    private void onUpdatePinClick(View view) {
        // These are the adapter's copies of the checked rows in the current, possibly filtered,
        // list.
        ArrayList needAddUsers = adapter.getSelectedItems();

        // If nothing is checked the click does nothing and the screen stays open.
        if (needAddUsers.size() > 0) {
            viewModel.setRemovedDevices(needAddUsers);

            FragmentPinCodeSync.this.goBack();
        }
    }


    private void onCancelClick(View view) {
        FragmentPinCodeSync.this.goBack();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cancel_share, container, false);
        context = inflater.getContext();

        // Keeps the Unbinder so onDestroyView can clear the @BindView fields.
        unbinder = ButterKnife.bind(this, view);

        //取得Parent Activity的ViewModel
        FragmentActivity parentActivity = getActivity();

        // Scoping the view model to the activity shares its pending and removed device lists with
        // the other fragments of that activity. Without an activity, a precondition failure is
        // logged and viewModel stays null.
        if (parentActivity != null) {
            this.viewModel = ViewModelProviders.of(parentActivity).get(SharedDeviceViewModel.class);
        } else {
            Debug.invalidPrecondition();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. This unbinder cannot be used again, because a second unbind
        // throws.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered checks keep the fragment from registering twice or unregistering when
        // not registered across start/stop cycles.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sourceList = new ArrayList();
        filteredList = new ArrayList();
        // The view model's pending devices become the source for searching. The adapter works on
        // copies of these elements, so checking and filtering never change this list.
        sourceList = viewModel.getPendingDevices();
        // Tells listeners to show this screen's title.
        EventBus.getDefault().post(new PtFragmentTitleUpdate(getString(R.string.PM_sync_pincode_title)));
        Debug.logVerbose("需要Sync PIN code的數量 = " + sourceList.size());

        rvCancelShareUser.setLayoutManager(new LinearLayoutManager(getContext()));

        // Built before bindListeners, which relies on adapter being set. Every row starts checked.
        adapter = new AdapterPinCodeSync(getActivity(), sourceList, getActivity());
        rvCancelShareUser.setAdapter(adapter);


        bindListeners();

    }

    //客製Adapter
    public static class AdapterPinCodeSync extends RecyclerView.Adapter<AdapterPinCodeSync.MyHolder> {

        /**
         * Set in onCreateViewHolder; onBindViewHolder reads it for string lookups.
         */
        public Context context;
        /**
         * One Boolean per row, sized once in the constructor. updateItems does not resize it, but
         * search results are subsets of the source list, so the row count never exceeds this size.
         */
        public ArrayList selected;
        public ArrayList items;

        /**
         * Copies the given list and marks every copied row as checked.
         */
        public AdapterPinCodeSync(Context ctx, ArrayList list, FragmentActivity activity) {
            //完全複製ident List
            items = copyItems(list);
            //建立selected array
            selected = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                selected.add(true);
            }
        }

        /**
         * On an empty list nothing is changed or redrawn. Otherwise every row gets b and the whole
         * list is rebound.
         */
        public void setAllSelected(boolean b) {
            if (selected.size() > 0) {
                for (int i = 0; i < selected.size(); i++) {
                    selected.set(i, b);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Builds a new list from each element's clone() result, so later changes to the caller's
         * list do not reach the adapter.
         */
        public final ArrayList copyItems(ArrayList list) {
            ArrayList copyedItems = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                copyedItems.add(((ItemPermissionManage) list.get(i)).clone());
            }
            return copyedItems;
        }

        /**
         * Walks items and selected in step and returns the rows whose flag is true, in list order.
         */
        public ArrayList getSelectedItems() {
            ArrayList selectedItems = new ArrayList();
            if (items.size() == 0) {
                return new ArrayList();
            }

            for (int i = 0; i < items.size(); i++) {
                if ((boolean) selected.get(i)) {
                    ItemPermissionManage item = (ItemPermissionManage) items.get(i);
                    selectedItems.add(item);
                }
            }
            return selectedItems;

        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_permission_manage_listformat, parent, false);
            context = parent.getContext();

            return new MyHolder(itemLayout, viewType);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {

            // Fills the row from the adapter's copy at this position.
            ItemPermissionManage item = (ItemPermissionManage) items.get(position);

            holder.tvName.setText(item.getAccount());
            holder.tvSubtitle.setText(item.getEmail());
            holder.tvExtra.setText(context.getString(R.string.PM_owner_account, item.getOwnerAccount()));
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.layoutBackground.setBackgroundResource(R.drawable.selector_background_cancel_share_user);

            // Authority 0, 1 and 2 select the only-control, read-only and full-control labels.
            switch (Integer.valueOf(item.getAuthority())) {

                case 0:
                    holder.tvPermission.setText(context.getString(R.string.PM_permission_onlycontrol));
                    break;
                case 1:
                    holder.tvPermission.setText(context.getString(R.string.PM_permission_readonly));
                    break;
                case 2:
                    holder.tvPermission.setText(context.getString(R.string.PM_permission_fullcontrol));
                    break;
            }

            //判斷string是否為空，如果是空的就不呈現textView
            holder.tvName.setVisibility(item.getAccount().equals("") ? View.GONE : View.VISIBLE);
            holder.tvSubtitle.setVisibility(item.getEmail().equals("") ? View.GONE : View.VISIBLE);
            holder.tvExtra.setVisibility(View.GONE);

            holder.layoutItem.setVisibility(View.VISIBLE);

            // The listener is removed first so that setting the recycled checkbox to this row's
            // state does not write into the previous row's flag.
            holder.cbSelect.setOnCheckedChangeListener(null);
            if ((boolean) selected.get(position)) {
                holder.cbSelect.setChecked(true);
            } else {
                holder.cbSelect.setChecked(false);
            }

            // Writes the new state into the flag for the position captured at bind time.
            holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    selected.set(position, isChecked);
                }
            });

            // Tapping anywhere on the row toggles its flag, then rebinds so the checkbox shows it.
            holder.layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isSelect = (boolean) selected.get(position);
                    holder.cbSelect.setChecked(!isSelect);
                    selected.set(position, !isSelect);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Replaces the rows with copies of list. Check states are left as they are, which is why
         * the search listener resets them right after.
         */
        public void updateItems(ArrayList list) {
            if (items == null)
                items = new ArrayList();

            items.clear();
            items.addAll(copyItems(list));

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static class MyHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public TextView tvName, tvSubtitle, tvExtra, tvPermission;
            public ImageView imgIconLeft, imgIconRight;
            public ConstraintLayout layoutBackground;
            public CheckBox cbSelect;
            public ConstraintLayout layoutItem;
            /**
             * Holds the viewType that onCreateViewHolder passes in.
             */
            public int position;

            public MyHolder(View v, int index) {
                super(v);
                this.position = index;
                this.rootView = (View) v.findViewById(2131363156);
                this.tvName = (TextView) v.findViewById(R.id.tvName);
                this.tvSubtitle = (TextView) v.findViewById(R.id.tvSubTitle);
                this.tvExtra = (TextView) v.findViewById(R.id.tvExtra);
                this.tvPermission = (TextView) v.findViewById(R.id.tvPermission);
                this.imgIconLeft = (ImageView) v.findViewById(R.id.imgIconLeft);
                this.imgIconRight = (ImageView) v.findViewById(R.id.imgIconRight);
                this.layoutBackground = (ConstraintLayout) v.findViewById(R.id.layoutBackground);
                this.cbSelect = (CheckBox) v.findViewById(R.id.cbSelect);
                this.layoutItem = (ConstraintLayout) v.findViewById(R.id.layoutItem);
                // The side icons are hidden for every row on this screen.
                imgIconLeft.setVisibility(View.GONE);
                imgIconRight.setVisibility(View.GONE);
            }
        }

    }

}
