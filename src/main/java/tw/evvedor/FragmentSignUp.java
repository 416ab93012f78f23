/*
 * Runs a sign-up form with an email field and two pairs that are each typed twice: the account
 * pair, checked with `isPasswordValid`, and the new-password pair, checked with
 * `isNewPasswordValid`. A single `TextWatcher` on three of the fields re-reads both pairs after
 * every edit, updates match icons and rule colors, and sets the two validity flags that
 * `updateSubmitEnabled` combines. When a check fails, a delayed runnable re-tests equality a
 * second after typing pauses. Submit re-runs every check in order and, if all pass, sends the
 * registration request; its callback ends in `onRegistrationResult`. A positive id saves GDPR
 * settings and finishes the activity with `RESULT_OK`, and any other result shows a toast.
 */
package tw.evvedor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import tw.selvitro.model.backend.ResponseRegistration;
import tw.selvitro.model.http.BackendRestCmdModel;
import tw.selvitro.model.http.EventBusHttpCallback;
import tw.evvedor.Utility.SystemServiceInfo;
import tw.evvedor.ViewModel.GdprPolicyViewModel;
import tw.evvedor.model.HttpURLConnectionModel;
import tw.evvedor.model.firebase.WrapperAnalytics;
import tw.evvedor.model.wrapper.SharedPreferencesDatabase;
import tw.lanmeto.log.Debug;

/**
 * Sign-up form with an email field and two pairs (account and confirm, new password and
 * confirm). Submit is enabled only when both pairs pass their checks.
 */
@SuppressWarnings("unused")
public class FragmentSignUp extends Fragment implements View.OnClickListener {
    /**
     * The watcher refreshes the account and new-password snapshots on each edit, and submit
     * overwrites all five from the fields. `emailText` is set only on submit, so the failure toast
     * shows the email from the last attempt.
     */
    private String emailText = null;

    private String newPasswordText = null;
    private String newPasswordConfirmText = null;

    private String accountText = null;
    private String accountConfirmText = null;

    private EditText emailField;
    private EditText accountField;
    private EditText newPasswordField;
    private EditText newPasswordConfirmField;
    private EditText accountConfirmField;

    private TextView ruleLengthText;
    private TextView ruleCaseText;
    private TextView ruleMatchText;
    private TextView ruleSymbolText;

    private ImageView passwordVisibilityIcon;

    private ImageView newPasswordMismatchIcon;
    private ImageView newPasswordMatchIcon;

    private ImageView accountMismatchIcon;
    private ImageView accountMatchIcon;

    private TextView errorText;

    private Button submitButton;
    private ImageView backIcon;

    private ImageView accountLengthIcon;
    private ImageView accountCharsIcon;

    /**
     * Drives masking for both new-password fields together. The visibility click and `resetForm`
     * keep it in step with the fields and with the eye icon's image.
     */
    private boolean passwordVisible = false;

    /**
     * Holds -1 until `onRegistrationResult` stores a result; only a value above zero counts as a
     * registered user.
     */
    private int registeredUserId = -1;

    /**
     * Comes from the host activity's ViewModel store, so it is shared with other fragments of that
     * activity. `onRegistrationResult` reads its `getGdprAccepted` value.
     */
    private GdprPolicyViewModel policyViewModel = null;

    private void initState(){
    }

    /**
     * Returns the form to its first state: hides every status icon, clears the errors and text of
     * all five fields, masks both new-password fields and restores the closed-eye icon. Calling
     * `setText("")` on a watched field fires `afterTextChanged` along the way. Resetting both
     * flags at the end and calling `updateSubmitEnabled` leaves submit disabled whatever the
     * watcher set in between.
     */
    private void resetForm(){
        accountMismatchIcon.setVisibility(View.GONE);
        accountMatchIcon.setVisibility(View.GONE);
        accountLengthIcon.setVisibility(View.GONE);
        accountCharsIcon.setVisibility(View.GONE);
        newPasswordMismatchIcon.setVisibility(View.GONE);
        newPasswordMatchIcon.setVisibility(View.GONE);

        emailField.setError(null);
        accountField.setError(null);
        accountConfirmField.setError(null);
        newPasswordField.setError(null);
        newPasswordConfirmField.setError(null);

        emailField.setText("");
        accountField.setText("");
        accountConfirmField.setText("");
        newPasswordField.setText("");
        newPasswordConfirmField.setText("");

        passwordVisible = false;

        SystemServiceInfo.setPasswordVisible(newPasswordField, false);
        SystemServiceInfo.setPasswordVisible(newPasswordConfirmField, passwordVisible);

        passwordVisibilityIcon.setImageResource(passwordVisible ? R.drawable.ic_visibility_white_blue_24dp : R.drawable.ic_visibility_off_white_33dp);

        errorText.setText("");

        accountsValid = false;
        newPasswordsValid = false;
        updateSubmitEnabled();
    }

