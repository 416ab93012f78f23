/*
 * Drives a Wi-Fi setup screen for a device reached through a network connection that is resolved
 * from the fragment's arguments. A refresh, from the menu or from onStart through the subclass,
 * triggers a scan, and the result arrives as a PtWifiRefreshEvent on the main thread. That result
 * fills the SSID spinner, whose last entry switches to manual SSID entry, and then refills the
 * security spinner. The scan selection or manual input decides selectedAp and securityLevel, which
 * submitWifiSetting validates and hands to the subclass's connectWifi. EventBus registration lives
 * between onStart and onStop, so scan events only reach a started fragment.
 */
package tw.evvedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.connection.IConnection;
import tw.selvitro.model.events.PtWifiRefreshEvent;
import tw.selvitro.model.wifiApInfo.IWifiAp;
import tw.selvitro.model.wifiApInfo.PKRdtWifiAp;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.events.PtFragmentTitleUpdate;
import tw.evvedor.events.PtMenuPressEvent;
import tw.evvedor.events.PtWifiSelectEvent;
import tw.evvedor.model.LanSearchModel;
import tw.lanmeto.log.Debug;

/**
 * Subclasses supply the transport-specific parts: how to scan, how to refresh, the title, how to
 * build an AP from typed values and how to send the chosen AP to the device.
 */
public abstract class BaseFragmentWifiSetting extends FragmentBluetoothInit {
    /**
     * SSIDs of the last non-null scan, in signal order, followed by the manual-entry label;
     * replaced on every refresh and cleared when a refresh carries no list.
     */
    public ArrayList ssidList = null;
    public Context context = null;
    public LinearLayout progressLayout = null;
    public TextView hintText = null;
    public EditText hiddenSsidInput = null;
    public EditText hiddenPasswordInput = null;
    public ImageView hiddenPasswordVisibilityIcon = null;
    public Button exportButton = null;
    public Button submitButton = null;
    public ConstraintLayout contentLayout = null;
    public boolean hiddenPasswordShown = false;
    public IConnection connection = null;
    public String uid = null;
    public String deviceName = null;

    public Spinner ssidSpinner = null;
    public EditText ssidInput = null;
    public EditText passwordInput = null;
    public Spinner savedApSpinner = null;
    public ImageView ssidArrow = null;
    public ImageView passwordVisibilityIcon = null;
    public ImageView savedApArrow = null;
    public Group inputGroup = null;
    public boolean passwordShown = false;
    /**
     * Null means manual-entry mode; submitWifiSetting picks its validation path and the AP it
     * sends from this field.
     */
    public IWifiAp selectedAp = null;
    // Backing list of ssidAdapter
    public ArrayList ssidItems = null;
    public ArrayAdapter ssidAdapter = null;
    // Backing list of savedApAdapter
    public ArrayList savedApItems = null;
    public ArrayAdapter savedApAdapter = null;

    /**
     * Sorts by descending signal: with a at 40 and b at 70 the result is 30, positive, so b comes
     * first.
     */
    public static int compareSignal(IWifiAp a, IWifiAp b) {
        return b.getSignalPercentage() - a.getSignalPercentage();
    }

    /**
     * Extracts SSID strings from an AP list and appends the entry for manual input.
     */
    public final ArrayList extractSsids(List apList) {
        // Order is kept, so spinner position i matches apList index i and the label lands at index
        // apList.size(); an empty list yields only the label.
        ArrayList ssids = new ArrayList();
        for (int i = 0; i < apList.size(); i++) {
            ssids.add(((IWifiAp) apList.get(i)).getSsid());
        }
        ssids.add(getString(R.string.label_add_new_wifi));
        return ssids;
    }

    public void startScan() {
        // The progress layout stays up until a refresh event with a non-null list hides it.
        progressLayout.setVisibility(View.VISIBLE);
        scanWifi();
    }

    public abstract void scanWifi();

