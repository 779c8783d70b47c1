/*
 * Keeps both delays in final fields exactly as given; the constructor checks neither their order
 * nor their sign.
 */
package scheduling;

/** A priority's backoff: the delay of the first retry and the longest delay, in milliseconds. */
public final class BackoffConfig {
    public final long baseDelay;
    public final long maxDelay;

    public BackoffConfig(long baseDelay, long maxDelay) {
        this.baseDelay = baseDelay;
        this.maxDelay = maxDelay;
    }
}
