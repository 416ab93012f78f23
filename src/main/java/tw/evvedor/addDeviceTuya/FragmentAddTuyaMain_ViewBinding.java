/*
 * Connects FragmentAddTuyaMain's annotated fields to the views in its layout and forwards clicks
 * on both add buttons to onViewClicked. The constructor looks up each view by id and fails when a
 * view is missing or has another type. It keeps the two button views so that unbind can remove
 * their click listeners. unbind clears every field and listener; a second call throws.
 */
package tw.evvedor.addDeviceTuya;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tw.evvedor.R;

public class FragmentAddTuyaMain_ViewBinding implements Unbinder {
    /**
     * Becomes null in unbind, which is how a repeated unbind is detected.
     */
    private FragmentAddTuyaMain target;

    /**
     * Kept only so unbind can clear this button's click listener.
     */
    private View qrcodeAddButtonView;
    private View qrcodeWiredButtonView;

    @UiThread
    public FragmentAddTuyaMain_ViewBinding(final FragmentAddTuyaMain target, View source) {
        this.target = target;

        target.tvTuyaQrcodeAddTitle = Utils.findRequiredViewAsType(source, R.id.tv_tuya_qrcode_add_title, "field 'tvTuyaQrcodeAddTitle'", TextView.class);
        target.tvTuyaQrcodeAddContent = Utils.findRequiredViewAsType(source, R.id.tv_tuya_qrcode_add_content, "field 'tvTuyaQrcodeAddContent'", TextView.class);
        target.imgTuyaQrcodeAdd = Utils.findRequiredViewAsType(source, R.id.img_tuya_qrcode_add, "field 'imgTuyaQrcodeAdd'", ImageView.class);
        // The description names both the field and the method, and is used in the error raised
        // when the view is missing.
        View qrcodeAddButtonView = Utils.findRequiredView(source, R.id.btn_tuya_qrcode_add, "field 'btnTuyaQrcodeAdd' and method 'onViewClicked'");
        target.btnTuyaQrcodeAdd = Utils.castView(qrcodeAddButtonView, R.id.btn_tuya_qrcode_add, "field 'btnTuyaQrcodeAdd'", Button.class);
        this.qrcodeAddButtonView = qrcodeAddButtonView;
        // The debouncing listener ignores clicks that arrive in quick succession, so a fast double
        // tap does not open two hint dialogs.
        qrcodeAddButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.guidelineTuyaAdd = Utils.findRequiredViewAsType(source, R.id.guideline_tuya_add, "field 'guidelineTuyaAdd'", Guideline.class);
        target.tvTuyaQrcodeWiredTitle = Utils.findRequiredViewAsType(source, R.id.tv_tuya_qrcode_wired_title, "field 'tvTuyaQrcodeWiredTitle'", TextView.class);
        target.tvTuyaQrcodeWiredContent = Utils.findRequiredViewAsType(source, R.id.tv_tuya_qrcode_wired_content, "field 'tvTuyaQrcodeWiredContent'", TextView.class);
        target.imgTuyaQrcodeWired = Utils.findRequiredViewAsType(source, R.id.img_tuya_qrcode_wired, "field 'imgTuyaQrcodeWired'", ImageView.class);
        View qrcodeWiredButtonView = Utils.findRequiredView(source, R.id.btn_tuya_qrcode_wired, "field 'btnTuyaQrcodeWired' and method 'onViewClicked'");
        target.btnTuyaQrcodeWired = Utils.castView(qrcodeWiredButtonView, R.id.btn_tuya_qrcode_wired, "field 'btnTuyaQrcodeWired'", Button.class);
        this.qrcodeWiredButtonView = qrcodeWiredButtonView;
        qrcodeWiredButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local before the field is cleared so the fragment's fields can still be
        // reset.
        FragmentAddTuyaMain target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Cleared first so a second unbind reaches the exception above.
        this.target = null;

        target.tvTuyaQrcodeAddTitle = null;
        target.tvTuyaQrcodeAddContent = null;
        target.imgTuyaQrcodeAdd = null;
        target.btnTuyaQrcodeAdd = null;
        target.guidelineTuyaAdd = null;
        target.tvTuyaQrcodeWiredTitle = null;
        target.tvTuyaQrcodeWiredContent = null;
        target.imgTuyaQrcodeWired = null;
        target.btnTuyaQrcodeWired = null;

        // Removing the listener drops the button's reference to the fragment.
        qrcodeAddButtonView.setOnClickListener(null);
        qrcodeAddButtonView = null;

        qrcodeWiredButtonView.setOnClickListener(null);
        qrcodeWiredButtonView = null;
    }
}
