/*
 * Lays out the registration screen: an action button, account, password and confirm fields, an
 * email checkbox with its label and field, a tip text and a register button, each placed from
 * ScreenMetrics fractions. All clickable children share one RegisterPageListener. It tells them
 * apart by zOrder, whose cases 1–7 line up with the first constructor argument used here, and it
 * writes entered values back into this page's fields. The background image is loaded here, drawn
 * behind the children, and released in onUpdate.
 */
package app.android.barrier;

import android.graphics.Canvas;

import com.lantenor.game.uc.R;

import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.screen.ScreenMetrics;
import mmo3.android.ui.list.ClickListener;
import mmo3.android.ui.list.ClickableView;
import mmo3.android.ui.list.ContainerWidget;
import mmo3.android.ui.list.ImageWidget;
import mmo3.android.ui.list.TextLabel;
import game.main.MainActivity;

public final class RegisterPage extends ContainerWidget {

	private ClickListener listener = new RegisterPageListener(this);

	/**
	 * Null after onUpdate has released it, and drawBackground checks for that.
	 */
	private CachedImage background;

	ClickableView accountInput;

	ClickableView passwordInput;

	ClickableView confirmPasswordInput;

	ClickableView optionalInput;

	ClickableView emailCheckbox;

	ImageWidget emailLabel;
	
	ClickableView emailInput;

	TextLabel registerTipText;

	/**
	 * accountName, password, emailValue and optionalValue are written by the listener only while
	 * it validates the register click.
	 */
	String accountName;

	String password;

	String emailValue;

	String optionalValue;

