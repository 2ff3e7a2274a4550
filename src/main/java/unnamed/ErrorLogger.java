/*
 * Static store for the tunnel's current state and its log. updateState records a state's text,
 * sets the current status, logs an entry and tells the status listeners. Every change to the log
 * notifies the log listeners. Listeners are called on whatever thread made the change. State texts
 * and log entries hold resource ids, and Context is needed only when getText builds the displayed
 * text.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.prilavo.azvipnet.udp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tunnel's state and log. States and log entries keep resource ids, so no Context is needed
 * to record them.
 */
public final class ErrorLogger {

    /**
     * Told of every state change.
     */
    public interface StatusListener {
        void onServiceStatus(String status, String runningText, int runningCode, StateLevel level, Intent data);
    }

    /**
     * Told when the log changes.
     */
    public interface LogListener {
        void onLogChanged();
    }

    /**
     * One log entry: a string resource, a message, or both.
     */
    public static final class LogItem {
        /**
         * A value of 0 means there is no resource, and the entry is just the message.
         */
        public final int resId;
        public final String message;

        LogItem(int resId, String message) {
            this.resId = resId;
            // Null becomes "" so that getText can test isEmpty without a null check.
            this.message = message == null ? "" : message;
        }

        public String getText(Context context) {
            if (resId == 0) {
                return message;
            }
            String text = context.getString(resId);
            // For example, a resource reading "Connecting" with the message "host" gives
            // "Connecting: host"; with an empty message it gives "Connecting".
            return message.isEmpty() ? text : text + ": " + message;
        }
    }

    private static final List<LogItem> log = new ArrayList<>();
    /**
     * Maps each state name to the resource id from its last update; it is guarded by synchronizing
     * on itself.
     */
    private static final Map<String, Integer> stateTexts = new HashMap<>();
    /**
     * Copy-on-write lists let listeners be added or removed while a notification loop runs over a
     * snapshot.
     */
    private static final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    /**
     * Reported until the first updateState call.
     */
    private static volatile String status = "NOPROCESS";
    private static volatile boolean running;

    public static void updateState(String state, String message, int resId, StateLevel level) {
        synchronized (stateTexts) {
            stateTexts.put(state, resId);
        }
        status = state;
        addLog(new LogItem(resId, message));
        for (StatusListener listener : statusListeners) {
            // The data argument is always null from here.
            listener.onServiceStatus(state, message, resId, level, null);
        }
    }

    public static void logError(int resId) {
        addLog(new LogItem(resId, null));
    }

    public static void logError(String message, Throwable e) {
        // The result is message + ": " + e.toString(), for example "Crash in main:
        // java.lang.IllegalStateException: x".
        addLog(new LogItem(0, message + ": " + e));
    }

    public static void clearLog() {
        synchronized (log) {
            log.clear();
        }
        notifyLogListeners();
    }

    /**
     * @return a copy of the log.
     */
    public static List<LogItem> getLog() {
        synchronized (log) {
            // Callers get their own copy, so they can iterate it without holding the lock while
            // other threads keep logging.
            return new ArrayList<>(log);
        }
    }

    public static String getStatus() {
        return status;
    }

    /**
     * @return the string resource of the given state, or "disconnected" for a state never reached.
     */
    public static int getStatusText(String state) {
        synchronized (stateTexts) {
            Integer resId = stateTexts.get(state);
            return resId == null ? R.string.state_disconnected : resId;
        }
    }

    /**
     * @return <code>true</code> from the tunnel's start until it stops.
     */
    public static boolean isRunning() {
        return running;
    }

    static void setRunning(boolean isRunning) {
        running = isRunning;
    }

    public static void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public static void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    private static void addLog(LogItem item) {
        synchronized (log) {
            log.add(item);
        }
        // Listeners are notified outside the lock, so a slow listener does not hold up threads
        // that are adding entries.
        notifyLogListeners();
    }

    private static void notifyLogListeners() {
        for (LogListener listener : logListeners) {
            listener.onLogChanged();
        }
    }
}