    /**
     * Static so that the static `showToast` can use it; `onCreateView` assigns it from
     * `getContext`.
     */
    private static Context context;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fragment_sign_up_submit:
                // Submit checks the fields again in a fixed order: email, account, account
                // confirm, account match, new password, new confirm, new match. The first failure
                // focuses its field and sets errorText, and the request is sent only when every
                // check passes.
                accountLengthIcon.setVisibility(View.INVISIBLE);
                accountCharsIcon.setVisibility(View.INVISIBLE);
                accountMismatchIcon.setVisibility(View.INVISIBLE);
                accountMatchIcon.setVisibility(View.INVISIBLE);
                // The account icons become INVISIBLE and keep their layout space, while the
                // new-password icons become GONE and collapse.
                newPasswordMismatchIcon.setVisibility(View.GONE);
                newPasswordMatchIcon.setVisibility(View.GONE);

                emailField.setError(null);
                accountField.setError(null);
                accountConfirmField.setError(null);
                newPasswordField.setError(null);
                newPasswordConfirmField.setError(null);

                // Store values at the time of the sign-up attempt.
                emailText = emailField.getText().toString();
                accountText = accountField.getText().toString();
                accountConfirmText = accountConfirmField.getText().toString();
                newPasswordText = newPasswordField.getText().toString();
                newPasswordConfirmText = newPasswordConfirmField.getText().toString();

                // An empty email fails the length test before `isEmailValid` is called. Example
                // trace: with a valid email and two account texts that each pass `isPasswordValid`
                // but differ, the third branch focuses `accountConfirmField` with
                // `error_mismatch_password`, and none of the new-password checks run.
                if (emailText.length() != 0 && PKApplication.isEmailValid(emailText)) {
                    if (!PKApplication.isPasswordValid(accountText)) {
                        accountField.requestFocus();
                        errorText.setText(getString(R.string.error_invalid_password));
                    } else if (!PKApplication.isPasswordValid(accountConfirmText)) {
                        accountConfirmField.requestFocus();
                        errorText.setText(getString(R.string.error_invalid_password));
                    } else if (!accountText.equals(accountConfirmText)) {
                        accountConfirmField.requestFocus();
                        errorText.setText(getString(R.string.error_mismatch_password));

                    } else if (!PKApplication.isNewPasswordValid(newPasswordText)) {
                        newPasswordField.requestFocus();
                        errorText.setText(getString(R.string.error_invalid_new_password));
                    } else if (!PKApplication.isNewPasswordValid(newPasswordConfirmText)) {
                        newPasswordConfirmField.requestFocus();
                        errorText.setText(getString(R.string.error_invalid_new_password));
                    } else if (!newPasswordText.equals(newPasswordConfirmText)) {
                        newPasswordConfirmField.requestFocus();
                        errorText.setText(getString(R.string.error_mismatch_new_password));

                    } else {
                        // Argument order is account, email, new password, as submitRegistration
                        // expects.
                        submitRegistration(accountText, emailText, newPasswordText);
                    }
                } else {
                    emailField.requestFocus();
                    errorText.setText(getString(R.string.error_incorrect_email));
                }


                break;

            // The form is cleared before the event is posted. The event carries no data, so
            // subscribers react only to its type.
            case R.id.fragment_sign_up_back:
                resetForm();
                EventBus.getDefault().post(new GdprBackPressedEvent());
                break;

            case R.id.fragment_sign_up_password_visibility:
                // One flag toggles masking on both new-password fields at once, so the two fields
                // never differ in whether they show plain text.
                passwordVisible = !passwordVisible;

                SystemServiceInfo.setPasswordVisible(newPasswordField, passwordVisible);
                SystemServiceInfo.setPasswordVisible(newPasswordConfirmField, passwordVisible);

