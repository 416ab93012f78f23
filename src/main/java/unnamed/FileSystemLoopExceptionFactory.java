/*
 * Wraps construction of a java.nio.file.FileSystemLoopException for the given file path and
 * returns it without throwing it.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemLoopExceptionFactory {
	public static FileSystemLoopException newException(String file) {
		FileSystemLoopException exception = new FileSystemLoopException(file);
		return exception;
	}
}
