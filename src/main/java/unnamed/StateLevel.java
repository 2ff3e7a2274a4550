/*
 * Levels passed to ErrorLogger's status listeners with each state update.
 */
package unnamed;

/**
 * The level of a tunnel state.
 */
public enum StateLevel {
    LEVEL_CONNECTING,
    LEVEL_CONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_NOTCONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT
}
