/*
 * Opens an ExifInterface over a file descriptor; an IOException thrown by the constructor passes
 * straight to the caller.
 */
package unnamed;

import android.media.ExifInterface;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class ExifInterfaceFactory {

    public static ExifInterface openExifInterface(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

}
