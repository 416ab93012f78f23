/*
 * Turns the shared account editor screen into a form for changing the email address. onViewCreated
 * sets the label, hint and email input types on the inherited views and hides the show/hide icon.
 * A click on save runs validateInput, and only a non-null result is sent as a modify-email
 * request. The reply arrives as a ModifyUserEmailCallbackEvent on the main thread. If the default
 * response check passes, the address in the event is posted again as a
 * UserEmailModificationSuccessEvent.
 */
package tw.evvedor;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.selvitro.model.http.BackendRestCmdModel;
import tw.evvedor.Utility.TextUtility;
import tw.evvedor.model.HttpURLConnectionModel;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class FragmentAccountEmailEditor extends FragmentAccountEditor {

    /**
     * The generated binding class attaches this handler to bt_saveEditedInfo with a debouncing
     * listener.
     */
    @OnClick
    public void onViewClicked(View v) {

        // A null result means the input was rejected, and validateInput has already put the reason
        // in mTvErrorInfo.
        String sEdit = validateInput();
        if(sEdit == null) return;

        // The fully qualified wrapper class is named here because the imported BackendRestCmdModel
        // is the tw.selvitro class that only supplies the callback event type.
        tw.evvedor.model.wrapper.BackendRestCmdModel.requestModifyUserEmail(sEdit, null);
    }

    @Nullable
    public final String validateInput() {

        // 錯誤訊息
        String msg = "";

        // 會回傳之檢驗輸入中的email
        String sEmail = "";

        // 檢驗結果
        boolean isEmailValidate = true;

        // 取得 EditText
        EditText etText = mEtText;
        EditText etConfirmText = mEtConfirmText;

        // 取得輸入
        sEmail = etText.getText().toString();
        String sConfirmEmail = etConfirmText.getText().toString();

        // 取得比對結果
        boolean isConfirmSucceeded = (sEmail.equals(sConfirmEmail)) ? true : false;
        boolean isEmailRegular = PKApplication.isEmailValid(sEmail);


        // 判斷順序
        // 1. 和confirm輸入欄是否相同
        // 2. 是不是合法的email字串

        // 若input和confirm輸入欄之值不同
        if(!isConfirmSucceeded) {
            isEmailValidate = false;
            String subject = this.getString(R.string.told_user_it_wont_be_match_old_one);
            String confirmField = this.getString(R.string.enter_email_address);
            // The label of the email field is formatted into the message template.
            msg = String.format(subject, confirmField);
        }
        // 若email不合法
        else if(!isEmailRegular) {
            isEmailValidate = false;
            String subject = this.getString(R.string.the_format_are_something_like);
            String confirmField = this.getString(R.string.enter_email_address);
            msg = String.format(subject, confirmField);
        }

        // INVISIBLE rather than GONE keeps the error line's space, so the form does not shift when
        // a message appears.
        int iVisibility = (isEmailValidate) ? View.INVISIBLE : View.VISIBLE;
        mTvErrorInfo.setVisibility(iVisibility);
        mTvErrorInfo.setText(msg);

        return (isEmailValidate) ? sEmail : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvContent.setText(R.string.push_email);
        mTvErrorInfo.setVisibility(View.INVISIBLE);
        mLinearLayout1.setVisibility(View.VISIBLE);


        mEtText.setVisibility(View.VISIBLE);
        mEtText.setHint(R.string.enter_email_address);
        // Combining these flags requests the email-address keyboard variant for both fields.
        mEtText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        TextUtility.showSoftKeyboard(mEtText);


        mEtConfirmText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mBtSaveEditedInfo.setText(R.string.confirm_modify);

        // GONE also removes the icon's layout space, since email fields have no masking toggle.
        mImgShowHideBtn.setVisibility(View.GONE);
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackendRestCmdModel.ModifyUserEmailCallbackEvent event) {

        // A failed check ends handling here, so the success event is posted only for accepted
        // replies.
        if (!HttpURLConnectionModel.checkResponseWithDefault(getContext(), event, null))
            return;

        String sEmail = event.getEmailAddress();

        // The change is broadcast again so that other subscribers can pick up the new address.
        EventBus.getDefault().post(new UserEmailModificationSuccessEvent(sEmail));

    }


    /**
     * Carries the confirmed address to subscribers after the backend has accepted the change.
     */
    public static class UserEmailModificationSuccessEvent {
        public String emailAddress;

        public UserEmailModificationSuccessEvent(String emailAddress) {
            this.emailAddress = emailAddress;
        }
    }

}
