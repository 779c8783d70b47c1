/*
 * SqliteEventStore stamps events with now, and TaskWrapper measures their age against it.
 */
package time;

/** The current time in milliseconds. */
public interface TimeSource {
    long now();
}
