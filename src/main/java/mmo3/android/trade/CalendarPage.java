/*
 * Shows one month's reward entries: a month title between previous and next buttons, with a
 * scrollable list of RewardRow panels below. updateClipRect builds the widgets and then requests
 * the current month, and each button click moves the Calendar one month and requests again. The
 * reply reaches bindData through CalendarDataCallback, which replaces the rows. loadMonth repeats
 * the request without touching the title and runs when RefreshCallback2 gets a reply to a reward
 * claim.
 */
package mmo3.android.trade;

import com.lantenor.game.uc.R;

import game.android.battle.GameState;
import game.main.GameView;
import java.util.Calendar;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.TextLabel;
import mmo3.packet.ActivationRequest;
import mmo3.packet.PetData;
import mmo3.packet.SkillEntry;

public final class CalendarPage extends MenuPanel implements ClickListener {
	/**
	 * Last month data received, which RewardRow reads while binding.
	 */
	PetData data;
	protected Calendar calendar;
	private ContainerWidget header;
	private TextLabel title;

	public CalendarPage() {
		super(13502);
		calendar = Calendar.getInstance();
	}

	private void refreshCalendar() {
		// Calendar.MONTH is zero-based, so 1 is added: in March get returns 2 and the title starts
		// with 3. The month sent in the request is also 1-based.
		title.setPlainText(String.valueOf(calendar.get(Calendar.MONTH) + 1
				+ "月"));
		title.remeasure();

		final ActivationRequest act = ActivationRequest.create(calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
		GameState.sendPacket(act, new CalendarDataCallback(this));
		GameView.send(true, act);
	}

	protected final void bindData(final PetData evt) {
		// Stored before any row is built, since RewardRow.bindItem reads owner.data.
		data = evt;

		// Clears the previous month's rows; header exists only after updateClipRect has run.
		header.removeAllChildren();

		// Rows start four spacing units down and are separated by the same gap; with spacing 2 and
		// rows 50 high, rows sit at 8 and 66 and the header ends at 124, trailing gap included.
		int y = Layout.spacing << 2;

		for (final SkillEntry ir : evt.getSkills()) {
			final RewardRow up = new RewardRow(this);
			up.x = Layout.gap << 1;
			up.width = header.width;
			up.y = y;

			up.bindItem(ir);

			header.addChild(up);

			y += up.height + (Layout.spacing << 2);

		}

		header.height = y;
	}

	@Override
	public final void onClick(final ClickableView item) {
		// Button 1 goes back a month and button 2 forward; Calendar.add carries across years, so
		// January minus one becomes December of the year before. Any click triggers a refresh.
		switch (item.zOrder) {
		case 1:
			calendar.add(Calendar.MONTH, -1);
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			break;
		}
		refreshCalendar();
	}

	@Override
	public final void updateClipRect() {
		final KineticPanel list;

		ClickableView b;

		ImageWidget label;

		// calendar title
		title = new TextLabel(0, Layout.margin << 1);

		title.setPlainText(String.valueOf(calendar.get(Calendar.MONTH) + 1
				+ "月"));
		title.remeasure();
		// Centres the title on ScreenMetrics.offsetX.
		title.x = ScreenMetrics.offsetX - (title.width >> 1);
		addChild(title);

		// create a column frame
		label = new ImageWidget(0, title.y + title.height + (Layout.margin << 1));
		label.setFrameWithFlags(Layout.createFrame(width, true, false), true, true);
		addChild(label);

		header = new ContainerWidget(17001);
		header.setAccepting(true);
		header.width = width - (Layout.gap << 2);

		// The scroll list fills the page height left under the frame and scrolls the header
		// container.
		list = new KineticPanel(0, label.y + label.height, width, height
				- (label.y + label.height), (byte) 0);
		list.setContent(header);
		addChild(list);

		b = new ClickableView(1, 0, 0, Layout.gap << 5, Layout.rowHeight
				+ (Layout.margin << 2));
		b.setFrameResizing(R.drawable.button16);
		b.setSecondaryResizing(R.drawable.button16_s);
		b.setPlainText("上一月");
		b.setClickListener(this);
		// The two buttons sit left and right of the title, eight gap units away from it.
		b.x = title.x - b.width - (Layout.gap << 3);
		addChild(b);

		b = new ClickableView(2, 0, 0, Layout.gap << 5, Layout.rowHeight
				+ (Layout.margin << 2));
		b.setFrameResizing(R.drawable.button16);
		b.setSecondaryResizing(R.drawable.button16_s);
		b.setPlainText("下一月");
		b.setClickListener(this);
		b.x = title.x + title.width + (Layout.gap << 3);
		addChild(b);

		// Requests data for the starting month.
		refreshCalendar();
	}

	protected final void loadMonth() {
		final ActivationRequest act = ActivationRequest.create(calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);

		GameState.sendPacket(act, new CalendarDataCallback(this));
		GameView.send(true, act);
	}
}
