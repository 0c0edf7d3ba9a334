/*
 * Lists the pay options sent by the server and starts a payment when one is tapped. updateClipRect
 * builds the scroll panel, list and bottom buttons, so it must run before onResult uses list and
 * layout. Opcode 145 rebuilds the entries from PayOption.registry; opcode 79 only refreshes the
 * bottom button values.
 */
package mmo3.android.trade;

import java.util.Iterator;

import game.android.battle.GameState;
import game.android.battle.PayOption;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.ui.list.MenuList;
import mmo3.android.ui.list.OnSelectListener;
import app.android.barrier.ShopPanel;
import game.main.Packet;

public final class TradeScreen extends MenuPanel {
	private MenuList list;
	PayOption[] entries;
	private ImageWidget[] buttons;
	private KineticPanel layout;
	/**
	 * Set by ItemSelectListener and read by PayLaunchTask to pick the entry to pay for.
	 */
	protected int selectedIndex = 0;
	private OnSelectListener listener = new ItemSelectListener(this);

	public TradeScreen() {
		super(13511);
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();
	}

	@Override
	public final void onResult(final Packet packet) {
		if (packet != null) {
			switch (packet.opcode) {
			case 79:
				ShopPanel.refreshValues(this.buttons);
				break;
			case 145:
				// A missing or empty registry leaves the current list and entries as they are.
				if ((PayOption.registry == null) || (PayOption.registry.isEmpty())) {
					return;
				}

				this.entries = new PayOption[PayOption.registry.size()];
				Iterator keys = PayOption.registry.keySet().iterator();

				// Entries follow the registry's key iteration order, and each row gets its index k
				// in that order.
				for (int j = 0; keys.hasNext(); j++) {
					this.entries[j] = ((PayOption) PayOption.registry.get(keys.next()));
				}

				this.list.clear();
				int offsetY = 0;
				// Rows are stacked by adding each row's height to offsetY; the row height passed
				// in is sizes[1] times 5/4, so 32 gives 40.
				for (int k = 0; k < this.entries.length; k++) {
					FindWayPanel entry = new FindWayPanel(this, k, offsetY, this.list.width, GameState.sizes[1] * 5 >> 2, this.entries[k]);
					this.list.addFixedItem(entry);
					offsetY += entry.height;
				}

				// The scroll panel is reset after the list is rebuilt.
				this.layout.reset();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void updateClipRect() {
		int margin = this.model.getTabOffsetX();
		int bottomHeight = this.model.getArrowHeight();
		// The scroll panel is inset by margin on the left, top and right and ends margin above the
		// bottom buttons: for a height of 400, bottom height 60 and margin 10, innerHeight is 330
		// and the panel is 320 high.
		int innerHeight = this.height - bottomHeight - margin;
		this.layout = new KineticPanel(margin, margin, this.width - margin - margin, innerHeight - margin, (byte) 0);
		this.list = new MenuList(this.layout.width, this.layout.height);
		this.list.updateClipRect();
		this.list.setKeepSelection(false);
		this.list.setOnSelectListener(this.listener);
		this.layout.setContent(this.list);
		this.addChild(this.layout);
		this.buttons = ShopPanel.buildShopPanel(this.width, bottomHeight);
		// The first button is placed at the bottom edge, bottomHeight above the panel's full
		// height.
		this.buttons[0].y = this.height - bottomHeight;
		this.addChild(this.buttons[0]);
	}

	public final void clear() {
		ShopPanel.refreshValues(this.buttons);
	}
}
