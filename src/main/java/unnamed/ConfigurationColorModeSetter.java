/*
 * Writes the given int straight into the configuration's public colorMode field, changing the
 * passed object.
 */
package unnamed;

import android.content.res.Configuration;

public abstract class ConfigurationColorModeSetter {
  public static void setColorMode(Configuration configuration, int colorMode) {
    configuration.colorMode = colorMode;
  }
}
