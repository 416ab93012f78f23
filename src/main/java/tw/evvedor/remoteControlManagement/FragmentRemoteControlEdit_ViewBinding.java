/*
 * Binds the views of the remote-control edit screen onto a FragmentRemoteControlEdit and routes
 * five clickable views to its handler methods. The constructor looks up each view by resource id
 * under the given root, stores it in the fragment's field, and for clickable views also keeps a
 * reference here. unbind later uses those references to detach the listeners. unbind then clears
 * the fragment's view fields; it may run once, and a second call throws.
 */
package tw.evvedor.remoteControlManagement;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentRemoteControlEdit_ViewBinding implements Unbinder {
    /**
     * Fragment that receives the views. unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    public FragmentRemoteControlEdit target;

    /**
     * Clickable views are held here and in the following View fields only so that unbind can
     * remove their click listeners.
     */
    public View privacyPolicyView;

    public View editOpenCodeView;

    public View premiumView;

    public View saveView;

    public View clearView;

    /**
     * Must run on the main thread, with source being an inflated root that contains every id used
     * below. A missing id or a wrong widget type makes the ButterKnife lookup or cast helpers
     * throw, and the error message names the field using the quoted description.
     */
    @UiThread
    public FragmentRemoteControlEdit_ViewBinding(final FragmentRemoteControlEdit target, View source) {
        this.target = target;

        View view;
        // Views without a handler are looked up and cast in one call. Clickable ones use
        // findRequiredView and then castView, so the untyped View can carry the listener.
        target.clRemoteNameArea = Utils.findRequiredViewAsType(source, R.id.cl_remote_name_area, "field 'clRemoteNameArea'", ConstraintLayout.class);
        target.tvRemoteName = Utils.findRequiredViewAsType(source, R.id.tv_remote_name, "field 'tvRemoteName'", TextView.class);
        target.etRemoteName = Utils.findRequiredViewAsType(source, R.id.et_remote_name, "field 'etRemoteName'", EditText.class);
        target.imgEditLock = Utils.findRequiredViewAsType(source, R.id.img_edit_lock, "field 'imgEditLock'", ImageView.class);
        target.tvOpenCodeHint = Utils.findRequiredViewAsType(source, R.id.tv_open_code_hint, "field 'tvOpenCodeHint'", TextView.class);
        target.imgOpenCodeHint = Utils.findRequiredViewAsType(source, R.id.img_open_code_hint, "field 'imgOpenCodeHint'", ImageView.class);
        target.tvOpenCodeNotice = Utils.findRequiredViewAsType(source, R.id.tv_open_code_notice, "field 'tvOpenCodeNotice'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy' and method 'onPrivacyPolicyClick'");
        target.tvPrivacyPolicy = Utils.castView(view, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);
        privacyPolicyView = view;
        // ButterKnife's debouncing listener ignores further clicks until it re-enables itself, so
        // a quick double tap calls the handler once. The anonymous listener captures target, which
        // is why unbind must remove it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPrivacyPolicyClick();
            }
        });
        // Same lookup, cast and listen pattern as above. This button and btnPremium both end up
        // calling onPremiumClick.
        view = Utils.findRequiredView(source, R.id.btnEditOpenCode, "field 'btnEditOpenCode' and method 'onPremiumClick'");
        target.btnEditOpenCode = Utils.castView(view, R.id.btnEditOpenCode, "field 'btnEditOpenCode'", Button.class);
        editOpenCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPremiumClick();
            }
        });
        target.clRemoteNumberOfKeys = Utils.findRequiredViewAsType(source, R.id.cl_remote_number_of_keys, "field 'clRemoteNumberOfKeys'", ConstraintLayout.class);
        target.tvNumberOfKeys = Utils.findRequiredViewAsType(source, R.id.tv_number_of_keys, "field 'tvNumberOfKeys'", TextView.class);
        target.rgNumberOfKeys = Utils.findRequiredViewAsType(source, R.id.rg_number_of_keys, "field 'rgNumberOfKeys'", RadioGroup.class);
        target.rbFourKeys = Utils.findRequiredViewAsType(source, R.id.rb_four_keys, "field 'rbFourKeys'", RadioButton.class);
        target.rbTwoKeys = Utils.findRequiredViewAsType(source, R.id.rb_two_keys, "field 'rbTwoKeys'", RadioButton.class);
        target.tvKeyFunction = Utils.findRequiredViewAsType(source, R.id.tv_key_function, "field 'tvKeyFunction'", TextView.class);
        target.rvFunctionList = Utils.findRequiredViewAsType(source, R.id.rv_function_list, "field 'rvFunctionList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.btnPremium, "field 'btnPremium' and method 'onPremiumClick'");
        target.btnPremium = Utils.castView(view, R.id.btnPremium, "field 'btnPremium'", Button.class);
        premiumView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPremiumClick();
            }
        });
        // Save and clear follow the same pattern, each calling its own handler on the fragment.
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClick'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
        saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSaveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnClear, "field 'btnClear' and method 'onClearClick'");
        target.btnClear = Utils.castView(view, R.id.btnClear, "field 'btnClear'", Button.class);
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClearClick();
            }
        });
        // The progress bar is only bound; it gets no click listener.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mProgressBar'", ProgressBar.class);
    }

    /**
     * Reads target into a local and nulls the field before clearing anything, so a second call
     * throws at the check instead of clearing twice.
     */
    @Override
    public void unbind() {
        FragmentRemoteControlEdit target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, fragment code that touches these fields sees null rather than views from a
        // destroyed layout.
        target.clRemoteNameArea = null;
        target.tvRemoteName = null;
        target.etRemoteName = null;
        target.imgEditLock = null;
        target.tvOpenCodeHint = null;
        target.imgOpenCodeHint = null;
        target.tvOpenCodeNotice = null;
        target.tvPrivacyPolicy = null;
        target.btnEditOpenCode = null;
        target.clRemoteNumberOfKeys = null;
        target.tvNumberOfKeys = null;
        target.rgNumberOfKeys = null;
        target.rbFourKeys = null;
        target.rbTwoKeys = null;
        target.tvKeyFunction = null;
        target.rvFunctionList = null;
        target.btnPremium = null;
        target.btnSave = null;
        target.btnClear = null;
        target.mProgressBar = null;

        // Removing each listener drops the view's reference to an object that captures the
        // fragment. These View fields are set only when the constructor finishes, so unbind
        // assumes a fully built binding.
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        editOpenCodeView.setOnClickListener(null);
        editOpenCodeView = null;
        premiumView.setOnClickListener(null);
        premiumView = null;
        saveView.setOnClickListener(null);
        saveView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
