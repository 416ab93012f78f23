/*
 * Pin setup screen for a new doorbell. The pin widget is put in set-and-confirm mode. A Next tap
 * validates the new pin, checks it against the confirmation, fills the activity-scoped
 * DoorbellViewModel and switches to the Wi-Fi step through an event. A visibility button toggles
 * whether the new pin is shown.
 */
package tw.evvedor;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import org.greenrobot.eventbus.EventBus;

import tw.evvedor.ViewModel.DoorbellViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.lanmeto.log.Debug;

public class FragmentAddNewDoorbellPin extends FragmentAddWarrantyCodeAndPin {
    /**
     * Starts hidden; each btn_visibility tap flips it and passes the new state to the pin widget.
     */
    public boolean passwordVisible = false;

    /**
     * Packs the uid and a fixed search name into the arguments, so instances should be created
     * through this method rather than the constructor.
     */
    public static FragmentAddNewDoorbellPin newInstance(String deviceUid) {
        Bundle argument = new Bundle();
        argument.putString("Uid", deviceUid);
        argument.putString("Lan Search Device Name", "TCB1");

        FragmentAddNewDoorbellPin fragment = new FragmentAddNewDoorbellPin();
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void updateUi() {
        pinCodeFragment.setSetPinMode(true);
        pinCodeFragment.setConfirmPinVisible(true);
    }

    @Override
    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                Debug.logSimple("驗證pin碼");
                // Clears any earlier status text before validating, so an old message does not
                // linger.
                pinCodeFragment.setStatusText(null);
                if (pinCodeFragment.isNewPinValid() == false)
                    return;

                String pinCode = pinCodeFragment.getNewPin();
                // A missing pin or uid is logged as a broken precondition, and nothing else
                // happens.
                if (pinCode == null || deviceUid == null) {
                    Debug.invalidPrecondition();
                    return;
                }

                // Only continue when the confirmation matches the entered pin
                if (pinCode.equals(pinCodeFragment.getConfirmPin())) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // Scoped to the activity, so other fragments of the same activity get the
                        // same instance.
                        DoorbellViewModel viewModel = ViewModelProviders
                                .of(activity)
                                .get(DoorbellViewModel.class);
                        viewModel.setDeviceId(deviceUid);
                        viewModel.setDeviceName(pinCode);
                        keepSessionAlive();
                        // A plain, non-sticky post switches to the Wi-Fi step for the same uid; a
                        // confirmation that does not match falls through to break with no message.
                        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(FragmentAddNewDoorbellWifi.createWithUid(deviceUid)));
                    }
                    else Debug.invalidPrecondition();
                }
                break;
            case R.id.btn_visibility:
                passwordVisible = !passwordVisible;
                pinCodeFragment.toggleNewPinVisibility(passwordVisible);
                break;
        }
    }
}
