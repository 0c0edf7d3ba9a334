/*
 * Callback contract that receives one packet as a result.
 */
package game.main;

public interface ResultListener {
    void onResult(Packet result);
}
