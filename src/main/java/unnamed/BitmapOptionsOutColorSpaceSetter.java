/*
 * Stores the given color space in the options' output color space field; null options throw
 * NullPointerException.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsOutColorSpaceSetter {
  public static void setOutColorSpace(BitmapFactory.Options opts, ColorSpace colorSpace) { opts.outColorSpace = colorSpace; }
}
