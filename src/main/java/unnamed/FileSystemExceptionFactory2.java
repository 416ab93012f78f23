/*
 * Builds and returns, without throwing, a FileSystemException whose file argument is the given
 * string.
 */
package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptionFactory2 {
  public static FileSystemException createException(String message) { return new FileSystemException(message); }
}
