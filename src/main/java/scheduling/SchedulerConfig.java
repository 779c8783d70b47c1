/*
 * Holds a time source and a map of per-priority backoff settings, and computes retry delays from
 * them. Equality and hashing use both fields.
 */
package scheduling;

import priorities.TransportPriority;

import time.TimeSource;

import java.util.HashMap;

public final class SchedulerConfig {
    public final TimeSource clock;
    public final HashMap values;

    public SchedulerConfig(TimeSource clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    // Exponential backoff by attempt, kept between the time left until the event and the configured maximum.
    public final long nextDelay(TransportPriority priority, long eventTimestamp, int attemptCount) {
        // The time left until the event; it can be negative.
        long timeLeft = eventTimestamp - this.clock.now();
        // The map must hold a BackoffConfig for every priority passed; a missing one is null and
        // fails on the next line.
        BackoffConfig config = (BackoffConfig) this.values.get(priority);
        long baseDelay = config.baseDelay;
        // Raising a base of 1 or less to 2 keeps the logarithm below positive and non-zero.
        long safeBase = baseDelay > 1 ? baseDelay : 2;
        // On attempt 1 the product is 0, so the log is negative infinity and the ratio is -0.0,
        // which max lifts to 1.0. With a base of 30000 on attempt 2, log(10000)/log(30000) is
        // about 0.89, so the factor is 1.0 and the delay is 3 × 30000 = 90000.
        double factor = Math.max(1.0d, Math.log(10000.0d) / Math.log(safeBase * (attemptCount - 1)));
        long delay = (long) ((Math.pow(3.0d, attemptCount - 1) * baseDelay) * factor);
        return Math.min(Math.max(delay, timeLeft), config.maxDelay);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj instanceof SchedulerConfig) {
                SchedulerConfig config = (SchedulerConfig) obj;
                if (this.clock.equals(config.clock) && this.values.equals(config.values)) return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the same two fields that equals compares, so equal configs hash alike.
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
