/*
 * Binds the Wi-Fi setup layout onto a BaseFragmentDevSetupWifi and wires three image toggles to
 * its click methods. The constructor fills the fragment's view fields from the given root in
 * layout order. It also keeps the three clickable views here so unbind can detach their listeners.
 * unbind nulls every field it set, and a second call throws.
 */
package tw.evvedor.setupdevicewifi;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class BaseFragmentDevSetupWifi_ViewBinding implements Unbinder {
    /**
     * Fragment receiving the views. unbind sets it to null, and that null is what rejects a
     * repeated unbind.
     */
    public BaseFragmentDevSetupWifi target;

    /**
     * Held only so unbind can remove the listener from this toggle; the same applies to the next
     * two fields.
     */
    public View wifiSpinnerView;

    public View securitySpinnerView;

    public View passwordToggleView;

    /**
     * Main-thread only. source must contain every id used here, or the ButterKnife lookup and cast
     * helpers throw with the quoted field description in the message.
     */
    @UiThread
    public BaseFragmentDevSetupWifi_ViewBinding(
            final BaseFragmentDevSetupWifi target, View source) {
        this.target = target;

        View view;
        target.mWifiSearching =
                Utils.findRequiredViewAsType(source,
                        R.id.linlay_wifi_list_search_sentence, "field 'mWifiSearching'", LinearLayout.class);
        target.mSpWifiSelect =
                Utils.findRequiredViewAsType(source,
                        R.id.sp_wifi_select, "field 'mSpWifiSelect'",
                        Spinner.class);
        // The untyped View carries the listener, while castView checks that it is an ImageView
        // before storing it on the fragment.
        view = Utils.findRequiredView(source, R.id.img_show_hide_wifi_list, "field 'mImgShowHideWifiSpinner' and method 'onShowHideWifiSpinnerClicked'");
        target.mImgShowHideWifiSpinner = Utils.castView(view, R.id.img_show_hide_wifi_list, "field 'mImgShowHideWifiSpinner'", ImageView.class);
        wifiSpinnerView = view;
        // The debouncing listener ignores repeat taps until it re-arms, so one quick double tap
        // opens the Wi-Fi spinner only once. It captures target, so unbind must detach it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShowHideWifiSpinnerClicked();
            }
        });
        target.mEtWifiInput =
                Utils.findRequiredViewAsType(source,
                        R.id.wifiApSsidInput, "field 'mEtWifiInput'", EditText.class);
        target.mEtPassword =
                Utils.findRequiredViewAsType(source,
                        R.id.et_wifi_input_password, "field 'mEtPassword'", EditText.class);
        // The password toggle uses the same lookup, cast and listen steps, calling
        // onShowHidePasswordClicked.
        view = Utils.findRequiredView(source,
                R.id.img_show_hide_password, "field 'mImgShowHidePassword' and method 'onShowHidePasswordClicked'");
        target.mImgShowHidePassword = Utils.castView(view, R.id.img_show_hide_password, "field 'mImgShowHidePassword'", ImageView.class);
        passwordToggleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShowHidePasswordClicked();
            }
        });
        target.mSpSecurityLevel =
                Utils.findRequiredViewAsType(source,
                        R.id.sp_wifi_input_security, "field 'mSpSecurityLevel'",
                        Spinner.class);
        // The security-level toggle follows the same pattern and forwards to the spinner-opening
        // handler.
        view = Utils.findRequiredView(source, R.id.img_show_hide_security, "field 'mImgShowHideSecuritySpinner' and method 'onShowHideSecurityLevelSpinnerClicked'");
        target.mImgShowHideSecuritySpinner = Utils.castView(view, R.id.img_show_hide_security, "field 'mImgShowHideSecuritySpinner'", ImageView.class);
        securitySpinnerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShowHideSecurityLevelSpinnerClicked();
            }
        });
        // The security-level group and the skip text are bound without listeners.
        target.mGroupSecurityLevel =
                Utils.findRequiredViewAsType(source,
                        R.id.group_wifi_input_security_level, "field 'mGroupSecurityLevel'", Group.class);
        target.tvWbtSkipWifiSetup =
                Utils.findRequiredViewAsType(source,
                        R.id.tv_wbt_skip_wifi_setup, "field 'tvWbtSkipWifiSetup'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copies target to a local and clears the field before any other step, so a second call
        // fails at the check.
        BaseFragmentDevSetupWifi target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each view field the constructor set is nulled, so the fragment holds no views from a
        // destroyed layout.
        target.mWifiSearching = null;
        target.mSpWifiSelect = null;
        target.mImgShowHideWifiSpinner = null;
        target.mEtWifiInput = null;
        target.mEtPassword = null;
        target.mImgShowHidePassword = null;
        target.mSpSecurityLevel = null;
        target.mImgShowHideSecuritySpinner = null;
        target.mGroupSecurityLevel = null;
        target.tvWbtSkipWifiSetup = null;

        // Removes the three listeners that capture the fragment. The View fields are set only by a
        // completed constructor, so unbind assumes it ran fully.
        wifiSpinnerView.setOnClickListener(null);
        wifiSpinnerView = null;
        passwordToggleView.setOnClickListener(null);
        passwordToggleView = null;
        securitySpinnerView.setOnClickListener(null);
        securitySpinnerView = null;
    }
}
