/*
 * Binds the fragment_qrcode_scan layout, whose children include a DecoratedBarcodeView scanner, to
 * twelve typed final fields. inflate builds the view tree and passes its root to bind. bind looks
 * up eleven children by ID in a fixed order and either constructs the binding or throws with the
 * name of the missing ID. Beyond these view references, the object holds no state.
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

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import tw.evvedor.R;

public final class FragmentQrcodeScanBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView overlayImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView statusText;

  /**
   * bind assigns the result of the generic lookup to this type, so a view with the scanner_view ID
   * that is not a DecoratedBarcodeView throws ClassCastException there.
   */
  @NonNull
  public final DecoratedBarcodeView scannerView;

  /**
   * Typed as plain View, so a child of any view class with this ID satisfies bind; only its
   * presence is checked. The same holds for invisibleView.
   */
  @NonNull
  public final View hiddenView;

  @NonNull
  public final View invisibleView;

  @NonNull
  public final Button galleryButton;

  @NonNull
  public final Button cancelButton;

  /**
   * Stores each reference as given. bind returns an instance only after all eleven lookups
   * succeed, which is how it keeps every field non-null.
   */
  public FragmentQrcodeScanBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ImageView imageView, @NonNull ImageView overlayImage, @NonNull TextView titleText,
      @NonNull TextView hintText, @NonNull TextView statusText,
      @NonNull DecoratedBarcodeView scannerView, @NonNull View hiddenView,
      @NonNull View invisibleView, @NonNull Button galleryButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.button = button;
    this.imageView = imageView;
    this.overlayImage = overlayImage;
    this.titleText = titleText;
    this.hintText = hintText;
    this.statusText = statusText;
    this.scannerView = scannerView;
    this.hiddenView = hiddenView;
    this.invisibleView = invisibleView;
    this.galleryButton = galleryButton;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrcodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root parent's layout parameters without
    // adding it. The addView step then attaches it once, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_qrcode_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrcodeScanBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out. The lookup order decides which of the eleven IDs gets
    // reported.
    missingId: {
      // Field names do not follow the IDs here: btn_scan fills button, and image_scan fills
      // imageView.
      id = R.id.btn_scan;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.image_scan;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      ImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.scanner_view;
      DecoratedBarcodeView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      id = R.id.hidden_view;
      View hiddenView = ViewBindings.findChildViewById(rootView, id);
      if (hiddenView == null) {
        break missingId;
      }

      id = R.id.invisible_view;
      View invisibleView = ViewBindings.findChildViewById(rootView, id);
      if (invisibleView == null) {
        break missingId;
      }

      id = R.id.gallery_button;
      Button galleryButton = ViewBindings.findChildViewById(rootView, id);
      if (galleryButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Casting the root requires the layout's top view to be a ConstraintLayout; any other type
      // throws ClassCastException.
      return new FragmentQrcodeScanBinding((ConstraintLayout) rootView, button, imageView,
          overlayImage, titleText, hintText, statusText, scannerView, hiddenView, invisibleView,
          galleryButton, cancelButton);
    }
    // getResourceName turns the last attempted ID into "package:type/entry" form. For example,
    // with scanner_view and cancel_button both absent, the block breaks at the seventh lookup, so
    // only scanner_view is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
