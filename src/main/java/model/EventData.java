package model;

/** A value a backend context holds. */
public final class EventData {
}
