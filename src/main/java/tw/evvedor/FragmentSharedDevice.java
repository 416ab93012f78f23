/*
 * Lets the user enter the email of the account to share devices with, as the first step of
 * sharing. The header, hint, input and Next button appear only when DeviceManagerModel returns at
 * least one device for filter 3; otherwise only a "no device" header is shown. Pressing Next
 * checks the email against the signed-in account and that it is not empty, stores it in the
 * activity-scoped SharedDeviceViewModel, and posts an event asking to switch to
 * FragmentShareDeviceSetting.
 */
package tw.evvedor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

import tw.selvitro.model.PKUser;
import tw.evvedor.ViewModel.SharedDeviceViewModel;
import tw.evvedor.events.CurrentFragmentSwitchEvent;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

@SuppressWarnings("ALL")
public class FragmentSharedDevice extends Fragment
{
    public Button nextButton;
    public EditText emailInput;
    public ConstraintLayout inputLayout;
    public Context context = null;
    public DialogWaiting waitingDialog = null;
    public TextView headerText, errorText, hintText;
    public ImageView errorIcon;
    /**
     * The flag holds whether a share is in progress.
     */
    public boolean isSharing = false;
    public HashMap selectedDevices;
    public String inputEmail;
    public SharedDeviceViewModel viewModel;

    /**
     * After the waiting dialog is shown, every exit path dismisses it again, including the early
     * returns.
     */
    private void shareDevice(View view)
    {
        if(context == null)
        {
            Debug.invalidPrecondition();
            return;
        }

        waitingDialog = new DialogWaiting(context, R.style.FloatWaitingDialog);
        waitingDialog.setCancelable(false);
        waitingDialog.show();

        // The account map is stored before any check, so it is updated even when the attempt is
        // rejected below.
        viewModel.setAccountMap(selectedDevices);
        PKUser me = SharedPreferencesDatabase.getInstance().getWithLoadUserInfo();

        if(me == null)
        {
            waitingDialog.dismiss();
            Debug.invalidPrecondition();
            return;
        }

        String myEmail = me.getAccount();
        inputEmail = emailInput.getText().toString();

        if(myEmail == null)
        {
            waitingDialog.dismiss();
            Debug.invalidPrecondition();
            return;
        }

        else if(inputEmail.toUpperCase().equals(myEmail.toUpperCase()))
        {
            waitingDialog.dismiss();
            errorText.setText(getString(R.string.share_share_to_self));
            errorText.setVisibility(View.VISIBLE);
            return;
        }

        // Clears the self-share message left over from an earlier attempt.
        errorText.setVisibility(View.INVISIBLE);

        Drawable errorDrawable = getResources().getDrawable(R.drawable.ic_warnning);
        errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());

        // Empty input shows only the warning icon; the text watcher hides the icon again once the
        // user types.
        if(emailInput.length() == 0)
        {
            waitingDialog.dismiss();
            errorIcon.setVisibility(View.VISIBLE);
            return;
        }
        else
        {
            emailInput.setError(null);
            errorIcon.setVisibility(View.GONE);
        }

        // The entered email is stored in the view model through setDeviceId.
        viewModel.setDeviceId(inputEmail);
        waitingDialog.dismiss();
        // Posts the switch request on the default EventBus for a subscriber to act on; this
        // fragment does not replace itself.
        EventBus.getDefault().post(new CurrentFragmentSwitchEvent(new FragmentShareDeviceSetting()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shared_device, container, false);

        nextButton = rootView.findViewById(R.id.btn_next);
        emailInput = rootView.findViewById(R.id.et_email);
        inputLayout = rootView.findViewById(R.id.cl_shared_user_email);
        headerText = rootView.findViewById(R.id.tv_share_title);
        errorText = rootView.findViewById(R.id.tv_share_status);
        hintText = rootView.findViewById(R.id.tv_select_hint);
        errorIcon = rootView.findViewById(R.id.img_error_warning);

        context = getContext();

        // Decides whether any part of the sharing form is shown at all.
        if(DeviceManagerModel.getFilteredDevices(3).size() > 0)
        {
            headerText.setText(R.string.shared_device_title);
            hintText.setText(getString(R.string.share_normal_text) + " " + getString(R.string.no_additional_costs));
            hintText.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        else
        {
            headerText.setText(R.string.no_device_to_share);
            hintText.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }

        if(getActivity() != null)
        {
            viewModel = ViewModelProviders.of(getActivity()).get(SharedDeviceViewModel.class);
        }
        else
        {
            Debug.invalidPrecondition();
        }

        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The icon is hidden once text is entered, but it is not shown again if the field
                // is cleared; only pressing Next does that.
                if(s != null && s.length() > 0)
                {
                    errorIcon.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached here, after onCreateView has assigned the views and the view
        // model.
        nextButton.setOnClickListener(this::shareDevice);
    }
}
