/*
 * Declaration order fixes the ordinals: DEFAULT 0, VERY_LOW 1, HIGHEST 2.
 */
package priorities;

public enum TransportPriority {
    DEFAULT, VERY_LOW, HIGHEST
}
