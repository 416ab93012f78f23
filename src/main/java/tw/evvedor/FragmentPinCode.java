/*
 * Shows a PIN entry panel in one of two modes: a single old-PIN field for an existing PIN, or new
 * and confirm fields for setting up a PIN. A status line and eye icons that show or hide the
 * digits go with the fields. ButterKnife binds the views in onCreateView and releases them in
 * onDestroyView, and every public helper touches those bound views, so the host may only call them
 * while the view exists. showPinSection picks the mode from a connection, and the two validators
 * clear the status line before checking and fill it with a message when a check fails. The
 * question icon opens an explanatory dialog, and the fragment keeps that dialog so repeated taps
 * do not stack copies.
 */
package tw.evvedor;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tw.selvitro.model.connection.IConnection;
import tw.evvedor.Utility.ButtonEffectUtility;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.lanmeto.log.Debug;

public class FragmentPinCode extends Fragment
{
    @BindView(R.id.tv_pincode_title) TextView mTvPinCodeTitle;
    @BindView(R.id.et_old_pin) EditText mEtOldPin;
    @BindView(R.id.et_new_pin) EditText mEtNewPin;
    @BindView(R.id.et_confirm_pin) EditText mEtConfirmPin;
    @BindView(R.id.tv_status) TextView mTvStatus;
    @BindView(R.id.img_show_hide_pin_code) public ImageView mImgShowHidePinCode;
    @BindView(R.id.img_pincode_question) ImageView mImgPinCodeQuestion;
    @BindView(R.id.img_old_ping_show_hide) public ImageView mImgOldPingShowHide;
    @BindView(R.id.cl_view_pin_code) ConstraintLayout mClViewPinCode;
    /**
     * Exact PIN length that the length checks in both validators compare against; it is static and
     * public, so changing it affects every instance.
     */
    public static int pinLength = 6;
    /**
     * Set in onCreateView and used in onDestroyView to null the bound view fields again.
     */
    public Unbinder unbinder;
    /**
     * Kept so a second tap while the dialog is still visible does not open another one; it is null
     * until the first tap.
     */
    public DialogMessage questionDialog = null;
    public boolean pinChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_pincode, container, false);
        // Binding must happen here, before onViewCreated, because onViewCreated reads the bound
        // fields straight away.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, so none of the helpers below may run
        // until the view is recreated.
        unbinder.unbind();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.img_pincode_question) public void onViewClicked(View view)
    {
        switch(view.getId())
        {
            case R.id.img_pincode_question:
                // A new dialog is built on the first tap, or once the previous one is no longer
                // visible.
                if(questionDialog == null || !questionDialog.isVisible())
                {
                    questionDialog = DialogMessage.create();
                    questionDialog.setTitleText(getString(R.string.pincode))
                                  .setSubTitle(getString(R.string.pincode_message))
                                  .setPositiveButton(getString(R.string.ok), null)
                                  .showDialog(getChildFragmentManager());
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The status line stays hidden until a validation fails or a caller sets a message.
        mTvStatus.setVisibility(View.GONE);
        // The hint is the enter_pincode format string with the "new" string inserted as its
        // argument.
        mEtNewPin.setHint(getString(R.string.enter_pincode, getString(R.string.new_text)));

        // Each recreation of the view starts with all three fields empty.
        clearPinFields();

        ButtonEffectUtility.setButtonEffect(mImgPinCodeQuestion);
        ButtonEffectUtility.setButtonEffect(mImgShowHidePinCode);
    }

    /**
     * Check if pin code fields is valid or not
     *
     * @return the result of is new pin valid
     */
    public boolean isNewPinValid()
    {
        // Hiding the status first means an error left over from an earlier check disappears when
        // this check passes.
        mTvStatus.setVisibility(View.GONE);

        String pin = this.getNewPin();
        String secondPin = this.getConfirmPin();

        // The getters return null only when a field has no Editable; that is treated as a broken
        // precondition rather than a user error.
        if((pin == null || secondPin == null))
        {
            Debug.invalidPrecondition();
            return false;
        }

        // Both entries must have exactly pinLength characters and be equal. For example,
        // "12345"/"12345" fails on length, and "123456"/"123457" fails on equality.
        if(pin.length() != pinLength || secondPin.length() != pinLength || !pin.equals(secondPin))
        {
            mTvStatus.setVisibility(View.VISIBLE);

            // The message depends on the new PIN alone: a wrong length there gives the
            // character-count message, and any other failure gives the check-again message. For
            // example, "123456"/"12345" gives check-again.
            if(pin.length() != 6)
            {
                mTvStatus.setText(getString(R.string.d_character));
            }
            else
            {
                mTvStatus.setText(getString(R.string.check_again));
            }

            return false;
        }

        return true;
    }

    public boolean isOldPinValid()
    {
        mTvStatus.setVisibility(View.GONE);

        String pin = this.getOldPin();

        if((pin == null))
        {
            Debug.invalidPrecondition();
            return false;
        }

        // The old PIN is only checked for length here; whether it matches anything is left to the
        // caller.
        if(pin.length() != pinLength)
        {
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setText(getString(R.string.d_character));

            return false;
        }

        return true;
    }

    public void clearPinFields()
    {
        mEtOldPin.setText("");
        mEtNewPin.setText("");
        mEtConfirmPin.setText("");
    }

    /**
     * The getters return the raw text without trimming, so spaces count toward the length.
     */
    public String getConfirmPin()
    {
        Editable editable = mEtConfirmPin.getText();
        return (editable == null)? null: editable.toString();
    }

    public String getNewPin()
    {
        Editable editable = mEtNewPin.getText();
        return (editable == null)? null: editable.toString();
    }

    public String getOldPin()
    {
        Editable editable = mEtOldPin.getText();
        return (editable == null)? null: editable.toString();
    }

    public void showPinSection(IConnection connection)
    {
        // Setup mode is chosen when needsPinSetup is true; otherwise the old-PIN field is shown.
        boolean needsPinSetup = needsPinSetup(connection);
        setSetPinMode(needsPinSetup);
    }

    public void setSetPinMode(boolean needsPinSetup)
    {
        // The new and confirm fields share one eye icon, and the old field has its own. Only the
        // pair that matches the mode is shown, and the title and question icon are left as they
        // are.
        if(needsPinSetup)
        {
            mEtOldPin.setVisibility(View.GONE);
            mEtNewPin.setVisibility(View.VISIBLE);
            mEtConfirmPin.setVisibility(View.VISIBLE);
            mImgShowHidePinCode.setVisibility(View.VISIBLE);
            mImgOldPingShowHide.setVisibility(View.GONE);
        }
        else
        {
            mEtOldPin.setVisibility(View.VISIBLE);
            mEtNewPin.setVisibility(View.GONE);
            mEtConfirmPin.setVisibility(View.GONE);
            mImgShowHidePinCode.setVisibility(View.GONE);
            mImgOldPingShowHide.setVisibility(View.VISIBLE);
        }
    }

    public boolean needsPinSetup(IConnection connection)
    {
        if(connection == null)
        {
            // A null connection counts as "no setup needed", which puts the panel into old-PIN
            // mode.
            Debug.invalidPrecondition();
            return false;
        }

        // Setup is needed only for a verified connection that has no PIN set yet.
        return connection.isVerified() && !connection.isSetPin();
    }

    public void setPinFieldsEnabled(boolean enabled)
    {
        mEtOldPin.setEnabled(enabled);
        mEtNewPin.setEnabled(enabled);
        mEtConfirmPin.setEnabled(enabled);
    }

    /**
     * Writes the same string into all three fields at once.
     */
    public void setAllPinText(String pin)
    {
        mEtOldPin.setText(pin);
        mEtNewPin.setText(pin);
        mEtConfirmPin.setText(pin);
    }

    /**
     * Hides every field, both eye icons, the title and the question icon, leaving only the
     * message. setSetPinMode does not make the title or the question icon visible again.
     */
    public void showStatusMessage(String message)
    {
        mEtOldPin.setVisibility(View.GONE);
        mEtNewPin.setVisibility(View.GONE);
        mEtConfirmPin.setVisibility(View.GONE);
        mImgOldPingShowHide.setVisibility(View.GONE);
        mImgShowHidePinCode.setVisibility(View.GONE);
        mImgPinCodeQuestion.setVisibility(View.GONE);
        mTvPinCodeTitle.setVisibility(View.GONE);
        mTvStatus.setVisibility(View.VISIBLE);
        mTvStatus.setText(message);
    }

    public void setViewVisible(boolean isVisible)
    {
        mClViewPinCode.setVisibility(isVisible? View.VISIBLE: View.GONE);
    }

    public void toggleOldPinVisibility(boolean show)
    {
        // The eye icon switches to ic_eye_on while the digits are shown and back to ic_eye while
        // they are hidden.
        SystemServiceInfo.setPasswordVisible(mEtOldPin, show);
        mImgOldPingShowHide.setImageResource(show?R.drawable.ic_eye_on: R.drawable.ic_eye);
    }

    public void toggleNewPinVisibility(boolean show)
    {
        // The new and confirm fields are toggled together to match their shared icon.
        SystemServiceInfo.setPasswordVisible(mEtNewPin, show);
        SystemServiceInfo.setPasswordVisible(mEtConfirmPin, show);
        mImgShowHidePinCode.setImageResource(show?R.drawable.ic_eye_on: R.drawable.ic_eye);
    }

    public void setStatusText(String text)
    {
        // Passing null hides the status line and clears it, while an empty string leaves it
        // visible but blank.
        mTvStatus.setVisibility((text == null)? View.GONE: View.VISIBLE);
        mTvStatus.setText((text == null)? "": text);
    }

    public void setShowHidePinVisible(boolean isVisible)
    {
        mImgShowHidePinCode.setVisibility((isVisible)? View.VISIBLE: View.GONE);
    }

    public void setConfirmPinVisible(boolean isVisible)
    {
        mEtConfirmPin.setVisibility((isVisible)? View.VISIBLE: View.GONE);
    }

    public void setOldPinVisible(boolean isVisible)
    {
        mEtOldPin.setVisibility((isVisible)? View.VISIBLE: View.GONE);
    }

    public void setPinVisible(boolean show)
    {
        // Shows or hides the digits of whichever PIN fields the current mode displays.
        toggleOldPinVisibility(show);
        // Both toggles also swap the icons, including the icon of the pair that the current mode
        // hides.
        toggleNewPinVisibility(show);
    }
}