	public RegisterPage() {
		super(12004);
		this.background = CachedImage
				.fromResource(R.drawable.login_background);

		// Id 1 sits at the origin, and the listener plays a click sound for it before dispatching.
		ClickableView btn = new ClickableView(1, 0, 0);		
		btn.setFrameResizing(R.drawable.icon2);
		btn.resizeToFrame();
		btn.setSecondaryResizing(R.drawable.icon2_click);
		btn.setClickListener(listener);
		addChild(btn);

		// The label column sits at half of offsetX, and rows go down by usableHeight fractions.
		// With a usable height of 640, the account row is at 640*9/32 = 180 and the password row
		// at 640*25/64 = 250.
		ImageWidget text = new ImageWidget(
				ScreenMetrics.offsetX >> 1,
				(ScreenMetrics.usableHeight * 9) >> 5);
		text.setFrameResizing(R.drawable.text_id);
		text.resizeToFrame();
		addChild(text);

		// The field head starts two gaps right of the label and is centred on it vertically. A
		// 40-high label and a 30-high head give y + (40-30)/2 = y + 5.
		ImageWidget head = new ImageWidget(text.x + text.width
				+ (Layout.gap << 1), text.y);
		head.setFrameResizing(R.drawable.blank_login_head);
		head.resizeToFrameWithoutSize();
		head.y += (text.height - head.height) >> 1;
		addChild(head);

		// The input starts where the head ends and is bottom-aligned with it by adding the height
		// difference to y.
		this.accountInput = new ClickableView(2, head.x + head.width, head.y);
		this.accountInput.setFrameResizing(R.drawable.blank_login_tail);
		this.accountInput.resizeToFrameWithoutSize();
		this.accountInput.y += head.height - accountInput.height;
		this.accountInput.setCaption(MainActivity.instance.getString(R.string.register_input_name));
		this.accountInput.setClickListener(listener);
		addChild(this.accountInput);

		text = new ImageWidget(ScreenMetrics.offsetX >> 1,
				(ScreenMetrics.usableHeight * 25) >> 6);
		text.setFrameResizing(R.drawable.text_pwd);
		text.resizeToFrame();
		addChild(text);

		head = new ImageWidget(text.x + text.width + (Layout.gap << 1), text.y);
		head.setFrameResizing(R.drawable.blank_login_head);
		head.resizeToFrameWithoutSize();
		head.y += (text.height - head.height) >> 1;
		addChild(head);

		this.passwordInput = new ClickableView(3, head.x + head.width, head.y);
		this.passwordInput.setFrameResizing(R.drawable.blank_login_tail);
		this.passwordInput.resizeToFrameWithoutSize();
		this.passwordInput.y += head.height - passwordInput.height;
		this.passwordInput.enableDisplayText();
		this.passwordInput.setCaption(MainActivity.instance.getString(R.string.register_input_pwd));
		this.passwordInput.setClickListener(listener);
		addChild(this.passwordInput);

		// The confirm row uses offsetY itself instead of a usableHeight fraction.
		text = new ImageWidget(ScreenMetrics.offsetX >> 1, ScreenMetrics.offsetY);
		text.setFrameResizing(R.drawable.text_confirm_pwd);
		text.resizeToFrame();
		addChild(text);

		head = new ImageWidget(text.x + text.width + (Layout.gap << 1), text.y);
		head.setFrameResizing(R.drawable.blank_login_head);
		head.resizeToFrameWithoutSize();
		head.y += (text.height - head.height) >> 1;
		addChild(head);

		this.confirmPasswordInput = new ClickableView(4, head.x + head.width,
				head.y);
		this.confirmPasswordInput.setFrameResizing(R.drawable.blank_login_tail);
		this.confirmPasswordInput.resizeToFrameWithoutSize();
		this.confirmPasswordInput.y += head.height - confirmPasswordInput.height;
		this.confirmPasswordInput.enableDisplayText();
		this.confirmPasswordInput.setCaption(MainActivity.instance.getString(R.string.register_input_confirm_pwd));
		this.confirmPasswordInput.setClickListener(listener);
		addChild(this.confirmPasswordInput);
		
		// Here hidden doubles as the email-enabled state. It starts true while emailLabel and
		// emailInput start active, and RegisterPageListener flips all three together. A valid
		// email is required only while hidden is true.
		this.emailCheckbox = new ClickableView(5, (ScreenMetrics.usableWidth * 9) >> 5, (ScreenMetrics.usableHeight * 3) / 5);
		this.emailCheckbox.setFrameResizing(R.drawable.unselect3);
		this.emailCheckbox.setSecondaryResizing(R.drawable.select3);
		this.emailCheckbox.setPlainText(MainActivity.instance.getString(R.string.confirm_email));
		this.emailCheckbox.setClickListener(listener);
		this.emailCheckbox.setHidden(true);
		addChild(this.emailCheckbox);
		
		emailLabel = new ImageWidget(emailCheckbox.x, (ScreenMetrics.usableHeight * 2) / 3);
		emailLabel.setFrameResizing(R.drawable.text_email);
		emailLabel.resizeToFrame();
		emailLabel.setActive(true);
		addChild(emailLabel);
		
		// The email field fills the rest of the row, leaving a right margin equal to emailLabel.x.
		// For example, a usable width of 960, a label x of 270 and a field x of 400 give a width
		// of 960-400-270 = 290.
		int x = emailLabel.x + emailLabel.width + (Layout.gap << 1); 
		emailInput = new ClickableView(6, x , emailLabel.y,ScreenMetrics.usableWidth - x - emailLabel.x, emailLabel.height);
		emailInput.setBgColor(-3093328);
		emailInput.setCaption(MainActivity.instance.getString(R.string.tip_input_email));
		emailInput.setActive(true);
		emailInput.setClickListener(listener);
		addChild(emailInput);
		
		// The label has height 0 and wraps over several lines. The second setPlainText wins, so
		// the with-email text shows, which fits the email-enabled start. The listener moves this
		// label to two thirds down and swaps the text when email is turned off.
		registerTipText = new TextLabel(ScreenMetrics.offsetX >> 1, (ScreenMetrics.offsetY * 3) >> 1, ScreenMetrics.offsetX, 0);
		registerTipText.setSingleLine(false);
		registerTipText.setPlainText(MainActivity.instance.getString(R.string.tip_register_ps_without_email_cn));
		registerTipText.setPlainText(MainActivity.instance.getString(R.string.tip_register_ps_with_email_cn));
		registerTipText.setAlignment(12);		
		addChild(registerTipText);

		// Centred horizontally on offsetX: once resizeToFrame has given the width, half of it is
		// taken off x. It sits at seven eighths of the usable height.
		ClickableView loginButton = new ClickableView(7, ScreenMetrics.offsetX,(ScreenMetrics.usableHeight * 7) >> 3);
		loginButton.setFrameResizing(R.drawable.button_login);
		loginButton.setOverlayResizing(R.drawable.text_register);
		loginButton.setSecondaryResizing(R.drawable.button_login_click);
		loginButton.resizeToFrame();
		loginButton.x -= loginButton.width >> 1;
		loginButton.setClickListener(listener);
		addChild(loginButton);
		
	}

	@Override
	public final void onUpdate() {
		super.onUpdate();

		// Widget.dispose calls onUpdate, so the background is released with the page.
		if (this.background != null) {
			background.release();
			background = null;
		}
	}

	@Override
	public final void drawBackground(Canvas g) {
		// Stretched as a nine-patch over the whole usable area; nothing is drawn once the image
		// has been released.
		if (background != null)
			background.drawNinePatch(g, 0, 0, ScreenMetrics.usableWidth,
					ScreenMetrics.usableHeight, ScreenMetrics.paint);
	}
}
