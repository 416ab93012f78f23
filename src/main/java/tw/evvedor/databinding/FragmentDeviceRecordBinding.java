/*
 * Binds a ConstraintLayout-rooted record screen to typed references: a guideline, three images, a
 * progress bar, a RecyclerView inside a SwipeRefreshLayout, two texts and a divider. inflate
 * builds the tree from a fixed layout id and hands its root to bind, which finds the ten required
 * children by id in a fixed order. If all are present, the constructor stores them in final fields
 * and getRoot returns the root; the first missing view raises a NullPointerException naming that
 * id's resource, so a caller never gets a partly filled binding.
 */
package tw.evvedor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDeviceRecordBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    /**
     * A Guideline draws nothing, but bind still requires it, so removing it from the layout makes
     * every bind fail.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageView emptyImage;

    @NonNull
    public final ImageView filterImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView recordList;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView countText;

    /**
     * Typed as plain View, so any view class with this id satisfies the lookup and no cast can
     * fail here.
     */
    @NonNull
    public final View divider;

    /**
     * Parameters follow the field order; ImageView and TextView parameters share types, so swapped
     * arguments would compile, and bind's call must keep this exact order.
     */
    public FragmentDeviceRecordBinding(@NonNull ConstraintLayout rootView,
            @NonNull Guideline guideline, @NonNull ImageView backImage,
            @NonNull ImageView emptyImage, @NonNull ImageView filterImage,
            @NonNull ProgressBar progressBar, @NonNull RecyclerView recordList,
            @NonNull SwipeRefreshLayout refreshLayout, @NonNull TextView dateText,
            @NonNull TextView countText, @NonNull View divider) {
        this.rootView = rootView;
        this.guideline = guideline;
        this.backImage = backImage;
        this.emptyImage = emptyImage;
        this.filterImage = filterImage;
        this.progressBar = progressBar;
        this.recordList = recordList;
        this.refreshLayout = refreshLayout;
        this.dateText = dateText;
        this.countText = countText;
        this.divider = divider;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDeviceRecordBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns the layout's root rather than the
        // parent; bind casts and searches that root.
        View root = inflater.inflate(2131558521, parent, false);
        // Attaching manually requires a non-null parent, otherwise addView throws a
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeviceRecordBinding bind(@NonNull View rootView) {
        // Updated before every lookup so that, once a break leaves the block, it names the first
        // view that was not found.
        int id;
        // A break anywhere inside skips construction and continues at the error path; the block's
        // only normal exit is its return.
        missingId:
        {
            id = 2131362224;
            // findChildViewById searches below rootView, excluding rootView itself; a view with
            // this id but another class fails the generic assignment with a ClassCastException.
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = 2131362246;
            ImageView backImage = ViewBindings.findChildViewById(rootView, id);
            if (backImage == null) {
                break missingId;
            }

            id = 2131362247;
            ImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
            if (emptyImage == null) {
                break missingId;
            }

            id = 2131362248;
            ImageView filterImage = ViewBindings.findChildViewById(rootView, id);
            if (filterImage == null) {
                break missingId;
            }

            id = 2131362630;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131362706;
            // Looked up from the root like the others, so the list is found even though it sits
            // beneath refreshLayout, as long as its id is unique in the tree.
            RecyclerView recordList = ViewBindings.findChildViewById(rootView, id);
            if (recordList == null) {
                break missingId;
            }

            id = 2131362801;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = 2131363042;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = 2131363043;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = 2131363160;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            // Reached only after all ten lookups returned non-null; the cast throws
            // ClassCastException when the root is not a ConstraintLayout.
            return new FragmentDeviceRecordBinding((ConstraintLayout) rootView, guideline, backImage,
                    emptyImage, filterImage, progressBar, recordList, refreshLayout, dateText,
                    countText, divider);
        }
        // Example: if guideline and backImage are found but emptyImage is missing, id still holds
        // emptyImage's id, and getResourceName converts it into the resource name shown in the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
