/*
 * Widget that shows two scores separated by a "VS" label, a status line below them and two team
 * icons, centred within the width given at construction. The constructor builds the children with
 * the icons hidden. showState fills the texts from a StateData, shows the icons and recomputes the
 * whole layout from the sizes the new texts give the labels.
 */
package mmo3.android.map;

import com.lantenor.game.uc.R;

import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import mmo3.packet.StateData;

public final class ScoreBar extends ContainerWidget {
	private TextLabel leftScore, rightScore, versusLabel;
	private TextLabel statusLabel;
	private ImageWidget leftIcon, rightIcon;
	private int width2;

	public ScoreBar(final int width, final int height) {
		super(17001);
		width2 = width;
		addChild(leftScore = new TextLabel(0, 0));
		addChild(rightScore = new TextLabel(leftScore.x + leftScore.width, 0));
		addChild(versusLabel = new TextLabel(leftScore.x, 0));
		addChild(statusLabel = new TextLabel(0, rightScore.y + rightScore.height, width, versusLabel.height));
		statusLabel.setAlignment(36);
		leftIcon = new ImageWidget(0, 0);
		rightIcon = new ImageWidget(0, 0);

		leftIcon.setFrameResizing(R.drawable.icon_red);
		rightIcon.setFrameResizing(R.drawable.icon_blue);

		addChild(leftIcon);
		addChild(rightIcon);

		leftIcon.setActive(false);
		rightIcon.setActive(false);

		this.width = width;
		
		// The bar takes a quarter of the given height and sits half that below the top; e.g.
		// height 800 gives height 200 and y 100.
		this.height = height >> 2;
		
		y = this.height >> 1;
		
		versusLabel.setLineHeight(Math.round(24 * ScreenMetrics.getMinScale(160)));
		
		leftScore.setLineHeight(Math.round(48 * ScreenMetrics.getMinScale(160)));
		rightScore.setLineHeight(Math.round(48 * ScreenMetrics.getMinScale(160)));
		
		setAccepting(false);
	}

	public final void showState(final StateData state) {
		leftScore.setText(Integer.toString(state.leadValue), 0xff0000ff);
		rightScore.setText(Integer.toString(state.nextValue), 0xffff0000);
		statusLabel.setPlainText("當前狀態 : " + state.type);
		versusLabel.setText("VS", 0xffffffff);

		leftIcon.setActive(true);
		rightIcon.setActive(true);
		
		// Layout must follow the setText calls, since every position comes from label sizes set by
		// the new text: VS follows the left score and is bottom-aligned with the right score,
		// which follows VS.
		versusLabel.x = leftScore.x + leftScore.width;
		versusLabel.y = rightScore.y + rightScore.height - versusLabel.height;

		rightScore.x = versusLabel.x + versusLabel.width;

		statusLabel.y = rightScore.y + rightScore.height;
		
		width = leftScore.width + rightScore.width + versusLabel.width;
		statusLabel.width = width;
		
		// Subtraction binds before the shift, so this is (width2 - width) / 2; e.g. width2 480 and
		// width 200 give x 140.
		x = width2 - width >> 1;
		
		// The blue icon goes left of the left score and the red icon right of the right score,
		// both level with the VS label.
		rightIcon.x = leftScore.x - rightIcon.width;
		leftIcon.x = rightScore.x + rightScore.width;
		
		rightIcon.y = versusLabel.y;
		leftIcon.y = versusLabel.y;
	}
}
