/*
 * Asks for a login account and, on submit, sends a forget-account request through the wrapper
 * backend model, then acts on the result. A non-empty entry hides the keyboard and starts the
 * request. The callback maps the response to closing the dialog, showing a timed message dialog,
 * or showing an error toast. The context must be a LoginActivity, because showMessageDialog takes
 * its fragment manager from it.
 */
package tw.evvedor;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Response;

import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.Utility.TextUtility;
import tw.lanmeto.log.Debug;

class DialogForgetAccount extends Dialog {
    public Context context;

    public TextView titleView;
    public TextView messageView;
    public EditText accountInput;
    public Button submitButton;

    /**
     * Reuses the email input layout, relabelling the title, message and hint for account recovery,
     * and fills the screen width.
     */
    public DialogForgetAccount(Context context, int theme, String account) {
        super(context, theme);
        this.context = context;
        final View top = LayoutInflater.from(context).inflate(R.layout.dialog_email_input, null);
        setContentView(top);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.forget_account);
        messageView = findViewById(R.id.tv_message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(R.string.forget_account_info);
        accountInput = findViewById(R.id.et_email);
        accountInput.setHint(R.string.account_dot);
        TextUtility.showSoftKeyboard(accountInput);

        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String loginAccount = accountInput.getText().toString();
                hideSoftInput();
                // Empty input sends nothing and leaves the dialog open, though the keyboard is
                // already hidden.
                if (!(loginAccount.equals(""))) {
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestForgetAccount(loginAccount, new BackendRestCmdModel.IForgetAccountCallbackHandleInUIThread() {
                        @Override
                        public void onFinished(BackendRestCmdModel.ForgetAccountCallbackEvent event) {

                            Response response = event.getResponse();

                            // With no response at all the dialog closes without any message.
                            if (response == null) {
                                DialogForgetAccount.this.dismiss();
                                return;
                            } else if (response.code() == 200) {
                                // Status 200 shows the account in a message that closes after
                                // three seconds, and this dialog closes too.
                                showMessageDialog(context.getString(R.string.account_email_sent_to_you, loginAccount));
                                DialogForgetAccount.this.dismiss();
                            } else if (response.code() == 400 ||
                                    (event.getErrorResponseBody() != null && event.getErrorResponseBody().getErrorCode() == -1139)) {
                                // Status 400, or error code -1139 in the error body, counts as an
                                // unknown account; the dialog stays open for another try.
                                showMessageDialog(context.getString(R.string.account_not_exist));
                            } else {
                                // Any other status gives a long toast with the code and logs it
                                // tagged with the API name; the dialog stays open.
                                String errorString = context.getString(R.string.server_error_code, response.code() + "");
                                String logInfo = "Response code = " + response.code() + ",  API = P8";
                                Toast toast = ToastWithErrorLog.makeLoggedToastWithDuration(context, errorString, logInfo, Toast.LENGTH_LONG, Toast.LENGTH_LONG);
                                toast.show();
                                return;
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Shows the message on the LoginActivity's fragment manager and dismisses it after 3000 ms
     * through a handler on the current thread's looper. An IllegalStateException from that late
     * dismiss is logged instead of thrown.
     */
    public final void showMessageDialog(String message) {
        final DialogMessage dialogMessage = DialogMessage.create();
        dialogMessage.setMessage(message);

        dialogMessage.showDialog(((LoginActivity) context).getSupportFragmentManager());

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    dialogMessage.dismissAllowingStateLoss();
                } catch (IllegalStateException error) {
                    Debug.logError(error.toString());
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }


    /**
     * Takes the focused view's window token, or falls back to a new unattached view when nothing
     * has focus, so the call never gets a null view.
     */
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(context);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
