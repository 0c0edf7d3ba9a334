/*
 * Help dialog handler that closes the dialog and then opens a page chosen by the pressed button's
 * text. The helper label opens a SchedulePanel built with 2, and the contest label opens a
 * ContestPage.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;
import mmo3.android.ui.DialogButtonAction;
import mmo3.android.ui.PopupDialog;
import app.android.barrier.ContestPage;
import app.android.barrier.SchedulePanel;
import mmo3.android.ui.list.ClickableView;
import game.main.MainActivity;

final class MaterialHelpListener extends DialogButtonAction {
    final EquipEnhanceView owner;
    MaterialHelpListener(EquipEnhanceView equipenhanceview)
    {
        owner = equipenhanceview;
    }

    @Override
    public final void onAction(PopupDialog popupdialog, ClickableView clickableview, byte byte0)
    {
        popupdialog.dispose();
        // Buttons are matched by their localized text, not by tag. Both checks run, so the labels
        // must match exactly.
        if(clickableview.getText().equals(MainActivity.instance.getString(R.string.helper)))
        {
            SchedulePanel schedulepanel = new SchedulePanel(2);
            schedulepanel.show();
        }
        // This is a separate if rather than an else-if. A button whose text matches neither label
        // opens nothing after the dialog closes.
        if(clickableview.getText().equals(MainActivity.instance.getString(R.string.contest)))
        {
            ContestPage contestpage = new ContestPage();
            contestpage.show();
        }
    }
}
