/*
 * Creates a StringJoiner with the given delimiter, prefix and suffix; e.g. ", ", "[", "]" joining
 * a and b yields "[a, b]".
 */
package unnamed;

import java.util.StringJoiner;

public abstract class StringJoinerFactory {
	public static StringJoiner newJoiner(CharSequence delimiter, CharSequence prefix,
			CharSequence suffix) {
		StringJoiner joiner = new StringJoiner(delimiter, prefix, suffix);
		return joiner;
	}
}
