/*
 * Click handler that shows a game message built from the instructions and instructions_2 string
 * resources, both read through the main activity instance.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcInitState;

import game.main.GameResources;
import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class InstructionsListener implements ClickListener
{
    final BarrierChallengeView menu;

    InstructionsListener(BarrierChallengeView menu)
    {
        this.menu = menu;
    }

    @Override
    public final void onClick(ClickableView v)
    {
        GameView view = GameView.instance;
        UcInitState ucBalance = GameResources.toaster;
        String s = MainActivity.instance.getString(R.string.instructions);
        UcInitState ucBalance1 = GameResources.toaster;
        // The two strings are looked up again on every click, and the clicked view is not
        // consulted.
        GameView.showMessage(s, MainActivity.instance.getString(R.string.instructions_2));
    }
}
