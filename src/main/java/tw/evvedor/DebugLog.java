/*
 * Logging hook whose log method discards its source, line and message.
 */
package tw.evvedor;

public class DebugLog {

    public static void log(int src, int line, String message) {
    }
}
