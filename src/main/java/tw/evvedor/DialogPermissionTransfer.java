/*
 * Fetches a device's users from the backend by its uid and lists them in a dialog so one can be
 * picked as the target of a permission transfer. newInstance stores the uid as the "Uid" argument.
 * onViewCreated reads it, starts the request and binds the search box, empty label and clear
 * button. The request callback fills users with share users of authority 1 and every generic user,
 * then attaches a new adapter. Typing filters that list into filteredUsers. Tapping a row passes
 * its account and email to the static ConfirmClick and dismisses the dialog.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import java.util.ArrayList;

import tw.selvitro.model.backend.ResponseDeviceUser;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.lanmeto.log.Debug;

public class DialogPermissionTransfer extends DialogMessage
{
    /**
     * Set by setContext each time the adapter creates a view holder.
     */
    public Context context2 = null;
    public Unbinder unbinder2 = null;

    public PKDevice device = null;
    public String uid = null;
    /**
     * Complete candidate list, rebuilt only by loadUsers; the search filter reads it and never
     * edits it.
     */
    public ArrayList<ResponseDeviceUser.User> users = new ArrayList<>();
    /**
     * Cleared and refilled on every non-empty search.
     */
    public ArrayList<ResponseDeviceUser.User> filteredUsers = new ArrayList<>();
    public ManagerListAdapter adapter;
    /**
     * Static, so setConfirmClick on any instance replaces the callback that every instance's row
     * click uses.
     */
    public static ConfirmClick confirmClick;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only unbound when something has stored a binder here.
        if (unbinder2 != null)
            unbinder2.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments the precondition is reported and the activity goes back; the method
        // still continues to the steps below.
        if (args != null) {
            uid = getArguments().getString("Uid");
        } else {
            Debug.invalidPrecondition();
            getActivity().onBackPressed();
        }

        // The callback hands this same view to loadUsers, which looks up the RecyclerView in it.
        requestUsers(uid, view);

        // These views must be bound before bindListeners, which attaches listeners to searchInput
        // and clearButton.
        searchInput = (EditText)view.findViewById(R.id.edittext_search_transfer);
        emptyView = (TextView)view.findViewById(R.id.textview_empty_permission_transfer);
        emptyView.setVisibility(View.GONE);
        clearButton = (ImageView)view.findViewById(R.id.imageview_clear_search_transfer);

        bindListeners(view);
    }

    public EditText searchInput;
    public TextView emptyView;
    public ImageView clearButton;

    /**
     * A missing response or body leaves users untouched. Otherwise users is rebuilt: share users
     * whose authority parses to 1, then all generic users. For example, share authorities "1",
     * "2", "1" plus three generic users give five entries. A non-numeric authority makes
     * Integer.parseInt throw.
     */
    private void loadUsers(View view, BackendRestCmdModel.DeviceUserCallbackEvent event) {
        if(event.getResponse() == null || event.getResponse().body() == null) {
            return;
        }
        ArrayList<ResponseDeviceUser.ShareUser> shares = ((ResponseDeviceUser)event.getResponse().body()).getShareUsers();
        users.clear();
        if (shares != null) {
            for (int i = 0; i < shares.size(); i++) {
                int role = Integer.parseInt(shares.get(i).authority);
                if (role == 1)
                    users.add(shares.get(i));
            }
        }
        ArrayList<ResponseDeviceUser.User> general_users = ((ResponseDeviceUser)event.getResponse().body()).getGenericUsers();
        if (general_users != null) {
            for (int i = 0; i < general_users.size(); i++) {
                users.add(general_users.get(i));
            }
        }
        // The list is still attached when empty, so the label is shown over an empty RecyclerView.
        if (users.size() == 0)
            emptyView.setVisibility(View.VISIBLE);

        final RecyclerView list = view.findViewById(R.id.recycler_permission_transfer);
        // The adapter copies users when it is constructed, so it must be created after the list is
        // filled.
        adapter = createAdapter();
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }

    private void clearSearch(View view) {
        if(searchInput != null) {
            // Setting empty text fires afterTextChanged, which puts the full user list back into
            // the adapter.
            searchInput.setText("");
        }
    }

    public static DialogPermissionTransfer newInstance(PKDevice device)
    {
        // A null device is reported and yields null instead of a dialog.
        if(device == null) {
            Debug.invalidPrecondition();
            return null;
        }

        DialogPermissionTransfer dialog = new DialogPermissionTransfer();
        // onCreateView inflates this same layout itself.
        dialog.setCustomerLayoutRes(R.layout.dialog_permission_transfer);
        Bundle bundle = new Bundle();
        bundle.putString("Uid", device.getUuid());
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_permission_transfer, container, false);
    }

    public ManagerListAdapter createAdapter()
    {
        return new ManagerListAdapter();
    }

    public void requestUsers(String uid, View view) {
        // Uses the wrapper class by full name, not the imported BackendRestCmdModel.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestDeviceUser(uid, event -> loadUsers(view, event));
    }

    public static ArrayList<ResponseDeviceUser.User> getUsers(DialogPermissionTransfer self) {
        return self.users;
    }

    public static ArrayList<ResponseDeviceUser.User> getFilteredUsers(DialogPermissionTransfer self) {
        return self.filteredUsers;
    }

    public static Context setContext(DialogPermissionTransfer self, Context ctx) {
        self.context2  = ctx;
        return ctx;
    }

    public static ConfirmClick getConfirmClick() {
        return confirmClick;
    }

    public void setConfirmClick(ConfirmClick confirmClickEvent) {
        confirmClick = confirmClickEvent;
    }

    /**
     * Written by onItemClick just before the confirm callback runs.
     */
    public String selectedAccount = "";
    public String selectedEmail = "";

    public final void bindListeners(View view) {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Does nothing until loadUsers has produced at least one user.
                if (getUsers(DialogPermissionTransfer.this).size() == 0) //if nothing present
                    return;

                // An empty query shows the whole list again and unchecks every row.
                if(s.toString().equals("")) { //if no text input
                    adapter.setUsers(getUsers(DialogPermissionTransfer.this));
                    adapter.setAllChecked(false);
                    return;
                }

                getFilteredUsers(DialogPermissionTransfer.this).clear();

                // Keeps a user when the query occurs in the account or email, comparing in lower
                // case and in upper case. For example, "ANN" matches account "joanna" through the
                // lower-case check.
                for (int i = 0; i < getUsers(DialogPermissionTransfer.this).size(); i++) {
                    String search = s.toString();
                    if (getUsers(DialogPermissionTransfer.this).get(i).account.toLowerCase().contains(search.toLowerCase())
                            || getUsers(DialogPermissionTransfer.this).get(i).account.toUpperCase().contains(search.toUpperCase())
                            || getUsers(DialogPermissionTransfer.this).get(i).email.toLowerCase().contains(search.toLowerCase())
                            || getUsers(DialogPermissionTransfer.this).get(i).email.toUpperCase().contains(search.toUpperCase())) {

                        getFilteredUsers(DialogPermissionTransfer.this).add(getUsers(DialogPermissionTransfer.this).get(i));
                    }
                }

                // setUsers already notifies the adapter; setAllChecked notifies only when checked
                // has entries.
                adapter.setUsers(getFilteredUsers(DialogPermissionTransfer.this));
                adapter.setAllChecked(false);
                adapter.notifyDataSetChanged();
            }
        });

        clearButton.setOnClickListener(this::clearSearch);
    }

    public class ManagerListAdapter extends RecyclerView.Adapter<ManagerListAdapter.ViewHolder>
    {
        /**
         * Initial rows are copies of the dialog's users at construction time, and checked gets one
         * false per row.
         */
        public ArrayList<ResponseDeviceUser.User> items = copyUsers(getUsers(DialogPermissionTransfer.this));
        public ArrayList<Boolean> checked = new ArrayList<>();

        public ManagerListAdapter() {
            for(int i=0; i<items.size(); i++)
                checked.add(false);
        }

        /**
         * Sets every flag to the same value; with no flags it does not notify.
         */
        public void setAllChecked(boolean is_checked) {
            if (checked.size() > 0) {
                for (int i = 0; i < checked.size(); i++) {
                    checked.set(i, is_checked);
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Builds a new list from each user's clone() result, so the adapter's list is a separate
         * list from the dialog's.
         */
        public final ArrayList<ResponseDeviceUser.User> copyUsers(ArrayList<ResponseDeviceUser.User> users) {
            ArrayList<ResponseDeviceUser.User> cloned = new ArrayList<>();

            for (int i = 0; i < users.size(); i++) {
                cloned.add(users.get(i).clone());
            }

            return cloned;
        }

        /**
         * Stores the picked account and email, reports them through the shared callback, then
         * closes the dialog.
         */
        private void onItemClick(ResponseDeviceUser.User user, View view) {
            selectedAccount = user.account;
            selectedEmail = user.email;

            getConfirmClick().onConfirm(selectedAccount, selectedEmail);
            dismiss();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Records the RecyclerView's context on the dialog each time a row view is created.
            setContext(DialogPermissionTransfer.this, parent.getContext());
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_permission_transfer, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position)
        {
            final ResponseDeviceUser.User user = items.get(position);

            // The click listener and background are set again on every bind because holders are
            // reused across positions.
            holder.itemView.setOnClickListener((view)->onItemClick(user, view));

            holder.accountText.setText(user.account);

            holder.emailText.setText(user.email);
            // Every row gets the same guest role label, whatever the user's data says.
            holder.roleText.setText(getString(R.string.guest_user));
            holder.itemView.setBackground(getContext().getResources().getDrawable(R.drawable.selector_account_item));

            // A user with an empty account is shown but cannot be picked: the click is removed and
            // the row is grayed out.
            if (user.account.equals("")) {
                holder.itemView.setOnClickListener(null);
                holder.emailText.setTextColor(getContext().getResources().getColor(R.color.colorGray1));
                holder.roleText.setTextColor(getContext().getResources().getColor(R.color.colorGray1));
                holder.itemView.setBackground(getContext().getResources().getDrawable(R.drawable.text_gray_border));
            }
        }

        @Override
        public int getItemCount()
        {
            return items.size();
        }

        /**
         * Replaces rows with copies of arrData and refreshes the list; checked keeps the size it
         * had at construction.
         */
        public void setUsers(ArrayList<ResponseDeviceUser.User> arrData) {
            if (items == null)
                items = new ArrayList<>();

            items.clear();
            items.addAll(copyUsers(arrData));
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public TextView accountText;
            public TextView emailText;
            public TextView roleText;

            public ViewHolder(View itemView)
            {
                super(itemView);
                accountText = itemView.findViewById(R.id.textview_user_dialog);
                emailText = itemView.findViewById(R.id.textview_email_dialog);
                roleText = itemView.findViewById(R.id.textview_assign_position);
            }
        }
    }

    /**
     * Receives the account and email of the row the user tapped.
     */
    public interface ConfirmClick {
        public void onConfirm(String account, String email);
    }
}
