/*
 * Constructs WindowInsetsAnimation.Bounds from lower and upper Insets, handing them to the
 * platform constructor in that order.
 */
package unnamed;

import android.graphics.Insets;
import android.view.WindowInsetsAnimation;

/**
 * Static factory to create a Bounds.
 */
public abstract class WindowInsetsBoundsFactory {
  public static WindowInsetsAnimation.Bounds create(Insets lowerBound, Insets upperBound) {
    return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
  }
}
