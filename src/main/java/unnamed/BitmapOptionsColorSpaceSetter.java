/*
 * Writes the given color space into the options' preferred color space field; a null options
 * object throws NullPointerException.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public abstract class BitmapOptionsColorSpaceSetter {
  public static void setInPreferredColorSpace(BitmapFactory.Options opts, ColorSpace colorSpace) { opts.inPreferredColorSpace = colorSpace; }
}
