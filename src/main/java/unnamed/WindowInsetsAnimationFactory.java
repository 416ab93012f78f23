/*
 * Constructs a WindowInsetsAnimation from inset types, an interpolator and a duration in
 * milliseconds, passing all three straight to the platform constructor.
 */
package unnamed;

import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

/**
 * Static factory to create a WindowInsetsAnimation.
 */
public abstract class WindowInsetsAnimationFactory {
  public static WindowInsetsAnimation create(
      int types, Interpolator interpolator, long durationMillis) {
    return new WindowInsetsAnimation(types, interpolator, durationMillis);
  }
}
