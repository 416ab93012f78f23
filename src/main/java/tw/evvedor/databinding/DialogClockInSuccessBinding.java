/*
 * Binds a ConstraintLayout-rooted layout to typed view references: inflate builds the tree from a
 * fixed layout id and passes its root to bind, which looks up ten required child views by id in a
 * fixed order. When every lookup succeeds, bind hands them to the constructor, which stores them
 * in final fields; the first missing view stops the process with a NullPointerException naming
 * that id's resource.
 */
package tw.evvedor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogClockInSuccessBinding implements ViewBinding {

    /**
     * Root of the bound tree and the value getRoot returns; bind casts the inflated root to
     * ConstraintLayout, so any other root type fails there.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ImageView statusImage;

    @NonNull
    public final LinearLayout buttonLayout;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView dateText;

    /**
     * Parameter order (actionButton, contentLayout, statusImage, iconImage, buttonLayout, then
     * five TextViews) differs from field order, and the five TextView and two ImageView parameters
     * share types, so a swapped argument still compiles; the call at the end of bind must follow
     * this parameter list.
     */
    public DialogClockInSuccessBinding(
            @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
            @NonNull Button actionButton,
            @NonNull androidx.constraintlayout.widget.ConstraintLayout contentLayout,
            @NonNull ImageView statusImage, @NonNull ImageView iconImage,
            @NonNull LinearLayout buttonLayout, @NonNull TextView timeText,
            @NonNull TextView titleText, @NonNull TextView noteText,
            @NonNull TextView messageText, @NonNull TextView dateText) {
        this.rootView = rootView;
        this.timeText = timeText;
        this.messageText = messageText;
        this.statusImage = statusImage;
        this.buttonLayout = buttonLayout;
        this.contentLayout = contentLayout;
        this.noteText = noteText;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.actionButton = actionButton;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogClockInSuccessBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, because with true the inflater
        // returns the parent instead of the layout's own root, which is what bind casts and
        // searches.
        View root = inflater.inflate(2131558475, parent, false);
        // With attachToParent true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogClockInSuccessBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a break, it still holds the id of the first view
        // that was not found.
        int id;
        // Any break skips the constructor call and falls through to the error path below; the only
        // normal exit is the return inside the block.
        missingId:
        {
            id = 2131361969;
            // findChildViewById searches the views below rootView, not rootView itself; a view
            // with this id but a different type fails the generic assignment with a
            // ClassCastException.
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = 2131362052;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362310;
            ImageView statusImage = ViewBindings.findChildViewById(rootView, id);
            if (statusImage == null) {
                break missingId;
            }

            id = 2131362341;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = 2131362460;
            LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
            if (buttonLayout == null) {
                break missingId;
            }

            id = 2131362986;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = 2131362991;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362992;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = 2131363004;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = 2131363057;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null views.
            return new DialogClockInSuccessBinding((ConstraintLayout) rootView, actionButton, contentLayout,
                    statusImage, iconImage, buttonLayout, timeText, titleText, noteText,
                    messageText, dateText);
        }
        // Example: if actionButton and contentLayout are found but statusImage is not, id still
        // holds statusImage's id, and getResourceName turns it into that resource's name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
