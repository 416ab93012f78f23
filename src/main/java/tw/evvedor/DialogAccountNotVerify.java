/*
 * Dialog that asks for an email address and requests that the account verification mail be resent
 * to it. The resend button hides the keyboard, skips empty input and hands the result to a
 * callback on the UI thread. That callback dismisses the dialog, shows a short-lived error dialog,
 * or starts a 60-second countdown that disables the button. The static one-line helpers forward to
 * instance members so the anonymous classes can reach them. showErrorMessage needs the dialog's
 * context to be a LoginActivity.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.Utility.TextUtility;
import tw.lanmeto.log.Debug;

public class DialogAccountNotVerify extends Dialog {
    public TextView titleView;
    public TextView messageView;
    public EditText emailInput;

    public Button resendButton;
    public TextView countdownView;

    /**
     * Holds the account argument, not the email argument.
     */
    public String email;
    public Context context;

    public DialogAccountNotVerify(Context context, int themeResId, String email, String account) {
        super(context, themeResId);

        this.context = context;
        this.email = account;

        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_message, null));

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.dialog_title_verify_mail);

        messageView = (TextView) findViewById(R.id.tv_message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.dialog_msg_enter_your_email_restart_verification);

        emailInput = (EditText) findViewById(R.id.et_input);
        emailInput.setHint(R.string.dialog_msg_email);
        // Prefilled from the email argument, which the user may edit before resending.
        emailInput.setText(email);
        TextUtility.showSoftKeyboard(emailInput);

        countdownView = (TextView) findViewById(R.id.resending_time_message);
        countdownView.setVisibility(View.GONE);

        resendButton = (Button) findViewById(R.id.btn_resend);
        resendButton.setText(this.context.getString(R.string.dialog_title_resend));

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = emailInput.getText().toString();

                hideKeyboardFor(DialogAccountNotVerify.this);

                // Empty input only closes the keyboard. Input made only of whitespace is still
                // sent.
                if(input.equals(""))
                    return;

                // Inside the constructor the email parameter shadows the field, so this call
                // passes the email argument along with the typed input.
                tw.evvedor.model.wrapper.BackendRestCmdModel.requestResendVerifyMail(email, input, new BackendRestCmdModel.IResendVerifyMailCallbackHandleInUIThread() {
                    @Override
                    public void onFinished(BackendRestCmdModel.ResendAccountVerifyMailCallbackEvent event) {
                        // A null response dismisses the dialog. An error body with a code other
                        // than -1 goes through the switch. Otherwise the HTTP status decides: 200
                        // starts the countdown, and any other status is shown as an error.
                        if(event.getResponse() == null) {
                            DialogAccountNotVerify.this.dismiss();
                        } else if(event.getErrorResponseBody() != null && (event.getErrorResponseBody().getErrorCode() != -1)) {
                            // Each listed code picks its own message. -1108 and any unlisted code
                            // both show the generic error string with the number inserted, such as
                            // "-1108".
                            switch (event.getErrorResponseBody().getErrorCode()) {
                                case -1119:
                                    String msg = getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_msg_account_active, getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_msg_email));
                                    showMessage(DialogAccountNotVerify.this, msg);
                                break;

                                case -1110:
                                    showMessage(DialogAccountNotVerify.this, getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_msg_exceed_resend_verification_limit));
                                    break;

                                case -1108:
                                    showMessage(DialogAccountNotVerify.this, getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_error_message_with_code, "-1108"));
                                    break;

                                default:
                                    showMessage(DialogAccountNotVerify.this, getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_error_message_with_code, "" + event.getErrorResponseBody().getErrorCode()));
                            }
                        } else {
                            // Reached with no error body, or with one carrying -1. getResponse()
                            // is non-null here because the null case is handled first.
                            if(event.getResponse().code() == 200) {
                                startCountdown(DialogAccountNotVerify.this);
                            } else {
                                showMessage(DialogAccountNotVerify.this, getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_error_message_with_code, "" + event.getResponse().code()));
                            }
                        }
                    }
                });
            }
        });
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View f = this.getCurrentFocus();
        // When nothing has focus, a new detached View stands in so that getWindowToken has
        // something to be called on.
        imm.hideSoftInputFromWindow((f == null ? new View(context) : f).getWindowToken(), 0);
    }

    public final void showErrorMessage(String message) {
        DialogMessage messageDialog = DialogMessage.create();
        messageDialog.setMessage(message);
        // Casts the context, so a dialog built on any other kind of context throws
        // ClassCastException here.
        messageDialog.showDialog(((LoginActivity)context).getSupportFragmentManager());
        // Auto-dismisses after 3000 ms. An IllegalStateException from dismiss is logged rather
        // than thrown.
        new Handler().postDelayed(new Runnable(){
            public void run() {
               try{
                   messageDialog.dismiss();
               } catch (IllegalStateException e) {
                   Debug.logError(e.toString());
               }
            }
         }, 3000);
    }

    public final void startResendCountdown() {
        // If either view is missing, nothing happens and the button stays enabled.
        if(countdownView != null && resendButton != null) {
            countdownView.setVisibility(View.VISIBLE);
            resendButton.setEnabled(false);
            // Runs for 60000 ms and ticks every 1000 ms. With 59400 ms left, the label shows 59
            // followed by the seconds string, because integer division truncates.
            CountDownTimer countDownTimer = new CountDownTimer(1000*60, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCountdownView(DialogAccountNotVerify.this).setText((millisUntilFinished/1000) + getDialogContext(DialogAccountNotVerify.this).getString(R.string.dialog_time_sec));
                }

                @Override
                public void onFinish() {
                    // Hides the label and re-enables the button once the minute is up.
                    stopCountdown(DialogAccountNotVerify.this);
                }
            };

            countDownTimer.start();
        }
    }

    public final void stopResendCountdown() {
        if(countdownView != null && resendButton != null) {
            countdownView.setVisibility(View.GONE);
            resendButton.setEnabled(true);
        }
    }

    /**
     * These static forwarders let the anonymous listener, callback and timer reach instance
     * members through an explicit dialog reference.
     */
    public static void stopCountdown(DialogAccountNotVerify self) {
        self.stopResendCountdown();
    }

    public static TextView getCountdownView(DialogAccountNotVerify self) {
        return self.countdownView;
    }

    public static Context getDialogContext(DialogAccountNotVerify self) {
        return self.context;
    }

    public static void showMessage(DialogAccountNotVerify self, String msg) {
        self.showErrorMessage(msg);
    }

    public static void startCountdown(DialogAccountNotVerify self) {
        self.startResendCountdown();
    }

    public static String getEmail(DialogAccountNotVerify self) {
        return self.email;
    }

    public static void hideKeyboardFor(DialogAccountNotVerify self) {
        self.hideKeyboard();
    }

    public static EditText getEmailInput(DialogAccountNotVerify self) {
        return self.emailInput;
    }
}
