/*
 * Holds one static listener and forwards session-refresh and tunnel-message events to it from
 * package code. Calling start again replaces the earlier listener.
 */
package unnamed;

/**
 * Hands the tunnel session's events to the listener that started watching.
 */
public final class AccountWatcher {

    public interface Listener {
        void onSessionRefresh();

        void onTunnelMessage(String message);
    }

    private static volatile Listener listener;

    public static void start(Listener newListener) {
        listener = newListener;
    }

    static void sessionRefreshed() {
        // Reading the field once into a local means a concurrent start cannot change the listener
        // between the null check and the call.
        Listener current = listener;
        if (current != null) {
            current.onSessionRefresh();
        }
    }

    static void tunnelMessage(String message) {
        Listener current = listener;
        if (current != null) {
            current.onTunnelMessage(message);
        }
    }
}
