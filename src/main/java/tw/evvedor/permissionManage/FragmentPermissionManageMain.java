/*
 * Loads the accounts that hold share records from the backend, keeps those whose record names this
 * fragment's device uuid, and filters them with the search box. The arguments carry the device
 * uuid. loadUsers starts the request, and onUsersLoaded rebuilds users, publishes them and the
 * uuid to the activity-scoped SharedDeviceViewModel, then calls showUsers. showUsers fills
 * shownUsers, the only list the inner adapter reads, so users is the full set and shownUsers the
 * filtered view of it. Pull-to-refresh repeats the load, and each search edit repeats only the
 * filter.
 */
package tw.evvedor.permissionManage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.selvitro.model.backend.ResponseShareDeviceToGet;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.FragmentBasic;
import tw.evvedor.R;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;

/**
 * Lists the users a device is shared with. The list comes from the backend's shared-to records of
 * the signed-in account; tapping a user opens the cancel-share list for this device.
 */
public class FragmentPermissionManageMain extends FragmentBasic {

    TextView tvCurrentUser;
    TextView tvTotalUser;
    EditText etSearch;
    ImageView imgDeleteSearch;
    RecyclerView rvUserList;
    SwipeRefreshLayout swipeRefresh;
    ProgressBar pbLoading;

    /**
     * Set in onCreateView. onUsersLoaded treats null as a view that was never bound.
     */
    public Unbinder unbinder = null;
    public SharedDeviceViewModel viewModel;
    /**
     * Every share holder of this device from the latest load; it is cleared and refilled on each
     * answer.
     */
    public ArrayList<ItemPermissionManage> users = new ArrayList<>();
    /**
     * The subset of users that matches the search text, in the same order. The adapter's rows come
     * from here only.
     */
    public ArrayList<ItemPermissionManage> shownUsers = new ArrayList<>();

    /**
     * Keeps uuid and priority in the fragment arguments, which the framework restores when it
     * recreates the fragment, and returns this for chaining.
     */
    public FragmentPermissionManageMain withDevice(String deviceUuid, int priority) {
        Bundle args = new Bundle();
        args.putString("deviceUuid", deviceUuid);
        args.putInt("priority", priority);
        setArguments(args);
        return this;
    }

    public FragmentPermissionManageMain newInstance(String deviceUuid, int priority) {
        return new FragmentPermissionManageMain().withDevice(deviceUuid, priority);
    }