    /**
     * Builds the security list for the firmware version and connection
     * and fills the second spinner with it via updateSavedAdapter().
     */
    public void populateSavedAps(String version, IConnection connection) {
        // Double.valueOf throws on a non-numeric version string; the arguments default it to
        // "2.0". When the list is null or empty the spinner keeps its previous adapter and
        // listener.
        securityList = buildSecurityListForConnection(Double.valueOf(version), connection);
        if (securityList != null && securityList.size() > 0) {
            savedApSpinner.setAdapter(updateSavedAdapter(securityList));
            savedApSpinner.setOnItemSelectedListener(securityLevelSelectedListener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_refresh_setting, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_wbt_wifi_setting, container, false);

        // Without arguments uid, deviceName and connection stay null; the precondition is only
        // logged and the view is still built.
        if (getArguments() != null) {
            uid = getArguments().getString("Uid", null);
            deviceName = getArguments().getString("Lan Search Device Name", null);
            connection = LanSearchModel.resolveNetConnection(uid, deviceName, null);
            version = getArguments().getString("fw_version", "2.0");
        } else {
            Debug.invalidPrecondition();
        }

        context = inflater.getContext();
        progressLayout = view.findViewById(R.id.scan_progress_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        hintText = view.findViewById(R.id.fragment_wbt_wifi_setting_hint);
        hiddenSsidInput = view.findViewById(R.id.hidden_ssid_input);
        hiddenPasswordInput = view.findViewById(R.id.hidden_password_input);
        submitButton = view.findViewById(R.id.submit_button);
        ssidList = new ArrayList();
        ssidItems = new ArrayList();
        savedApItems = new ArrayList();
        ssidSpinner = view.findViewById(R.id.ssid_spinner);
        ssidInput = view.findViewById(R.id.ssid_input);
        passwordInput = view.findViewById(R.id.password_input);
        savedApSpinner = view.findViewById(R.id.saved_ap_spinner);
        ssidArrow = view.findViewById(R.id.ssid_arrow);
        passwordVisibilityIcon = view.findViewById(R.id.password_visibility_icon);
        savedApArrow = view.findViewById(R.id.saved_ap_arrow);
        inputGroup = view.findViewById(R.id.group_ssidinput_passwordinput);
        // Each adapter is created once over its backing list; the update methods refill that list
        // in place, so the same adapter instance is reused on every refresh.
        ssidAdapter = new ArrayAdapter(getContext(), R.layout.spinner_dropdown_item_select_device_type, ssidItems);
        savedApAdapter = new ArrayAdapter(getContext(), R.layout.spinner_dropdown_item_select_device_type, savedApItems);

        hiddenPasswordVisibilityIcon = view.findViewById(R.id.hidden_password_visibility_icon);
        hiddenPasswordVisibilityIcon.setOnClickListener(this::toggleHiddenPasswordVisibility);
        exportButton = view.findViewById(R.id.export_button);
        exportButton.setOnClickListener(this::exportDefaultAp);

        submitButton.setOnClickListener(this::submitWifiSetting);
        ssidArrow.setOnClickListener(this::openSsidDropdown);
        savedApArrow.setOnClickListener(this::openSavedApDropdown);
        passwordVisibilityIcon.setOnClickListener(this::togglePasswordVisibility);

        // Needed for onCreateOptionsMenu to be called and the refresh item to appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtWifiSelectEvent event) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Refresh scans only when the passive location provider is enabled; otherwise it opens the
        // location settings and reports the item as not handled.
        if (id == R.id.menu_refresh) {
            boolean isProvided = SystemServiceInfo.isPassiveProviderEnabled(getContext());
            if (!isProvided) {
                Intent intentOpenLocationSettings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getContext().startActivity(intentOpenLocationSettings);
                return false;
            } else {
                startScan();
            }
            return true;
        }

        // Every other item is broadcast together with the device uid before the default handling
        // runs.
        EventBus.getDefault().post(new PtMenuPressEvent(item.getItemId(), uid));

        return super.onOptionsItemSelected(item);
    }

    private void toggleHiddenPasswordVisibility(View v) {
        hiddenPasswordShown = !hiddenPasswordShown;
        SystemServiceInfo.setPasswordVisible(hiddenPasswordInput, hiddenPasswordShown);
    }

    private void exportDefaultAp(View v) {
        // Builds the AP from the hidden-network inputs and connects with security type 1 instead
        // of the spinner's securityLevel.
        IWifiAp selected = PKRdtWifiAp.exportDefaultHideSsidAp(
            hiddenSsidInput.getText().toString(), hiddenPasswordInput.getText().toString());
        int securityType = 1;
        connectWifi(selected, securityType);
    }

    /**
     * Two paths: with no scan selection the typed SSID is required; in both paths the password
     * must be empty or at least 8 characters, so "" and "abcdefgh" pass while "abc" shows an error
     * toast and stops.
     */
    private void submitWifiSetting(View v) {
        if (selectedAp == null) {
            if (ssidInput.getText().toString().isEmpty()) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Please input wifi ssid.", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            String manualSsid = ssidInput.getText().toString();
            String manualPassword = passwordInput.getText().toString();
            if (!manualPassword.isEmpty() && manualPassword.length() < 8) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Invalid password (please length larger than 8).", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            IWifiAp manualAp = createWifiAp(manualSsid, manualPassword);
            // createWifiAp is the subclass's; a null result is logged as a broken precondition and
            // nothing is sent.
            if (manualAp == null) {
                Debug.invalidPrecondition();
                return;
            }
            manualAp.setSecurityType(securityLevel);
            connectWifi(manualAp, securityLevel);
        } else {
            String password = passwordInput.getText().toString();
            if (!password.isEmpty() && password.length() < 8) {
                ToastWithErrorLog.makeLoggedToastWithDuration(getContext(), "Invalid password (please length larger than 8).", "", Toast.LENGTH_LONG, 1).show();
                return;
            }
            // Password and security level are written into the scanned AP object itself, so they
            // are still there if the same entry is chosen again.
            selectedAp.setPassword(password);
            selectedAp.setSecurityType(securityLevel);
            connectWifi(selectedAp, securityLevel);
        }
    }

    private void openSsidDropdown(View v) {
        ssidSpinner.performClick();
    }

    private void openSavedApDropdown(View v) {
        savedApSpinner.performClick();
    }

    private void togglePasswordVisibility(View v) {
        // Unlike the hidden-network toggle, this one also swaps the icon to match the state.
        passwordShown = !passwordShown;
        SystemServiceInfo.setPasswordVisible(passwordInput, passwordShown);
        passwordVisibilityIcon.setImageResource(
                passwordShown ? R.drawable.button_display : R.drawable.button_hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.logVerbose("WBT新增流程調整__onStart()");
        // The guard matters because EventBus throws when a subscriber that is already registered
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Posted sticky so a subscriber that registers after this call still receives the title.
        EventBus.getDefault().postSticky(new PtFragmentTitleUpdate(getFragmentTitle()));
        // Each start triggers a fresh list through the subclass, so the spinners are rebuilt after
        // returning to the screen.
        refreshWifiList();
    }

    public abstract String getFragmentTitle();

    public abstract void refreshWifiList();

    @Override
    public void onStop() {
        super.onStop();
        Debug.logVerbose("WBT新增流程調整__onStop()");
        // Balances the registration in onStart; a stopped fragment receives no refresh events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Replaces the items of the second spinner's adapter and returns the adapter.
     */
    public ArrayAdapter updateSavedAdapter(ArrayList securities) {
        // The caller must pass a non-null list, since addAll on null throws; populateSavedAps
        // checks this first.
        savedApItems.clear();
        savedApItems.addAll(securities);
        savedApAdapter.notifyDataSetChanged();
        return savedApAdapter;
    }

    /**
     * Rebuilds the SSID spinner items and updates the adapter.
     */
    public final ArrayAdapter updateSsidAdapter(ArrayList items) {
        // Callers pass ssidList, a different list object, so clearing ssidItems leaves the source
        // intact.
        ssidItems.clear();
        ssidItems.addAll(items);
        ssidAdapter.notifyDataSetChanged();
        return ssidAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PtWifiRefreshEvent event) {
        final List apList = event.getWifiApList();

        // A null list clears the SSIDs but leaves the progress layout visible and the spinner
        // unchanged.
        if (apList == null) {
            ssidList.clear();
            return;
        }

        // Sorting in place matters: the listener below captures this same apList, so its indices
        // line up with the SSIDs extracted from it.
        Collections.sort(apList, (BaseFragmentWifiSetting::compareSignal));
        progressLayout.setVisibility(View.GONE);

        // Populate spinner from scan data
        ssidList = extractSsids(apList);
        ssidSpinner.setAdapter(updateSsidAdapter(ssidList));
        // A new listener replaces the old one on each refresh, always bound to the newest apList.
        ssidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Last entry: manual SSID input
                if (position == apList.size()) {
                    ssidSpinner.setVisibility(View.INVISIBLE);
                    // The security inputs are only shown when the version and connection yield at
                    // least one security option.
                    ArrayList securities = buildSecurityListForConnection(Double.valueOf(version), connection);
                    if (securities != null && securities.size() > 0) {
                        inputGroup.setVisibility(View.VISIBLE);
                    }
                    ssidInput.setVisibility(View.VISIBLE);
                    // Clearing the selection makes submitWifiSetting take the manual path.
                    selectedAp = null;
                    passwordInput.setText("");
                    passwordInput.setEnabled(true);
                    passwordVisibilityIcon.setEnabled(true);
                    SystemServiceInfo.setPasswordVisible(passwordInput, passwordShown);
                    ssidInput.setText("");
                    ssidInput.setHint("SSID");
                    ssidInput.requestFocus();
                } else {
                    ssidSpinner.setVisibility(View.VISIBLE);
                    inputGroup.setVisibility(View.GONE);
                    ssidInput.setVisibility(View.GONE);
                    // The password typed for the previous AP is stored on it before switching, so
                    // choosing it again restores that text through getPassword.
                    if (selectedAp != null) {
                        selectedAp.setPassword(passwordInput.getText().toString());
                    }
                    selectedAp = (IWifiAp) apList.get(position);
                    passwordInput.setText(selectedAp.getPassword() != null ? selectedAp.getPassword() : "");
                    // Open networks need no password, so the field and its visibility toggle are
                    // disabled and the field does not take focus.
                    passwordInput.setEnabled(!selectedAp.isOpenWifi());
                    // Every scan selection starts with the password hidden, whatever the earlier
                    // state was.
                    passwordShown = false;
                    passwordVisibilityIcon.setImageResource(R.drawable.button_hidden);
                    passwordVisibilityIcon.setEnabled(!selectedAp.isOpenWifi());
                    SystemServiceInfo.setPasswordVisible(passwordInput, passwordShown);
                    if (!selectedAp.isOpenWifi()) {
                        passwordInput.requestFocus();
                    }
                    // The security level follows the chosen AP, overriding any earlier spinner
                    // choice until the security spinner changes it.
                    securityLevel = ((IWifiAp) apList.get(position)).getSecurityType();
                    Debug.logVerbose("自動WIFI AP , securityLevel = " + securityLevel);
                    ssidInput.setText("");
                    savedApSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });

        // Spinner ready; populate saved AP dropdown
        populateSavedAps(version, connection);
    }

    /**
     * Receives either the chosen scan AP, a manual AP from createWifiAp, or the hidden-network AP,
     * together with the security type to use.
     */
    public abstract void connectWifi(IWifiAp scheme, int securityType);

    /**
     * May return null, in which case submitWifiSetting sends nothing.
     */
    public abstract IWifiAp createWifiAp(String ssid, String password);
}
