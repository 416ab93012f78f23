/*
 * Binds a ConstraintLayout-rooted layout to two buttons, an image and two texts: inflate builds
 * the tree from a fixed layout id and passes its root to bind, which finds each required child by
 * id in a fixed order. Success yields an instance with final fields set once by the constructor;
 * the first missing view ends the process with a NullPointerException naming that id's resource.
 */
package tw.evvedor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tw.evvedor.R;

public final class DialogScanNoDeviceBinding implements ViewBinding {

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final Button secondaryButton;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView messageText;

    /**
     * Parameters come in the same order as the fields, and bind must pass its lookups in that
     * order, since both Buttons and both TextViews share types.
     */
    public DialogScanNoDeviceBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
            @NonNull Button retryButton, @NonNull Button secondaryButton,
            @NonNull ImageView iconImage, @NonNull TextView titleText,
            @NonNull TextView messageText) {
        this.rootView = rootView;
        this.retryButton = retryButton;
        this.secondaryButton = secondaryButton;
        this.iconImage = iconImage;
        this.titleText = titleText;
        this.messageText = messageText;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogScanNoDeviceBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout's own root, not the parent, reaches bind;
        // adding it afterwards needs a non-null parent.
        View root = inflater.inflate(2131558499, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogScanNoDeviceBinding bind(@NonNull View rootView) {
        // Assigned before each lookup, so after a break it holds the first id that was not found.
        int id;
        missingId:
        {
            // Only this lookup uses a symbolic R.id constant; the other four pass literal ids,
            // which must agree with the layout's generated ids.
            id = R.id.btn_retry;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = 2131361990;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = 2131362306;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131363000;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The same literal id is used for messageText in DialogClockInSuccessBinding, so both
            // layouts expose their message view under one id.
            id = 2131363004;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Reached only when all five lookups succeeded; the cast throws ClassCastException if
            // the root is not a ConstraintLayout.
            return new DialogScanNoDeviceBinding((ConstraintLayout) rootView, retryButton,
                    secondaryButton, iconImage, titleText, messageText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
