/*
 * Mutable text holder that NotificationBuilder turns into a BigTextStyle.
 */
package notifications;

/** The expanded (big text) style of a notification. */
public final class ExpandedTextStyle {
    public CharSequence text;
}
