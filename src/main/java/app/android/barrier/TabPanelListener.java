/*
 * Click handler shared by a TabPanel's back button (id 9999) and tab scroll button (id 9998),
 * switching on the clicked view's zOrder.
 */
package app.android.barrier;

import com.lantenor.game.uc.R;
import com.lantenor.game.uc.UcExitState;

import game.main.GameResources;
import mmo3.android.archive.SoundManager;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;

final class TabPanelListener implements ClickListener
{
    final TabPanel panel;

    TabPanelListener(TabPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void onClick(ClickableView v)
    {
        switch(v.zOrder)
        {
        case 9998:
        {
            UcExitState ucCashier = GameResources.audio;
            SoundManager.playSound(R.raw.audio_11);
            // The scroll button's hidden state doubles as the toggle. When hidden, the strip
            // scrolls forward and the button is shown; otherwise it scrolls backward and is
            // hidden, so successive clicks alternate direction.
            if(panel.scrollButton.hidden)
            {
                panel.scroller.scrollForward();
                panel.scrollButton.setHidden(false);
            }
            else
            {
                panel.scroller.scrollBackward();
                panel.scrollButton.setHidden(true);
            }
            break;
        }

        case 9999:
        {
            // The back button hands the click to the panel's own handleAction.
            panel.handleAction();
            break;
        }
        }
    }
}
