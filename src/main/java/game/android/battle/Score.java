/*
 * Mutable holder for a single int value, which starts at 0.
 */
package game.android.battle;

public final class Score {
    public int value;

    public Score() {
    }
}
