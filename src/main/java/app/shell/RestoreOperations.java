/*
 * Implemented by ErrorCallback, whose forwardError passes the code to its port.
 */
package app.shell;

/**
 * A restore request's callback as the request helper sees it: reports an error code to the page.
 */
public interface RestoreOperations {
    void forwardError(String error);
}
