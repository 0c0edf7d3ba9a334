/*
 * Callback contract for code that takes one byte value.
 */
package game.main;

public interface ByteListener {
    void onByte(byte b);
}