    /**
     * Empty when no arguments were set, so only a record stored under an empty uuid could then
     * match.
     */
    public String getDeviceUuid() {
        return getArguments() == null ? "" : getArguments().getString("deviceUuid", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainpage_permission_manage, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Scoped to the activity, so other fragments of the same activity get this same instance
        // and see what onUsersLoaded stores in it.
        viewModel = ViewModelProviders.of(requireActivity()).get(SharedDeviceViewModel.class);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the signed-in account, the same value that onUsersLoaded gives each item as its
        // owner account.
        tvCurrentUser.setText(SharedPreferencesDatabase.getInstance().getPreviousUserAccount());
        rvUserList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvUserList.setAdapter(new AdapterPermissionManage());
        // A pull re-runs the full backend load, not just the filter.
        swipeRefresh.setOnRefreshListener(this::loadUsers);
        // Clearing the text fires afterTextChanged, which calls showUsers with an empty keyword
        // and so shows every user.
        imgDeleteSearch.setOnClickListener(v -> etSearch.setText(""));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the already loaded users on every edit; no request is sent.
                showUsers(s.toString());
            }
        });
        // Runs after the adapter is set, so showUsers always finds an adapter to notify when the
        // answer arrives.
        loadUsers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    public void loadUsers() {
        pbLoading.setVisibility(View.VISIBLE);
        // The wrapper-package model is named in full because the imported BackendRestCmdModel has
        // the same simple name; the callback takes that imported class's event type.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestSharedDeviceToGet(this::onUsersLoaded);
    }

    /** Each account that holds a share record of this device becomes one cancelable user. */
    public void onUsersLoaded(BackendRestCmdModel.SharedDeviceToGetCallbackEvent event) {
        // Returns without touching any view when the view was never bound or the progress bar is
        // null.
        if (unbinder == null || pbLoading == null)
            return;
        // Both loading indicators stop before the null-response check, so a load that yields no
        // response still ends the spinner and the refresh animation.
        pbLoading.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        ResponseShareDeviceToGet response = event.getResponseShareDeviceToGet();
        if (response == null)
            return;
        // Rebuilding from scratch means a refresh never leaves duplicates, or holders whose share
        // no longer exists.
        users.clear();
        String owner = SharedPreferencesDatabase.getInstance().getPreviousUserAccount();
        // The outer map is keyed by account, and each value maps device uuids to that account's
        // share record. For example, an account with records for uuids A and C becomes a user only
        // when this device is A or C.
        for (Map.Entry<String, ResponseShareDeviceToGet.SharedDeviceAccountMapItem> entry : response.getSharedDeviceAccountMapItemHashMap().entrySet()) {
            ResponseShareDeviceToGet.SharedDeviceUuidMapItem record = entry.getValue().getSharedDeviceUuidMapItemHashMap().get(getDeviceUuid());
            if (record != null) {
                // The account key fills both user name and account. A null authority becomes "0",
                // and a null email or hash becomes "" in the constructor.
                users.add(new ItemPermissionManage(entry.getKey(), entry.getKey(), entry.getValue().getEmail(), owner,
                        record.getHash(), record.getAuthority() == null ? "0" : String.valueOf(record.getAuthority())));
            }
        }
        // Hands the full, unfiltered list to the shared view model.
        viewModel.setSharedDevices(users);
        // The cancel-share screen reads the device uuid from the search keyword.
        viewModel.setSearchKeyword(getDeviceUuid());
        // Counts all holders, not only the ones the search leaves visible.
        tvTotalUser.setText(String.valueOf(users.size()));
        // Re-applies the current search text so that the filter survives a reload.
        showUsers(etSearch.getText().toString());
    }

    public void showUsers(String keyword) {
        shownUsers.clear();
        for (ItemPermissionManage user : users) {
            // Case-insensitive substring match on account or email. An empty keyword matches
            // everyone, and "ANN" matches the account "joanna" because both sides are lowercased.
            if (user.getAccount().toLowerCase().contains(keyword.toLowerCase())
                    || user.getEmail().toLowerCase().contains(keyword.toLowerCase()))
                shownUsers.add(user);
        }
        // Redraws the whole list, since the filtered set can change at any position.
        rvUserList.getAdapter().notifyDataSetChanged();
    }

    public class AdapterPermissionManage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_manage, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as a
            // holder that only wraps the row view.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes shownUsers, the same list getItemCount sizes, so filtered rows
            // map to the right item.
            ItemPermissionManage user = shownUsers.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_permission_manage_name)).setText(user.getUserName());
            ((TextView) holder.itemView.findViewById(R.id.tv_permission_manager_account)).setText(user.getEmail());
            // Each tap switches to a new FragmentCancelDeviceShare through the event bus; the
            // event carries only that fragment.
            holder.itemView.setOnClickListener(v -> EventBus.getDefault().post(
                    new CurrentFragmentSwitchEvent(new FragmentCancelDeviceShare().newInstance())));
        }

        @Override
        public int getItemCount() {
            return shownUsers.size();
        }
    }

    /**
     * One share holder of the device, shown as a row. The fields after authority keep the defaults
     * declared here, since the constructor does not set them.
     */
    public static class ItemPermissionManage implements Cloneable {
        public String userName;
        public String account;
        public String email;
        public String ownerAccount;
        public String shareRecordId;
        public String authority;
        public Integer shareId = 0;
        public String status = "0";
        public String lastUsedTime = "";
        public boolean cancelable = true;
        public boolean header = false;

        public ItemPermissionManage(String userName, String account, String email, String ownerAccount,
                                    String shareRecordId, String authority) {
            this.userName = userName;
            this.account = account;
            // Storing a null email as "" keeps the lowercase search in showUsers from meeting a
            // null email.
            this.email = email == null ? "" : email;
            this.ownerAccount = ownerAccount;
            this.shareRecordId = shareRecordId == null ? "" : shareRecordId;
            this.authority = authority;
        }

        public String getUserName() {
            return userName;
        }

        public String getAccount() {
            return account;
        }

        public String getEmail() {
            return email;
        }

        public String getOwnerAccount() {
            return ownerAccount;
        }

        public String getShareRecordId() {
            return shareRecordId;
        }

        public String getAuthority() {
            return authority;
        }

        public Integer getShareId() {
            return shareId;
        }

        public String getStatus() {
            return status;
        }

        public String getLastUsedTime() {
            return lastUsedTime;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public boolean isHeader() {
            return header;
        }

        @Override
        public ItemPermissionManage clone() {
            try {
                // A shallow copy. Every field is a String, an Integer or a boolean, all immutable,
                // so the copy shares no changeable state.
                return (ItemPermissionManage) super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so Object.clone does not throw here and this
                // branch cannot run.
                throw new AssertionError(e);
            }
        }
    }
}
