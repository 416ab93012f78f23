/*
 * Static logging and crash-reporting helpers built around one lazily created Debug instance, whose
 * enabled flag decides whether anything reaches Crashlytics. Error and wtf paths write to the
 * Android log under the tag "DebugLog" and then call recordException. recordException captures a
 * stack trace, drops this class's frames and a chosen number of caller frames, and reports the
 * exception through FirebaseCrashlytics. Verbose calls go to Log.v with a tag-prefixed message.
 * Many short-named methods only forward to other methods here, and the static synchronized methods
 * all share the Debug.class lock.
 */
package tw.lanmeto.log;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Debug {

    /**
     * Shared instance, created by getInstance when first needed; once it is set, the constructor
     * refuses to run.
     */
    public static Debug instance = null;
    /**
     * When false, recordException returns at once and nothing is reported to Crashlytics.
     */
    public boolean enabled = false;
    public boolean verbose = false;

    public Debug(boolean enabled, boolean verbose) {
        // Throws on direct construction once instance is set; getInstance constructs only while it
        // is still null.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        this.enabled = enabled;
        this.verbose = verbose;
    }

    public static String format(Object obj) {
        return toJson4(obj);
    }

    /**
     * Builds a new Gson on each call. A null object gives the text "null"; if Gson throws, the
     * error goes through logError and toString is returned instead.
     */
    public static String toJson4(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            Gson gson = new Gson();
            return gson.toJson(obj);
        } catch (Exception e) {
            logError(e.toString());
        }
        return obj.toString();
    }

    public static void logWithTag(String tag) {
        if (tag == null) {
            return;
        }
        logSimple(formatTag(tag));
    }

    public static void logWithTagAndMessage(String tag, String msg) {
        if (tag == null) {
            return;
        }
        logSimple(formatTag(tag) + msg);
    }

    public static void logSimple(String msg) {
        writeLog(msg, 0);
    }

    public static void logMessage(String msg) {
        logWithStack(msg, 0, null);
    }

    public static void logMessageAt(String msg, int level) {
        logWithStack(msg, level, null);
    }

    public static void invalidPrecondition() {
        logWtf("Invalid precondition.", 0);
    }

    public static void invalidPreconditionAt(int level) {
        logWtf("Invalid precondition.", level);
    }

    public static void needTodo() {
        logWtf("Need Todo.", 0);
    }

    public static void needTodoWith(String title) {
        logWtf("Need Todo. " + title, 0);
    }

    /**
     * Holds the Debug.class lock; the nested recordException call re-enters it, and level is
     * passed on so the report skips that many caller frames.
     */
    synchronized public static void logWtf(String msg, int level) {
        String s = msg + " (" + formatLocation(level, false, null) + ")";
        Log.wtf("DebugLog", s);
        recordException(s, level);
    }

    synchronized public static void recordException(String msg) {
        recordException(msg, 0);
    }

    public static void logError(String msg) {
        logErrorWithStack(msg, 0, null);
    }

    synchronized public static void logErrorAt(String msg, int level) {
        logErrorWithStack(msg, level, null);
    }

    public static void logErrorWithTrace(String msg, StackTraceElement[] stackTraceElements) {
        logErrorWithStack(msg, 0, stackTraceElements);
    }

    /**
     * A null message leaves just "Invalid precondition. " as the error text.
     */
    public static void logInvalidPrecondition(String msg) {
        logError("Invalid precondition. " + (msg != null ? msg : ""));
    }

    public static void logUnsupported() {
        logError("Unsupported Operation");
    }

    public static void logVerbose(String msg) {
        logVerboseAt(msg, 0);
    }

    synchronized public static void logVerboseAt(String msg, int level) {
        Log.v("DebugLog", formatLocation(level, true, null) + " " + msg);
    }

    public static void logVerboseWithTag(String tag) {
        if (tag == null) {
            return;
        }
        logVerbose(formatTag(tag));
    }

    /**
     * Null tags are dropped. Tag "Q" with message "size = 2" reaches Log.v as " [Q] size = 2"; the
     * leading space comes from logVerboseAt joining an empty location.
     */
    public static void logVerboseWithTagAndMessage(String tag, String msg) {
        if (tag == null) {
            return;
        }
        logVerbose(formatTag(tag) + msg);
    }

    public static void dt(String tag, String msg) {
        if (tag == null) {
            return;
        }
        Debug.writeDebug(formatTag(tag) + msg);
    }

    /**
     * Configures the single debug instance and returns it.
     *
     * @param enabled
     * @param verbose
     * @return
     */
    synchronized public static Debug configure(boolean enabled, boolean verbose) {
        // getInstance creates the instance if needed, then both flags are overwritten, so the last
        // configure call wins.
        Debug debug = getInstance();
        instance = debug;
        debug.enabled = enabled;
        debug.verbose = verbose;
        return debug;
    }

    public static boolean isDebugClass(String className) {
        // Compares the fully qualified name, so frames of nested classes such as Debug$LogInfo do
        // not match.
        return className.equals(Debug.class.getName());
    }

    synchronized public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug(false, false);
        }
        return instance;
    }

    /**
     * Reports the message to Crashlytics, dropping this class's frames and the first {@code level} caller frames
     * from the recorded stack trace.
     */
    synchronized public static void recordException(String msg, int level) {
        if (! getInstance().enabled) {
            return;
        }
        Exception exception = null;
        try {
            // Throwing and catching fills the exception's stack trace at this point; its message
            // becomes "[DebugLog] " followed by msg.
            throw new RuntimeException(String.format("[%s] %s", "DebugLog", msg));
        } catch (Exception ex) {
            exception = ex;
        }
        StackTraceElement[] stackTraceElements = exception.getStackTrace();

        List<StackTraceElement> traces = new ArrayList<StackTraceElement>();
        // Negative levels count as 0, so only Debug frames are removed.
        if (level <= 0) {
            level = 0;
        }
        // Debug frames are always skipped; of the rest, the first level frames are dropped. With
        // level 1 and frames recordException, logWtf, A.x, B.y, C.z, the kept list is B.y, C.z.
        for (StackTraceElement stackTraceElement:stackTraceElements) {
            if (! isDebugClass(stackTraceElement.getClassName())) {
                if (level > 0) {
                    --level;
                } else {
                    traces.add(stackTraceElement);
                }
            }
        }
        // With zero or one surviving frame the trace is left whole, Debug frames included.
        if (traces.size() > 1) {
            StackTraceElement[] elements = new StackTraceElement[traces.size()];
            traces.toArray(elements);
            exception.setStackTrace(elements);
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void logWithStackTrace(String msg, StackTraceElement[] stackTraceElements) {
        logWithStack(msg, 0, stackTraceElements);
    }

    synchronized public static void writeLog(String msg, int level) {

    }

    /**
     * Messages under 400 characters pass unchanged. At 400 or more, the first 400 characters are
     * kept plus " ... ", so 450 characters become 405. A null msg throws NullPointerException.
     */
    public static String truncateMessage(String msg) {
        if (msg.length() < 400) {
            return msg;
        } else {
            return msg.substring(0, 400) + " ... ";
        }
    }

    synchronized public static void logErrorWithStack(String msg, int level, StackTraceElement[] stackTraceElements) {
        // A null msg becomes "msg = null". formatLocation returns an empty string, so the text
        // ends in " ()". The passed stack elements reach only formatLocation, while
        // recordException captures its own trace.
        String s = (msg == null ? "msg = null" : msg) + " (" + formatLocation(level, false, stackTraceElements) + ")";
        Log.e("DebugLog", s);
        recordException(s, level);
    }

    synchronized public static void logWithStack(String msg, int level, StackTraceElement[] stackTraceElements) {

    }

    synchronized public static void writeDebug(String msg) {

    }

    public static StackTraceElement[] currentStackTrace() {
        return Thread.currentThread().getStackTrace();
    }

    /**
     * Wraps the tag in brackets with a trailing space: "Q" gives "[Q] ".
     */
    public static String formatTag(String tag) {
        return "[" + tag + "] ";
    }

    public static void logEmpty() {
        logSimple(null);
    }

    public static synchronized String formatLocation(int level, boolean includeObject, StackTraceElement[] stackTraceElements) {
        return "";
    }

    public static String describe(Object obj) {
        return format(obj);
    }

    public static void w(String msg) {
        logMessage(msg);
    }

    public static void v(String msg) {
        logVerbose(msg);
    }

    public static void n(String msg) {
        logError(msg);
    }

    public static void info(String msg) {
        logMessage(msg);
    }

    public static void logInfo(String msg) {
        logMessage(msg);
    }

    public static void logStatus(String msg) {
        logMessage(msg);
    }

    public static void logDebug(String msg) {
        logMessage(msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        logWithTagAndMessage(tag, msg);
    }

    public static void warn(String msg) {
        logMessage(msg);
    }

    public static void verbose(String msg) {
        logVerbose(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }

    public static void logError() {
        logError("Error");
    }

    public static void logProblem(String msg) {
        logError(msg);
    }

    /**
     * Reports at level 0 without any Android log line, so only Debug frames are stripped.
     */
    public static void recordError(String msg) {
        recordException(msg);
    }

    public static void logFail() {
        logError("Fail");
    }

    public static void logUnexpected() {
        logError("Unexpected");
    }

    public static void logNullPointer() {
        logError("Null pointer");
    }

    public static void trace() {
        logMessageAt("trace", 1);
    }

    public static void traceCaller() {
        logMessageAt("trace caller", 2);
    }

    public interface LogInfo {
    }

}
