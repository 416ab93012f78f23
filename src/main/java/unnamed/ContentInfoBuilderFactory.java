package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Helper class for constructing a ContentInfo.Builder.
 */
public abstract class ContentInfoBuilderFactory {
  public static ContentInfo.Builder create(ClipData clip, int source) {
    // source must be one of ContentInfo's SOURCE_ constants; each call makes a new builder.
    return new ContentInfo.Builder(clip, source);
  }
}
