/*
 * Builds a new PrecomputedText.Params.Builder from the given TextPaint, so each call constructs a
 * separate builder seeded only with that paint.
 */
package unnamed;

import android.text.PrecomputedText;
import android.text.TextPaint;

/**
 * Helper class for constructing a PrecomputedText.Params.Builder.
 */
public abstract class PrecomputedTextParamsBuilderFactory {
  public static PrecomputedText.Params.Builder create(TextPaint paint) {
    return new PrecomputedText.Params.Builder(paint);
  }
}
