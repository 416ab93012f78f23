/*
 * Assigns the given bitmap config to the options' output config field; null options throw
 * NullPointerException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapOptionsOutConfigSetter {
  public static void setOutConfig(BitmapFactory.Options opts, Bitmap.Config config) { opts.outConfig = config; }
}