                passwordVisibilityIcon.setImageResource(passwordVisible ? R.drawable.ic_visibility_white_blue_24dp : R.drawable.ic_visibility_off_white_33dp);

                break;
        }
    }

    public class GdprBackPressedEvent {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup, container, false);

        // A null context is reported to `Debug.invalidPrecondition` and inflation carries on;
        // `showToast` then does nothing.
        context = getContext();
        if (context == null) {
            Debug.invalidPrecondition();
        }

        // Replaces the calling thread's StrictMode policy with one that permits all operations.
        // The setting stays on that thread after this fragment is gone.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            policyViewModel = ViewModelProviders.of(activity).get(GdprPolicyViewModel.class);
        } else
            Debug.invalidPrecondition();

        // `initState` has an empty body, so this call currently changes nothing.
        initState();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = view.findViewById(R.id.fragment_sign_up_email);

        // The account pair is bound to the layout's password and password-confirm views, and its
        // checks use `isPasswordValid`.
        accountField = view.findViewById(R.id.fragment_sign_up_password);
        accountLengthIcon = view.findViewById(R.id.fragment_sign_up_icon_password_length);
        accountMismatchIcon = view.findViewById(R.id.fragment_sign_up_password_mismatch_icon);

        accountConfirmField = view.findViewById(R.id.fragment_sign_up_password_confirm);
        // Only the three fields given this watcher trigger live checks. Edits to emailField or
        // accountField are picked up on the next change to a watched field or on submit.
        accountConfirmField.addTextChangedListener(textWatcher);

        accountCharsIcon = view.findViewById(R.id.fragment_sign_up_icon_password_chars);
        accountMatchIcon = view.findViewById(R.id.fragment_sign_up_password_match_icon);

        newPasswordField = view.findViewById(R.id.fragment_sign_up_new_password);
        newPasswordField.addTextChangedListener(textWatcher);

        newPasswordMatchIcon = view.findViewById(R.id.fragment_sign_up_new_password_match_icon);
        newPasswordMismatchIcon = view.findViewById(R.id.fragment_sign_up_new_password_mismatch_icon);

        newPasswordConfirmField = view.findViewById(R.id.fragment_sign_up_new_password_confirm);
        newPasswordConfirmField.addTextChangedListener(textWatcher);

        passwordVisibilityIcon = view.findViewById(R.id.fragment_sign_up_password_visibility);

        ruleLengthText = view.findViewById(R.id.fragment_sign_up_rule_length_text);
        ruleCaseText = view.findViewById(R.id.fragment_sign_up_rule_case_text);
        ruleMatchText = view.findViewById(R.id.fragment_sign_up_rule_match_text);
        ruleSymbolText = view.findViewById(R.id.fragment_sign_up_rule_symbol_text);

        submitButton = view.findViewById(R.id.fragment_sign_up_submit);
        backIcon = view.findViewById(R.id.fragment_sign_up_back);

        errorText = view.findViewById(R.id.fragment_sign_up_error_text);
        // Only these three views get this fragment as their click listener, matching the three ids
        // that `onClick` handles.
        submitButton.setOnClickListener(this);
        passwordVisibilityIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
    }

    /**
     * Written only by the text watcher and `resetForm`. `updateSubmitEnabled` enables submit only
     * when both are true.
     */
    private boolean accountsValid = false;
    private boolean newPasswordsValid = false;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment; `validationRunnable` runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Re-tests only equality within each pair, using the snapshots the watcher last wrote. Two
     * equal texts that break a rule change nothing here. Example trace: account "Abcd1234" against
     * confirm "Abcd123", with no further failing edit for 1000 ms, takes the account branch.
     */
    private Runnable validationRunnable = new Runnable() {
        @Override
        public void run() {
            if(!accountText.equals(accountConfirmText)){
                accountMismatchIcon.setVisibility(View.VISIBLE);
                accountMatchIcon.setVisibility(View.VISIBLE);

                accountLengthIcon.setVisibility(View.GONE);
                accountCharsIcon.setVisibility(View.GONE);
            }

            if(!newPasswordText.equals(newPasswordConfirmText)){
                newPasswordMismatchIcon.setVisibility(View.VISIBLE);
                newPasswordMatchIcon.setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Account
            if (accountField != null && accountConfirmField != null) {
                accountText = accountField.getText().toString();
                accountConfirmText = accountConfirmField.getText().toString();

                // Either account field being empty hides all four account icons and marks the pair
                // invalid. This branch does not call `updateSubmitEnabled` itself.
                if(accountText.isEmpty() || accountConfirmText.isEmpty()){
                    accountMismatchIcon.setVisibility(View.INVISIBLE);
                    accountMatchIcon.setVisibility(View.INVISIBLE);

                    accountLengthIcon.setVisibility(View.INVISIBLE);
                    accountCharsIcon.setVisibility(View.INVISIBLE);

                    accountsValid = false;
                } else {
                    boolean pCharMatched = true;
                    boolean pMatched = true;

                    // match
                    if (!accountText.equals(accountConfirmText)) {
                        pMatched = false;
                        accountsValid = false;
                    }

                     // rule
                    if (!PKApplication.isPasswordValid(accountText) || !PKApplication.isPasswordValid(accountConfirmText)) {
                            pCharMatched = false;
                            accountsValid = false;
                    }

                    if (pMatched && pCharMatched) {
                        accountMismatchIcon.setVisibility(View.INVISIBLE);
                        accountMatchIcon.setVisibility(View.INVISIBLE);

                        accountLengthIcon.setVisibility(View.VISIBLE);
                        accountCharsIcon.setVisibility(View.VISIBLE);

                        accountsValid = true;

                    } else {
                        // Removing the pending run before posting restarts the one-second delay on
                        // each failing edit, so the runnable fires once after typing pauses rather
                        // than once per keystroke.
                        handler.removeCallbacks(validationRunnable);
                        handler.postDelayed(validationRunnable, 1000);

                    }

                    updateSubmitEnabled();
                }
            }

            // New Password
            if (newPasswordField != null && newPasswordConfirmField != null) {
                newPasswordText = newPasswordField.getText().toString();
                newPasswordConfirmText = newPasswordConfirmField.getText().toString();

                // This pair counts as empty only when both texts are empty. With just one field
                // filled, the checks below run and the match fails.
                if(newPasswordText.isEmpty() && newPasswordConfirmText.isEmpty()){
                    newPasswordMismatchIcon.setVisibility(View.INVISIBLE);
                    newPasswordMatchIcon.setVisibility(View.INVISIBLE);

                    accountsValid = false;
                } else {

                    boolean nCharMatched = true;
                    boolean nPMatched = true;

                    // match
                    if (!newPasswordText.equals(newPasswordConfirmText)) {
                        nPMatched = false;
                        newPasswordsValid = false;
                    }

                    // rule
                    if (!PKApplication.isNewPasswordValid(newPasswordText) || !PKApplication.isNewPasswordValid(newPasswordConfirmText)) {
                            nCharMatched = false;
                            newPasswordsValid = false;
                    }

                    if (nPMatched && nCharMatched) {
                        newPasswordMismatchIcon.setVisibility(View.INVISIBLE);
                        newPasswordMatchIcon.setVisibility(View.VISIBLE);

                        newPasswordsValid = true;
                    } else {
                        // Shares the same runnable and one-second restart with the account pair,
                        // so a failing edit in either pair delays the check for both.
                        handler.removeCallbacks(validationRunnable);
                        handler.postDelayed(validationRunnable, 1000);
                    }

                    // Rules text color
                    if(newPasswordText.length() > 7 && newPasswordConfirmText.length() > 7){
                        setRuleTextColor(ruleLengthText, R.color.colorWhite);
                    } else {
                        setRuleTextColor(ruleLengthText, R.color.placeholderText);
                    }

                    if(PKApplication.hasMixedCase(newPasswordText) && PKApplication.hasMixedCase(newPasswordConfirmText)){
                        setRuleTextColor(ruleCaseText, R.color.colorWhite);
                    } else {
                        setRuleTextColor(ruleCaseText, R.color.placeholderText);
                    }

                    if(newPasswordText.equals(newPasswordConfirmText)){
                        setRuleTextColor(ruleMatchText, R.color.colorWhite);
                    } else {
                        setRuleTextColor(ruleMatchText, R.color.placeholderText);
                    }

                    updateSubmitEnabled();
                }

            }
        }
    };

    /**
     * Submit's state depends only on the flags the last watcher run or `resetForm` left; the
     * fields are not re-checked here.
     */
    private void updateSubmitEnabled() {
        boolean allValid = accountsValid && newPasswordsValid;

        submitButton.setEnabled(allValid);
    }

    /**
     * Hides the error text before sending. The request goes through the fully qualified
     * `tw.evvedor.model.wrapper.BackendRestCmdModel`, and its result arrives in
     * `onRegistrationEvent` as the callback event type of the imported
     * `tw.selvitro.model.http.BackendRestCmdModel`.
     */
    private void submitRegistration(String account, String email, String newPassword) {
        errorText.setVisibility(View.GONE);
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestRegistration(account, email, newPassword, this::onRegistrationEvent);
    }

    private void onRegistrationEvent(BackendRestCmdModel.RequestRegistrationCallbackEvent event) {
        Context context = getContext();
        Response<ResponseRegistration> response = event.getResponse();
        // When the fragment has no context, the method returns before any view is touched or a
        // result is recorded.
        if (context == null) {
            Debug.invalidPrecondition();
            return;
        }

        // The method stops here whenever `checkResponseWithDefault` returns false. The custom
        // handler below decides what the user sees for error responses, throwables and
        // unknown-host failures.
        if (!HttpURLConnectionModel.checkResponseWithDefault(context, event, new HttpURLConnectionModel.CustomerHttpCmdErrorHandle() {
            @Override
            public boolean onErrorResponse(EventBusHttpCallback.CallbackEvent event, Response response, String errorBody, int errorCode) {
                // Error code -1004 keeps the user on the form, showing `error_user_restriction`
                // and returning true. Any other error response is passed to
                // `onRegistrationResult(-1)`, and the handler returns false.
                if (event.getErrorResponseBody() != null
                        && event.getErrorResponseBody().getErrorCode() == -1004) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getString(R.string.error_user_restriction));
                    return true;

                } else {
                    onRegistrationResult(-1);
                    return false;
                }
            }

            @Override
            public boolean onThrowable(EventBusHttpCallback.CallbackEvent event, Throwable t, String errorMessage, int errorCode) {

                // Thrown failures and unknown-host failures both end as a failed registration,
                // with -1.
                onRegistrationResult(-1);
                return false;
            }

            @Override
            public boolean onUnknownHostException(EventBusHttpCallback.CallbackEvent event, Throwable t, String errorMessage, int errorCode) {
                onRegistrationResult(-1);
                return false;
            }
        })) {
           return;
        }

        // An id is accepted only if it is above zero: 0 or a negative value is logged and treated
        // as a failure, while 1 or more counts as success.
        if (response != null && response.body() != null) {
            int id = response.body().getId();
            if (id <= 0) {
                Debug.logError("Invalid user ID = " + id);
                onRegistrationResult(-1);

            } else {
                errorText.setVisibility(View.GONE);

                onRegistrationResult(id);
            }
        } else {
            Debug.invalidPrecondition();
        }
    }

    /**
     * Resolves the color resource with the fragment's context at call time.
     */
    private void setRuleTextColor(TextView textView, int color) {
        textView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Records the id, then branches on its sign. Above zero, it logs success, saves the GDPR
     * acceptance from `policyViewModel` along with approved version 1, and hands `RESULT_OK` with
     * an intent to the activity before finishing it. Otherwise it logs failure and shows a toast.
     * Example: id 42 finishes the activity, while -1 from any error path shows `signup_error`
     * followed by `emailText`.
     */
    private void onRegistrationResult(int id) {
        registeredUserId = id;

        if (registeredUserId > 0) {

            WrapperAnalytics.logSuccessFlag(true);

            SharedPreferencesDatabase.getInstance().saveGdprShowName(policyViewModel.getGdprAccepted());
            SharedPreferencesDatabase.getInstance().setWithSaveGdprApprovedVersion(1);

            Intent intent = new Intent();
            intent.putExtra("Sign up email", accountField.getText().toString());

            if (getActivity() == null) {
                Debug.invalidPrecondition();
            } else {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        } else {

            WrapperAnalytics.logSuccessFlag(false);

            showToast(getString(R.string.signup_error) + " " + emailText);
        }
    }

    /**
     * Static and uses the static context, returning silently if `onCreateView` has not stored one;
     * the toast uses `LENGTH_LONG`.
     */
    private static void showToast(final String message) {
        if (context == null) return;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
