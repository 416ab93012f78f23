/*
 * Builds a message dialog whose custom content is an image layout. The factory registers a
 * callback that sets the given drawable on the image view once the layout is inflated, and it
 * turns the cancel icon off.
 */
package tw.evvedor;

import android.view.View;
import android.widget.ImageView;

public class DialogMessageWithImage extends DialogMessage {

    public static void setImageRes(int resId, View customerLayout) {
        ImageView imageView = customerLayout.findViewById(R.id.image_view);
        imageView.setImageResource(resId);
    }

    public static DialogMessageWithImage newWithImage(int imageRes) {
        DialogMessageWithImage dialog = new DialogMessageWithImage();
        dialog.setCustomerLayout(R.layout.dialog_content_layout_image, customerLayout -> {
            setImageRes(imageRes, customerLayout);
        });

        dialog.setShowCancelIcon(false);
        return dialog;
    }
}
