/*
 * Asks for an email, prefilled from the caller, and on submit sends a forget-password request,
 * answering the response with toasts or a timed confirmation. Only a successful response with at
 * most one account closes the dialog; every other branch leaves it open.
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
import android.widget.Toast;

import retrofit2.Response;

import tw.selvitro.model.backend.ResponseForgetPassword;
import tw.evvedor.Utility.TextUtility;
import tw.lanmeto.log.Debug;

public class DialogForgetPassword extends Dialog {
    public Context context;

    public EditText mEmailInput;
    public Button mSubmitButton;

    public DialogForgetPassword(Context context, int theme, String email) {
        super(context, theme);
        this.context = context;
        final View top = LayoutInflater.from(context).inflate(R.layout.dialog_email_input, null);
        setContentView(top);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mEmailInput = (EditText) findViewById(R.id.et_email);
        mEmailInput.setText(email);
        TextUtility.showSoftKeyboard(mEmailInput);
        mSubmitButton = (Button) findViewById(R.id.btn_submit);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userEmail = mEmailInput.getText().toString();
                hideSoftInput();
                // Blank input sends nothing.
                if (!(userEmail.equals(""))) {
                    tw.evvedor.model.wrapper.BackendRestCmdModel.requestForgetPassword(userEmail, event->{
                        Response<ResponseForgetPassword> response = event.getResponse();
                        if (response == null) {
                            // A null response means the network-unavailable toast.
                            Toast.makeText(context, context.getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                        } else if (! response.isSuccessful()) {
                            // Any status outside 200..299 is shown as a wrong email.
                            Toast.makeText(context, context.getString(R.string.email_not_correct), Toast.LENGTH_LONG).show();
                        } else if (!(response.body() instanceof ResponseForgetPassword))  {
                            // A null body also lands here, since instanceof is false for null.
                            Debug.invalidPrecondition();
                        } else if (response.body().getAccountList() != null && response.body().getAccountList().size() > 1) {
                            // More than one account on the email gets its own toast and no
                            // confirmation; a null or single-entry list passes through.
                            Toast.makeText(context, context.getString(R.string.over_one_account), Toast.LENGTH_LONG).show();
                        } else {
                            // The confirmation quotes the email returned in the body, not the
                            // typed text.
                            showMessageDialog(context.getString(R.string.email_sent_to_you, response.body().getEmail()));
                            DialogForgetPassword.this.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs a LoginActivity context for the fragment manager; the message closes itself after 3000
     * ms, and an IllegalStateException from that dismiss is logged.
     */
    public final void showMessageDialog(String message){
        final DialogMessage dialog = DialogMessage.create();
        dialog.setMessage(message);
        dialog.showDialog(((LoginActivity)context).getSupportFragmentManager());
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override public void run() {
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (IllegalStateException error) {
                    Debug.logError(error.toString());
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }


    /**
     * Falls back to a new unattached view when nothing has focus, so a window token can always be
     * read.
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
