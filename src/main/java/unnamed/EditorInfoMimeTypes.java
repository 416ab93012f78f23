/*
 * Assigns the given MIME type array reference to the EditorInfo's contentMimeTypes field,
 * replacing any earlier value.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public abstract class EditorInfoMimeTypes {

    public static void applyContentMimeTypes(EditorInfo editorInfo, String[] supportedMimeTypes) {
        editorInfo.contentMimeTypes = supportedMimeTypes;
    }

}
