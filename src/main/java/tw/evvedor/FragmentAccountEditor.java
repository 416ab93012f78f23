/*
 * Base for account-editing screens: it inflates the editor layout, binds its text, input and
 * button views with ButterKnife, and keeps the fragment registered on the EventBus only while it
 * is started. Subclasses supply the behaviour.
 */
package tw.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;

public abstract class FragmentAccountEditor extends Fragment {

    @BindView(R.id.textView1)
    TextView mTvContent;
    @BindView(R.id.textView2)
    TextView mTvErrorInfo;
    @BindView(R.id.bt_confirm_setting)
    Button mBtSaveEditedInfo;
    @BindView(R.id.linearLayout1)
    LinearLayout mLinearLayout1;
    @BindView(R.id.show_hide_btn)
    ImageView mImgShowHideBtn;
    @BindView(R.id.password_et_confirm)
    EditText mEtConfirmText;
    @BindView(R.id.password_et)
    EditText mEtText;

    public Context context = null;
    public Unbinder unbinder = null;
    public boolean modified = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_account_editor, container, false);
        // The Unbinder is kept so onDestroyView can release the bindings; the bound view fields
        // must not be used after that.
        this.unbinder = ButterKnife.bind(this, view);
        this.context = getContext();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids EventBus throwing on a second register; register also needs a
        // @Subscribe method, which must come from a subclass since none is declared here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guarded the same way, so each onStart registration is matched by one unregister in
        // onStop.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
