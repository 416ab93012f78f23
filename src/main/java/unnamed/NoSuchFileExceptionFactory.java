/*
 * Constructs a java.nio.file.NoSuchFileException from a file path, another path and a reason
 * string, returning it without throwing.
 */
package unnamed;

import java.nio.file.NoSuchFileException;

public abstract class NoSuchFileExceptionFactory {
	public static NoSuchFileException newException(String file, String other, String reason) {
		NoSuchFileException exception = new NoSuchFileException(file, other, reason);
		return exception;
	}
}
