/*
 * Shared static references to one balance, pay, exit and init state object each, reachable from
 * anywhere in the program.
 */
package game.main;

import com.lantenor.game.uc.UcBalanceState;
import com.lantenor.game.uc.UcExitState;
import com.lantenor.game.uc.UcInitState;
import com.lantenor.game.uc.UcPayState;

public final class GameResources {
    public static UcBalanceState display;
    public static UcPayState resources;
    public static UcExitState audio;
    public static UcInitState toaster;
}
