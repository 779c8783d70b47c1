/*
 * Both arguments are untyped Objects, so each implementation casts the client and the source
 * itself.
 */
package remote;

/**
 * A call made on a connected client; the result completes the given task source.
 */
public interface ClientCall {
    void execute(Object client, Object source);
}
