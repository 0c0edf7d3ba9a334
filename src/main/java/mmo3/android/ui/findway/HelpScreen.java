/*
 * Lays out the shared two-pane help screen. The left two-fifths holds a cream-backed kinetic panel
 * wrapping whatever list a subclass returns from createContent. The right side holds detailPanel
 * inside its own kinetic panel, with an id-5 button at the bottom, a dark divider strip and a
 * scroll-coloured strip. Subclasses hook in through setupButton before the button is added, and
 * through loadContent, which runs last so that contentView and detailPanel already exist.
 */
package mmo3.android.ui.findway;

import com.lantenor.game.uc.R;

import mmo3.android.archive.Layout;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.KineticPanel;
import mmo3.android.trade.MenuPanel;
import game.main.MainActivity;
import game.main.ResultListener;

public abstract class HelpScreen extends MenuPanel implements ResultListener {
	public ContainerWidget contentView;
	protected ContainerWidget detailPanel;
	
	public HelpScreen() {
		super(13502);
	}

	protected abstract ContainerWidget createContent(int w);
	protected void setupButton(ClickableView button) {
		
	}
	
	@Override
	public void updateClipRect() {
		// With a width of 800, the list pane is 320 pixels wide.
		int contentWidth = width * 2/5;
		ImageWidget content = new ImageWidget(1, 0, 0, contentWidth, height);
		content.setAccepting(true);
		content.setBgColor(0xffe4dec5);
		
		KineticPanel kContent = new KineticPanel(0, 0, content.width, content.height, (byte) 0);
		// Created at the pane's bottom-right point and then moved back by its own size, so the
		// separator's lower-right corner sits on that point.
		ImageWidget separator = new ImageWidget(width * 2/5, height);
		separator.setFrameResizing(R.drawable.corner12);
		separator.x -= separator.width;
		separator.y -= separator.height;
		content.addChild(separator);
		// Subclasses cast contentView to their own container type, so createContent decides its
		// real class.
		contentView = createContent(content.width);
		kContent.setContent(contentView);
		content.addChild(kContent);
		addChild(content);
		
		// Looks up the list pane added above, built with 1 as its first argument. With a width of
		// 800, leftWidth is 320 and the detail side gets 480.
		ContainerWidget left = (ContainerWidget) findChildById(1);
		int leftWidth = left.x + left.width, rightWidth = width - leftWidth;
		int detailWidth = rightWidth, detailHeight = height;
		detailPanel = new ContainerWidget(17001, 0, 0, detailWidth, detailHeight);
		
		KineticPanel kDetail = new KineticPanel(leftWidth, Layout.unit * 4, detailWidth, height - Layout.unit * 4 * 2, (byte) 0);
		kDetail.setContent(detailPanel);
		// Indented by width/64 (12 pixels at a width of 800). Its height is one text line plus
		// four spacings.
		ClickableView button = new ClickableView(5, leftWidth + (width >> 6), 0, detailWidth - (width >> 6), Layout.textHeight + (Layout.spacing * 4));
		button.setFrameResizing(R.drawable.button10);
		button.setSecondaryResizing(R.drawable.button15);
		button.setLeftIcon(R.drawable.gameicon_15);
		button.setText(MainActivity.instance.getString(R.string.findway), 0xff2e2405);
		button.setFocusColor(0xffffffff);
		// Anchors the button to the bottom edge.
		button.y = height - button.height;
		kDetail.height -= button.height;
		setupButton(button);
		addChild(button);
		addChild(kDetail);
		ImageWidget fillGap = new ImageWidget(width * 2/5, 0, Layout.dividerWidth, height);
		fillGap.setBgColor(0xff2e2405);
		addChild(fillGap);
		
		ImageWidget scroll = new ImageWidget(fillGap.x + fillGap.width, 0, width >> 6, height);
		scroll.setBgColor(0xffa79776);
		addChild(scroll);
		// Called last, after every field that subclasses use has been assigned.
		loadContent();
	}
	protected abstract void loadContent();
}
